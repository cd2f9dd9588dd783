/*
 * Supplies pager pages in two layouts chosen by the activity string: "UserLogin" gives two plain
 * colored pages, and "SharePoster" gives one rounded poster per bitmap. Pages removed by the pager
 * are kept in a cache and handed out again by instantiateItem, so at most a few views are ever
 * inflated.
 */
package com.telsalia.fish.activity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Must not be null: getCount and instantiateItem call equals on it.
     */
    private String activity = null;
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private LinkedList<View> mViewCaches = new LinkedList<>();
    
    public SimpleAdapter(Context mContext, String activity, List<Bitmap> posterBitmaps) {
        this.mContext = mContext;
        this.activity = activity;
        // A null list leaves the empty default, so a non-login pager then has zero pages.
        if (posterBitmaps != null) this.posterBitmaps = posterBitmaps;
    }
    
    @Override
    public int getCount() {
        // Login mode always has two pages, whatever bitmaps were passed.
        if (activity.equals("UserLogin")) {
            return 2;
        } else {
            return posterBitmaps.size();
        }
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder;
        View view;
        // A reused view keeps its holder in the tag, so only fresh inflations need the
        // findViewById lookup.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_simple_adapter, null);
            holder.bgImage = view.findViewById(R.id.bgImage);
            view.setTag(holder);
        } else {
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }
        // With any other activity value the view is added unchanged, showing whatever a reused
        // view last displayed.
        if (activity.equals("UserLogin")) {
            if (position == 0) {
                holder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            } else {
                holder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
            }
        } else if (activity.equals("SharePoster")) {
            holder.bgImage.setCornerRadius(Function.dpToPx(mContext, 10f));
            // Position indexes the list directly, which stays in range because the page count
            // equals the list size in this mode.
            holder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }
        container.addView(view);
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is kept for the next instantiateItem before it is detached from the container.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }
    
    private class ViewHolder {
        private RoundedImageView bgImage;
    }
}
