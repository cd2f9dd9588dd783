/*
 * Lets the user take or pick one picture, uploads its bytes as Base64 and returns the local Uri
 * together with the server's answer to the caller. Control runs from onClick to onActivityResult
 * (request 1 for the camera, 2 for the album), then to upload and done. For the report and
 * adminPlea modes, done first posts the server's answer to a report endpoint and finishes only on
 * code 200; other modes finish at once. The "fast" extra opens a source straight away, and a
 * cancelled pick then closes the screen.
 */
package com.telsalia.fish.activity.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks one image from the camera or the album and uploads it. The result is RESULT_OK with
 * "imageUrl" (the local Uri) and "imageOss" (the address the server answers for the upload).
 * Extra "fast" = camera|album opens that source at once. Mode "report" (logID, title) files a
 * report on that task log with the picture, mode "adminPlea" (reportID) adds it to that report.
 */
public class ImageSelectActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("选择图片");
        TextView btnCamera = findViewById(R.id.btnCamera);
        TextView btnAlbum = findViewById(R.id.btnAlbum);
        btnCamera.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);

        String fast = getIntent().getStringExtra("fast");
        // Only on a fresh start: after recreation savedInstanceState is non-null, so the camera or
        // album is not launched a second time. Any fast value other than "camera" opens the album.
        if (savedInstanceState == null && fast != null) {
            onClick(fast.equals("camera") ? btnCamera : btnAlbum);
        }
    }

    @Override
    public void onClick(View v) {
        // Request codes 1 and 2 are how onActivityResult tells a camera shot from an album pick.
        if (v.getId() == R.id.btnCamera) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick keeps the chooser screen up after a normal start. With fast
        // set the user never saw that screen, so it closes without setResult, which leaves the
        // result at RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null) {
            if (getIntent().getStringExtra("fast") != null) {
                finish();
            }
            return;
        }
        Uri uri = data.getData();
        // A capture intent with no output Uri returns a small Bitmap under "data". It is written
        // to a file so that upload has a Uri to read; if no file comes back, uri becomes null and
        // the failure toast below is shown.
        if (requestCode == 1 && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = ImageTools.getImageGalleryFile(this, (Bitmap) data.getExtras().get("data"));
            uri = file == null ? null : Uri.fromFile(file);
        }
        // Reached when an album result has no data Uri, or when the camera file could not be made.
        if (uri == null) {
            Dialog.toast(this, "图片选取失败");
            return;
        }
        upload(uri);
    }

    // 上传图片，服务器回答的地址即 imageOss
    private void upload(final Uri uri) {
        // The whole image is copied into memory in 8192-byte chunks before encoding. Any exception
        // while opening or reading shows the failure toast and skips the upload.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            Dialog.toast(this, "图片选取失败");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // NO_WRAP keeps the encoded text free of line breaks, so every 3 input bytes become
        // exactly 4 characters in the "file" field.
        params.put("file", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        NetUtils.post("https://www.fish-app.example/plugin.php?id=yz_base:upload", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // The upload's code is the string "success", and on success msg carries the
                // address that becomes imageOss. Any other code is passed with msg to NetError.
                if (result.getCode().equals("success")) {
                    // The read grant of a picked image goes on to the caller with the result.
                    Intent intent = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("imageUrl", uri.toString());
                    intent.putExtra("imageOss", result.getMsg());
                    done(intent);
                } else {
                    NetError.showMsg(ImageSelectActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                // Transport failures are reported by their numeric code only; the activity stays
                // open so the user can pick again.
                NetError.showError(ImageSelectActivity.this, code);
            }
        });
    }

    // 举报（report）与补充举证（adminPlea）带上图片提交，其它模式直接返回
    private void done(final Intent intent) {
        // A missing mode also takes this branch, so plain callers get the result straight after
        // the upload.
        String mode = getIntent().getStringExtra("mode");
        if (!"report".equals(mode) && !"adminPlea".equals(mode)) {
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Without a stored profile the login screen opens and this activity stays open with no
        // result, so the uploaded picture is not filed.
        UserProfileData profileData = Function.getUserProfile(this);
        if (profileData == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", profileData.getVariables().getMember_uid());
        params.put("img", intent.getStringExtra("imageOss"));
        // Defaults to the plea endpoint for adminPlea; report mode swaps the URL and sends
        // task_log_id and title in place of report_id.
        String url = "https://api.service.example/api/report/plea";
        // mode is non-null here because the check above returned for every other value.
        if (mode.equals("report")) {
            params.put("task_log_id", getIntent().getStringExtra("logID"));
            params.put("title", getIntent().getStringExtra("title"));
            url = "https://api.service.example/api/report/add";
        } else {
            params.put("report_id", getIntent().getStringExtra("reportID"));
        }
        // The params pass through Function.setTaskSign before posting. This endpoint answers with
        // an integer code, unlike the upload's string code.
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(ImageSelectActivity.this, code);
            }

            @Override
            public void onSuccess(String s) {
                UnionResult result = JSON.parseObject(s, UnionResult.class);
                // On 200 the server's message is toasted and the same intent is returned, so the
                // caller still gets imageUrl and imageOss.
                if (result.getCode() == 200) {
                    Dialog.toast(ImageSelectActivity.this, result.getMsg());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UnionError.showError(ImageSelectActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }
}
