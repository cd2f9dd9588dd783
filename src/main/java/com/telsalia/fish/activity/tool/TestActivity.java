/*
 * Exercises a few app utilities on one screen: on creation it posts to an external SMS-template
 * endpoint and renders the response as HTML text, and a swipe-to-refresh reloads every image in
 * shared media storage into a list. Images are read from MediaStore newest first and handed to
 * TestAdapter as content URIs. A document picker filtered to JPEG is launched with request code
 * 100, and its result is drawn into the image view.
 */
package com.telsalia.fish.activity.tool;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView testImage;
    private TextView testText;
    private ListView testList;
    private TestAdapter testAdapter;
    private SwipeRefreshView swipeRefresh;
    /**
     * Shared between the query and the adapter: a refresh clears it, and getAllImage refills it
     * before passing the list to the adapter again.
     */
    private List<Uri> imageData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        testImage = findViewById(R.id.testImage);
        testText = findViewById(R.id.testText);
        testList = findViewById(R.id.testList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            // The image query that follows runs inside this callback, with no background thread.
            @Override
            public void onRefresh() {
                imageData.clear();
                swipeRefresh.setRefreshing(false);
                getAllImage();
            }

            @Override
            public void onLoadMore() {

            }
        });

        testMsg();
    }

    private void testMsg() {
        // Sends no parameters; on success the whole response body is shown in testText through
        // Tools.htmlText.
        NetUtils.post("https://api.third-host.example/api/common/getSmsTemplatePageList", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(TestActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                testText.setText(Tools.htmlText(json));
            }
        });
    }

    private void startSAF() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    // 查询所有图片
    private void getAllImage() {
        Log.d("Api", "TestActivity: get image data");
        ContentResolver contentResolver = this.getContentResolver();
        // Sorted by date_added descending so the newest images come first; passing null for the
        // projection requests all columns.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                null, null, "date_added DESC ");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long magesId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri_Thumbnail = Uri.parse("content://media/external/images/media");
                Uri uri = Uri.withAppendedPath(uri_Thumbnail, "" + magesId);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                BitmapFactory.decodeFile(path);
                imageData.add(uri);
            }
            // Closed after the loop; a null cursor skips straight to showing whatever imageData
            // already holds.
            cursor.close();
        }
        setAdapter(imageData);
    }

    /**
     * Creates the adapter on the first load only; later loads pass the list to updateAdapter
     * instead of replacing the adapter.
     */
    private void setAdapter(List<Uri> data) {
        if (testAdapter == null) {
            testAdapter = new TestAdapter(this, data);
            testList.setAdapter(testAdapter);
        } else {
            testAdapter.updateAdapter(data);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // A cancelled picker returns null data and leaves the image unchanged.
            if (data != null) {
                ImageTools.setBitmap(this, data.getData(), testImage);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
