/*
 * Adapts a list of maps into the rows of a user menu list, reusing row views through a ViewHolder.
 * Each map supplies "icon", a drawable resource id stored as a string, and "title", HTML text.
 * Spacing depends on row position: some rows get a gap below them, and one row drops its icon
 * padding.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;

import java.util.List;
import java.util.Map;

public class UserAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mapList;

    /**
     * Pixel values are computed once in the constructor from 13dp and 1dp, so getView does no
     * conversion.
     */
    private int dp_app;
    private int dp_one;

    public UserAdapter(Context context, List<Map<String, String>> mapList) {
        this.mContext = context;
        this.mapList = mapList;

        dp_app = Function.dpToPx(mContext, 13.0F);
        dp_one = Function.dpToPx(mContext, 1.0F);
    }

    /**
     * A null list is ignored and the old list stays shown.
     */
    public void updateAdapter(List<Map<String, String>> mapList) {
        if (mapList != null) {
            this.mapList = mapList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public class ViewHolder {
        private LinearLayout myWrap;
        private ImageView myIcon;
        private TextView myTitle;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        //1.复用convertView
        if (convertView == null) {
            //2.没有缓存的View，初始化View
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_user, null);
            holder.myWrap = convertView.findViewById(R.id.myWrap);
            holder.myIcon = convertView.findViewById(R.id.myIcon);
            holder.myTitle = convertView.findViewById(R.id.myTitle);
            //3.记录ViewHolder
            convertView.setTag(holder);
        } else {
            //4.取出holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows 3 and 7 get a 13dp bottom margin; the other rows are reset to 0 because recycled
        // views keep the margins of their previous row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.myWrap.getLayoutParams();
        if (i == 3 || i == 7) {
            params.setMargins(0, 0, 0, dp_app);
        } else {
            params.setMargins(0, 0, 0, 0);
        }

        // Row 4 has no icon padding and the others get 1dp left and right; both branches set it,
        // for the same recycling reason.
        if (i == 4) {
            holder.myIcon.setPadding(0, 0, 0, 0);
        } else {
            holder.myIcon.setPadding(dp_one, 0, dp_one, 0);
        }

        holder.myWrap.setLayoutParams(params);
        // The icon string is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException.
        holder.myIcon.setImageResource(Integer.valueOf(mapList.get(i).get("icon")));
        holder.myTitle.setText(Html.fromHtml(mapList.get(i).get("title")));

        return convertView;
    }
}
