/*
 * Collects the URLs from both extras before adding any views, then creates one ImageView per URL
 * inside imageBox and loads it through ImageTools.setPicasso.
 */
package com.telsalia.fish.activity.tool;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows images full width: the one in "imageUrl", or every one in "imgList" (a JSON array of
 * urls). A tap closes the screen.
 */
public class ImageEnlargeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_enlarge);
        LinearLayout imageBox = findViewById(R.id.imageBox);
        // ImageViews are not clickable by default, so taps on an image also reach this container
        // listener.
        imageBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Images from imgList come first, in array order, and imageUrl is appended last. With
        // neither extra nothing is shown, but a tap still closes the screen.
        List<String> urls = new ArrayList<>();
        String imgList = getIntent().getStringExtra("imgList");
        if (imgList != null) {
            urls.addAll(JSON.parseArray(imgList, String.class));
        }
        String imageUrl = getIntent().getStringExtra("imageUrl");
        if (imageUrl != null) {
            urls.add(imageUrl);
        }
        for (String url : urls) {
            ImageView image = new ImageView(this);
            // With adjustViewBounds, full width and wrapped height, each image keeps its aspect
            // ratio and its height follows the screen width.
            image.setAdjustViewBounds(true);
            imageBox.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageTools.setPicasso(this, url, image);
        }
    }
}
