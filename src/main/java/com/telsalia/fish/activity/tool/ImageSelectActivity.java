package com.telsalia.fish.activity.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.view.CommonToolbar;

import java.io.File;

/**
 * Picks one image from the camera or the album. The result is RESULT_OK with "imageUrl" (the local
 * Uri) and "imageOss" (the image reference the callers send on; no upload endpoint exists in the
 * app, so it is the same local Uri). Extra "fast" = camera|album opens that source at once.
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
        if (savedInstanceState == null && fast != null) {
            onClick(fast.equals("camera") ? btnCamera : btnAlbum);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCamera) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            if (getIntent().getStringExtra("fast") != null) {
                finish();
            }
            return;
        }
        Uri uri = data.getData();
        if (requestCode == 1 && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = ImageTools.getImageGalleryFile(this, (Bitmap) data.getExtras().get("data"));
            uri = file == null ? null : Uri.fromFile(file);
        }
        if (uri == null) {
            Dialog.toast(this, "图片选取失败");
            return;
        }
        // The read grant of a picked image goes on to the caller with the result.
        Intent intent = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("imageUrl", uri.toString());
        intent.putExtra("imageOss", uri.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
