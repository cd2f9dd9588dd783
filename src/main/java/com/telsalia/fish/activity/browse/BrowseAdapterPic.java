/*
 * Feeds a list of picture ads: each row loads an image from a server-relative path and shows the
 * remaining count. Tapping a row's info bar records that position as selected, redraws the list
 * and opens BrowseViewActivity with the ad's "strUrl" and "strAid". Only the selected row gets the
 * dark overlay and the yellow viewed tag above its title, so tapping another row moves the
 * highlight. The selection is not reset when the list is replaced.
 */
package com.telsalia.fish.activity.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;

import java.util.ArrayList;
import java.util.List;

public class BrowseAdapterPic extends BaseAdapter {


    private int selectItem = -1;         //选中项的位置，-1 表示未选中
    private Context mContext;
    /**
     * Never null, because both the constructor and updateAdapter ignore a null list and keep the
     * current one.
     */
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    public BrowseAdapterPic(Context mContext, List<BrowseData.DataBean> browseData) {
        this.mContext = mContext;
        if (browseData != null) {
            this.browseData = browseData;
        }
    }

    /**
     * Replaces the list reference and refreshes; a null argument is ignored without a refresh.
     */
    public void updateAdapter(List<BrowseData.DataBean> browseData) {
        if (browseData != null) {
            this.browseData = browseData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_browse_pic, null);
            holder.browseImage = (ImageView) convertView.findViewById(R.id.browseImage);
            holder.userInfo = (LinearLayout) convertView.findViewById(R.id.userInfo);
            holder.adNum = (TextView) convertView.findViewById(R.id.adNum);
            holder.browseText = (TextView) convertView.findViewById(R.id.browseText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's pic value is a path appended to the server base URL.
        Picasso.with(mContext).load("https://www.appserver.example/" + browseData.get(position).getPic()).into(holder.browseImage);

        holder.adNum.setText((browseData.get(position).getNum()) + " 条");

        // Rows are recycled, so the else branch must reset the background and text; otherwise a
        // reused view would keep an old highlight.
        if (selectItem == position) {
            holder.userInfo.setBackgroundColor(Color.argb(180, 51, 51, 51));
            final String newStr = "[ 刚刚已浏览 ]\n" + browseData.get(position).getTitle();
            // The end index 9 is the length of the "[ 刚刚已浏览 ]" prefix (bracket, space, five
            // characters, space, bracket), so only the tag is yellow and the title after the
            // newline is not.
            int colorS = 0, colorE = 9;
            SpannableStringBuilder style = new SpannableStringBuilder(newStr);
            style.setSpan(new ForegroundColorSpan(Color.YELLOW), colorS, colorE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.browseText.setText(style);
        } else {
            holder.userInfo.setBackgroundColor(Color.TRANSPARENT);
            holder.browseText.setText("");
        }
        // The listener is set on every bind so that it captures this row's position and not the
        // one the recycled view last showed.
        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSelectItem(position);   //此处记录选中状态的位置
                notifyDataSetChanged();     //刷新界面
                Intent intent = new Intent(mContext, BrowseViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("strUrl", browseData.get(position).getUrl());
                bundle.putString("strAid", browseData.get(position).getAid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private void setSelectItem(int position) {
        this.selectItem = position;
    }


    private class ViewHolder {
        private TextView browseText, adNum;
        private ImageView browseImage;
        private LinearLayout userInfo;
    }

}
