/*
 * Builds poster images from drawable backgrounds and shows them in a ViewPager. Each poster gets a
 * QR code of the passed shareUrl merged in and the zero-padded invite code drawn as a watermark.
 * The page listener keeps currentPosition on the visible page, so the save button stores that
 * poster; the copy button puts the raw uid on the clipboard. Without a shareUrl extra no posters
 * are built and save returns at once. On API 23 and above, saving first needs storage write
 * permission, requested with code 101.
 */
package com.telsalia.fish.activity.share;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.QRCode;
import com.telsalia.fish.base.RotationPageTransformer;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.List;

public class SharePosterActivity extends AppCompatActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_poster);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);//沉浸式状态栏
        // The alpha byte 00 makes the toolbar background fully transparent.
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("推广海报");

        TextView inviteCode = findViewById(R.id.inviteCode);
        ViewPager posterPager = findViewById(R.id.posterPager);

        //设置监听器滑动事件
        posterPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Keeps the selected page index so savePictureAction saves the poster on screen.
                currentPosition = i;
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        String shareUrl = getIntent().getStringExtra("shareUrl");

        if(shareUrl != null){
            // simpleAdapter is null on a fresh onCreate, so the posters are built once per
            // activity instance.
            if(simpleAdapter == null){

                // Two QR sizes: 80dp for the food poster and the second default poster, 100dp for
                // the first default poster.
                Bitmap qrBitmapSmall = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this,80), Function.dpToPx(this,80));
                Bitmap qrBitmapBig = QRCode.createQRCodeBitmap(shareUrl, Function.dpToPx(this,100), Function.dpToPx(this,100));

                //userProfile
                UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                if(userProfile != null) {
                    // When no profile is stored, uid stays "0", which formats as invite code
                    // 000000.
                    uid = userProfile.getVariables().getMember_uid();
                }

                //设置邀请码
                inviteCode.setText(getFormatUid(uid));

                String mode = getIntent().getStringExtra("mode");
                // Mode "food" gives one poster; any other or absent mode gives the two default
                // posters.
                if(mode != null && mode.equals("food")){
                    //绘制海报
                    Drawable drawablePoster3 = getResources().getDrawable(R.drawable.share_poster_food);
                    Bitmap bitmapPoster3 = ((BitmapDrawable)drawablePoster3).getBitmap();
                    // The offsets passed here and below are converted from dp, so positions scale
                    // with screen density.
                    Bitmap bitmapPoster3WithCode = QRCode.mergeBitmap(bitmapPoster3, qrBitmapSmall, Function.dpToPx(this,50), Function.dpToPx(this,200));

                    //添加水印
                    Bitmap bitmapPoster3WithCodeAndString = ImageTools.createWatermark("1", bitmapPoster3WithCode, "邀请码:" + getFormatUid(uid),
                            Function.dpToPx(this,13),
                            Function.dpToPx(this, 45),
                            Function.dpToPx(this, 290));

                    posterBitmaps.add(bitmapPoster3WithCodeAndString);

                }else{
                    //绘制海报
                    Drawable drawablePoster1 = getResources().getDrawable(R.drawable.share_poster1);
                    Bitmap bitmapPoster1 = ((BitmapDrawable)drawablePoster1).getBitmap();
                    Drawable drawablePoster2 = getResources().getDrawable(R.drawable.share_poster2);
                    Bitmap bitmapPoster2 = ((BitmapDrawable)drawablePoster2).getBitmap();
                    Bitmap bitmapPoster1WithCode = QRCode.mergeBitmap(bitmapPoster1, qrBitmapBig, Function.dpToPx(this,75), Function.dpToPx(this,220));
                    Bitmap bitmapPoster2WithCode = QRCode.mergeBitmap(bitmapPoster2, qrBitmapSmall, Function.dpToPx(this,44), Function.dpToPx(this,265));

                    //添加水印
                    Bitmap bitmapPoster1WithCodeAndString = ImageTools.createWatermark("2", bitmapPoster1WithCode, "邀请码:" + getFormatUid(uid),
                            Function.dpToPx(this,16),
                            Function.dpToPx(this, 70),
                            Function.dpToPx(this, 415));
                    Bitmap bitmapPoster2WithCodeAndString = ImageTools.createWatermark("1", bitmapPoster2WithCode, "邀请码:" + getFormatUid(uid),
                            Function.dpToPx(this,16),
                            Function.dpToPx(this, 80),
                            Function.dpToPx(this, 440));

                    posterBitmaps.add(bitmapPoster1WithCodeAndString);
                    posterBitmaps.add(bitmapPoster2WithCodeAndString);
                }

                // The adapter gets this same list, so list order defines the page indexes that
                // currentPosition refers to.
                simpleAdapter = new SimpleAdapter(this, "SharePoster", posterBitmaps);
                //设置适配器
                posterPager.setAdapter(simpleAdapter);
                //设置pageTransform
                posterPager.setPageTransformer(true, new RotationPageTransformer(5, 0.95f));
                //设置缓存大小范围
                posterPager.setOffscreenPageLimit(2);
                //设置当前界面
                posterPager.setCurrentItem(0);
            }
        }

        TextView btnCopy = findViewById(R.id.btnCopy);
        TextView btnSave = findViewById(R.id.btnSave);

        btnCopy.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    /**
     * Member uid as a decimal string, "0" by default; the copy button copies it without padding.
     */
    private String uid = "0";
    /**
     * Pads with zeros to six digits according to magnitude: 7 gives "000007", and 4521 is below
     * 10000 so it gives "004521". Values of 100000 or more come back unpadded, e.g. 1234567 stays
     * seven digits.
     */
    private String getFormatUid(String inputString){
        int inputInteger = Integer.parseInt(inputString);
        String zeroPrefix = "";
        if(inputInteger < 10){
            zeroPrefix = "00000";
        }else if(inputInteger < 100){
            zeroPrefix = "0000";
        }else if(inputInteger < 1000){
            zeroPrefix = "000";
        }else if(inputInteger < 10000){
            zeroPrefix = "00";
        }else if(inputInteger < 100000){
            zeroPrefix = "0";
        }else{
            zeroPrefix = "";
        }

        return zeroPrefix + inputInteger;
    }

    /**
     * Index into posterBitmaps of the page on screen; it starts at 0 to match setCurrentItem(0).
     */
    private int currentPosition = 0;
    /**
     * Filled once in onCreate; it is empty when no shareUrl extra was passed.
     */
    private final List<Bitmap> posterBitmaps = new ArrayList<>();
    private SimpleAdapter simpleAdapter;
    /**
     * 点击按钮保存图片
     */
    public void savePictureAction(){
        // Nothing was built without a shareUrl, so there is nothing to save.
        if(posterBitmaps.isEmpty()){
            return;
        }
        //只能为6.0以上添加此权限逻辑
        if(Build.VERSION.SDK_INT >= 23){
            // Saves only when permission is already granted. Otherwise it only requests it, and
            // the user must tap save again, because onRequestPermissionsResult does not save.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED){
                //已授权，直接保存图片
                Bitmap qrBitmap = posterBitmaps.get(currentPosition);
                ImageTools.savePicture(this, qrBitmap, "成功保存：打开微信，从相册选取！");
            }else{
                //未授权，获取权限：WRITE_EXTERNAL_STORAGE
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 101);
            }
        }else{
            //只有6.0以下会运行
            Bitmap qrBitmap = posterBitmaps.get(currentPosition);
            // Below API 23 the permission is granted at install, so saving goes ahead directly.
            ImageTools.savePicture(this, qrBitmap, "成功保存：打开微信，从相册选取！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSave:
                //保存图片
                savePictureAction();

                break;
            case R.id.btnCopy:
                //复制邀请码
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("tag", Html.fromHtml(uid));

                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);

                Toast.makeText(this, "复制成功！",Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty arrays when the request is interrupted; returning avoids indexing
        // them.
        if(permissions.length == 0 || grantResults.length == 0){
            return;
        }
        //用户点击了禁止后的逻辑
        if(!(permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                && Build.VERSION.SDK_INT >= 23){
            if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
