/*
 * Pages the home carousel images. getCount multiplies the slide count by times so the pager can
 * move through many copies, and instantiateItem maps any position back to a slide with modulo.
 * Each page is a new ImageView that is added to the container and returned as the page key;
 * destroyItem removes it, and isViewFromObject compares by identity.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.bean.CommonBean;

import java.util.List;

/**
 * 首页轮播图，数据重复times次以便循环滑动；点击打开任务或链接
 */
public class HomeAdapterSlider extends PagerAdapter {

    private final Context mContext;
    private final List<CommonBean> sliderData;
    private final int times;

    public HomeAdapterSlider(Context context, List<CommonBean> data, int times) {
        this.mContext = context;
        this.sliderData = data;
        this.times = times;
    }

    @Override
    public int getCount() {
        // With 3 slides and times 100 the pager has 300 pages; an empty list gives 0 pages, so
        // instantiateItem is never asked for a page.
        return sliderData.size() * times;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 7 with 3 slides shows slide 1, because 7 % 3 = 1.
        final CommonBean slider = sliderData.get(position % sliderData.size());
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageTools.setPicasso(mContext, slider.getPic(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A task id other than "0" wins over the url; with neither a task nor a non-empty
                // url, the tap does nothing.
                if (slider.getTid() != null && !slider.getTid().equals("0")) {
                    Jump.taskView(mContext, slider.getTid());
                } else if (slider.getUrl() != null && !slider.getUrl().isEmpty()) {
                    Jump.browser(mContext, slider.getTitle(), slider.getUrl(), null);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
