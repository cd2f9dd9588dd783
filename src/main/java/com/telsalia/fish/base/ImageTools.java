/*
 * Static image helpers for an Android app. They turn a picked image Uri into a file path or a path
 * back into a media Uri, decode bitmaps from content Uris, and save bitmaps as JPEG files in the
 * app's external Pictures directory and the shared media collection. They also draw wrapped text
 * onto a copy of a bitmap, encode a bitmap to bytes under a size limit, and load images into
 * ImageViews with Picasso. getSavePath is the first step of both save methods, and when it returns
 * null they write nothing. The class has no fields, and caught errors end as a toast or a printed
 * stack trace with a null or empty result.
 */
package com.telsalia.fish.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageTools {
    /**
     * Returns the absolute path of the app-specific Pictures directory on external storage. It
     * returns null after a toast when storage is not mounted or the directory cannot be obtained,
     * and callers treat null as "do not save".
     */
    public static String getSavePath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
            Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "没有存储卡！", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * Resolves a Uri to a filesystem path in one of three ways. A document Uri from the media or
     * downloads provider is looked up by its id. Any other content Uri has its DATA column
     * queried. A file Uri gives its own path. Document Uris from other authorities, and other
     * schemes, return null.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String imgPath = null;
        if (contentUri == null) {
            Toast.makeText(context, "data.getData 为空！", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            if (DocumentsContract.isDocumentUri(context, contentUri)) {
                String wholeID = DocumentsContract.getDocumentId(contentUri);
                if ("com.android.providers.media.documents".equals(contentUri.getAuthority())) {
                    // Media document ids have the form "type:id", so for example "image:42" gives
                    // "42" and the selection "_id=42" on the external images table.
                    String id = wholeID.split(":")[1];
                    String sel = MediaStore.Images.Media._ID + "=" + id;
                    imgPath = getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sel);
                } else if ("com.android.providers.downloads.documents".equals(contentUri.getAuthority())) {
                    // The downloads document id is parsed as a long and appended to the public
                    // downloads Uri; a non-numeric id makes Long.parseLong throw
                    // NumberFormatException.
                    Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(wholeID));
                    imgPath = getDataColumn(context, contentUri2, null);
                }
            } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
                imgPath = getDataColumn(context, contentUri, null);
            } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
                imgPath = contentUri.getPath();
            }
        }
        return imgPath;
    }

    /**
     * Returns the DATA column of the first row the query matches, or null when the cursor is null
     * or empty. getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such
     * column, and the cursor is closed on both the found and not-found paths.
     */
    private static String getDataColumn(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Reverse of getRealPathFromURI. It finds the MediaStore row whose DATA equals path, using a
     * bound argument, and builds its content Uri from the _ID, so id 42 gives a Uri ending in /42.
     */
    public static Uri getUriFromPath(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",

                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // 媒体库中没有该图片时插入一条记录
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    /**
     * Decodes the whole image at full size through a read-only file descriptor. Any exception,
     * such as a missing file, is printed and null is returned, and a decode that fails also leaves
     * null.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes bm as a JPEG at quality 20 to a file named by the current millisecond time in the
     * save directory. It returns that File only when compress reports success, and null when the
     * directory is unavailable, compress fails or an IOException occurs.
     */
    public static File getImageGalleryFile(Context context, Bitmap bm) {
        File result = null;
        String path = getSavePath(context);
        if (path != null) {
            String photoName = "" + System.currentTimeMillis() + ".jpg";
            File file = new File(path, photoName);
            try {
                FileOutputStream stream = new FileOutputStream(file);
                boolean done = bm.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                stream.flush();
                stream.close();
                if (done) {
                    result = file;
                } else {
                    Toast.makeText(context, "压缩存储失败！", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Saves bitmap twice at JPEG quality 100. First it goes to the app's Pictures directory, then
     * into a new entry in the shared image collection so it shows in the gallery. The message is
     * toasted only when the media insert returns a Uri, and any exception toasts a save failure.
     */
    public static void savePicture(Context context, Bitmap bitmap, String message) {
        String path = getSavePath(context);
        if (path != null) {
            String fileName = "" + System.currentTimeMillis() + ".jpg";
            File file = new File(path, fileName);
            try {
                FileOutputStream fos;
                OutputStream out;
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

                // 再写入系统相册
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
                // From Android 10 (Q) the entry is placed by RELATIVE_PATH under Pictures and its
                // bytes come only from the output stream below. Before Q, DATA points the entry at
                // the file already written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                } else {
                    values.put(MediaStore.Images.Media.DATA, file.getPath());
                }
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    out = context.getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    }
                    Dialog.toast(context, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Dialog.toast(context, "保存失败");
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the source with the source drawn at the origin
     * and mWaterText drawn over it, or just the copy when the text is empty. direction must be
     * non-null: "1" gives yellow text with a red shadow, and any other value gives red text with a
     * yellow shadow.
     */
    public static Bitmap createWatermark(String direction, Bitmap mSrcBitmap, String mWaterText, int mTextSize, int mPaddingLeft, int mPaddingTop) {
        int mSrcWidth = mSrcBitmap.getWidth();
        int mSrcHeight = mSrcBitmap.getHeight();
        Bitmap mResultBitmap = Bitmap.createBitmap(mSrcWidth, mSrcHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mResultBitmap);

        //画布大小为当前位图的大小
        mCanvas.drawBitmap(mSrcBitmap, 0, 0, null);

        //设置文字属性
        if (!TextUtils.isEmpty(mWaterText)) {
            TextPaint mPaint = new TextPaint();
            mPaint.setTextSize(mTextSize);
            if (direction.equals("1")) {
                mPaint.setShadowLayer(0.5f, 0f, 1f, 0xFFFF0000);
            } else {
                mPaint.setShadowLayer(0.5f, 0f, 1f, 0xFFFFFF00);
            }
            mPaint.setAntiAlias(true);
            Rect textRect = new Rect();
            mPaint.getTextBounds(mWaterText, 0, mWaterText.length(), textRect);
            if (direction.equals("1")) {
                mPaint.setColor(Color.YELLOW);
            } else {
                mPaint.setColor(Color.RED);
            }
            // The text wraps at the source width minus the text size, so a 1080-pixel image with
            // size 40 wraps at 1040 pixels. It uses a line spacing multiplier of 1 plus 0.5 extra
            // pixels.
            StaticLayout myStaticLayout = new StaticLayout(mWaterText, 0, mWaterText.length(), mPaint, mSrcWidth - mTextSize, Layout.Alignment.ALIGN_NORMAL, 1f, 0.5f, true);
            // Translating the canvas moves the layout's origin, so the text block's top-left
            // corner lands at (mPaddingLeft, mPaddingTop).
            mCanvas.translate(mPaddingLeft, mPaddingTop);
            myStaticLayout.draw(mCanvas);
        }
        //保存canvas
        mCanvas.save();
        mCanvas.restore();
        return mResultBitmap;
    }

    /**
     * Encodes as PNG first. If maxBytes is positive and the PNG is larger, it re-encodes as JPEG at
     * quality 95, 90 and so on down to 0, stopping as soon as the output fits. The result can
     * still exceed maxBytes.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, int maxBytes) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // A maxBytes of zero or less keeps the PNG output as it is.
        if (maxBytes > 0) {
            while (output.toByteArray().length > maxBytes) { //循环判断如果压缩后图片是否大于SIZE,大于继续压缩
                // Quality falls 95, 90 and so on down to 0. After the quality-0 attempt the check
                // 0 < 5 ends the loop, so at most 20 JPEG attempts follow the PNG.
                if (options < 5) { //循环判断当options小于5停止循环
                    break;
                }
                options -= 5;//每次都减少5
                // Each attempt must start from an empty stream, or the size check would measure
                // the earlier encodings as well.
                output.reset(); //清空输出流
                //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);
            }
        }
        byte[] result = output.toByteArray();
        try {
            output.close(); //关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!bitmap.isRecycled()) {
            bitmap.isRecycled();
        }
        return result;
    }

    /**
     * A null appCode or "niubang" loads the avatar from the app's own site by uid. Any other
     * appCode queries the chat service, with appCode as the platform code and uid as the
     * account. Neither value is URL-encoded.
     */
    public static void setChatAvatar(Context context, String appCode, String uid, ImageView iv) {
        // The view is made visible before loading, so the placeholder shows until Picasso delivers
        // the image; a failed load keeps the placeholder.
        iv.setVisibility(View.VISIBLE);
        String url;
        if (appCode == null || appCode.equals("niubang")) {
            url = "https://www.fish-app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid;
        } else {
            url = "https://chat.chat-service.example/api/common/getFace?white_platform_code=" + appCode + "&account=" + uid;
        }
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.empty_avatar)
                .into(iv);
    }

    /**
     * A url starting with "http" (which covers https) is loaded as given. Any other value,
     * including null, is joined onto the site's base address as a relative path.
     */
    public static void setPicasso(Context context, String url, ImageView iv) {
        iv.setVisibility(View.VISIBLE);
        if (url != null && url.startsWith("http")) {
            Picasso.with(context)
                    .load(url)
                    .into(iv);
        } else {
            String path = "https://www.fish-app.example/" + url;
            Picasso.with(context)
                    .load(path)
                    .into(iv);
        }
    }

    /**
     * Decodes synchronously on the calling thread. The view is made visible and filled only on a
     * successful decode; a null bitmap gives a toast, and an IOException, including a failed open,
     * is printed.
     */
    public static void setBitmap(Context context, Uri uri, ImageView iv) {
        try {
            ContentResolver cResolver = context.getContentResolver();
            InputStream in = cResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            if (bitmap == null) {
                Dialog.toast(context, "没找到图像资源");
            } else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the Uri overload after Uri.parse, so path must be in a Uri form the ContentResolver
     * can open, such as a content: or file: Uri.
     */
    public static void setBitmap(Context context, String path, ImageView iv) {
        Uri uri = Uri.parse(path);
        try {
            ContentResolver cResolver = context.getContentResolver();
            InputStream in = cResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (in != null) {
                in.close();
            }
            if (bitmap == null) {
                Dialog.toast(context, "没找到图像资源");
            } else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePictureNew() {
    }
}
