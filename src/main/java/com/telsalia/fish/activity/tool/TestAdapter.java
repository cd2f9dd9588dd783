/*
 * Backs a list with one image row per Uri. updateAdapter swaps the list in. getView reuses a
 * recycled ImageView or makes a new full-width one 400 pixels high, then has Picasso load the
 * row's Uri into it, cropped to fill.
 */
package com.telsalia.fish.activity.tool;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * TestActivity's list: one row per device image.
 */
public class TestAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Uri> imageData = new ArrayList<>();

    public TestAdapter(Context mContext, List<Uri> imageData) {
        this.mContext = mContext;
        updateAdapter(imageData);
    }

    /**
     * A null list is ignored and the previous one kept. The list is held by reference, so the
     * caller's later changes show after the next notifyDataSetChanged.
     */
    public void updateAdapter(List<Uri> imageData) {
        if (imageData != null) {
            this.imageData = imageData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return imageData.size();
    }

    @Override
    public Object getItem(int position) {
        return imageData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row this adapter makes is a bare ImageView, so the cast holds for any view it gets
        // back.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        }
        Picasso.with(mContext).load(imageData.get(position)).fit().centerCrop().into(image);
        return image;
    }
}
