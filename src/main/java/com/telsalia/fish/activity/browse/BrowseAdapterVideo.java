/*
 * Adapter that lists video browse ads. It reuses the text row layout, with a fixed video icon in
 * place of an avatar and the type label used as a status field. Each row shows title, price and
 * remaining count, and the already flag sets the background and label. updateAdapter replaces the
 * list and redraws, ignoring null.
 */
package com.telsalia.fish.activity.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.fish.R;

import java.util.ArrayList;
import java.util.List;

public class BrowseAdapterVideo extends BaseAdapter {


    private Context mContext;
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    public BrowseAdapterVideo(Context context, List<BrowseData.DataBean> data) {
        this.mContext = context;
        if (data != null) {
            this.browseData = data;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> data) {
        if (data != null) {
            this.browseData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        private LinearLayout itemBox;
        private RoundedImageView avatar;
        /**
         * mode is bound to the layout's type text view.
         */
        private TextView title, price, num, mode, endTime;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder = new ViewHolder();
            holder.itemBox = (LinearLayout) view.findViewById(R.id.itemBox);
            holder.avatar = (RoundedImageView) view.findViewById(R.id.userAvatar);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.mode = (TextView) view.findViewById(R.id.type);
            holder.endTime = (TextView) view.findViewById(R.id.endTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The badge is always hidden; this adapter never shows it.
        holder.endTime.setVisibility(View.GONE);
        holder.avatar.setImageResource(R.drawable.browse_video);
        holder.title.setText(browseData.get(position).getTitle());
        holder.price.setText(browseData.get(position).getPrice() + "元");
        holder.num.setText("剩余 " + browseData.get(position).getNum() + "条");
        // Defaults to the video label and is overwritten below for viewed or ended rows.
        holder.mode.setText("视频");
        // An already value of "0" means not yet viewed, with a white background. "1" means viewed
        // and any other value means ended, both on the pale blue-grey background. A null flag
        // leaves the label as video and does not touch the background.
        if (browseData.get(position).getAlready() != null) {
            if (browseData.get(position).getAlready().equals("0")) {
                holder.itemBox.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.itemBox.setBackgroundColor(Color.parseColor("#edf2f6"));
                if (browseData.get(position).getAlready().equals("1")) {
                    holder.mode.setText("已浏览");
                } else {
                    holder.mode.setText("已结束");
                }
            }
        }
        return view;
    }
}
