/*
 * Binds a list of user records to rows that show an avatar, a VIP badge, a name and an ID. The
 * owning fragment creates the adapter once and then swaps the backing list through updateAdapter,
 * which ignores null so that the previous rows stay on screen. Rows are recycled through a
 * ViewHolder kept as the view tag.
 */
package com.telsalia.fish.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注商家列表适配器
 */
public class ShopListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts as an empty list so getCount works when the constructor receives null; the
     * constructor and updateAdapter store the given list itself, not a copy.
     */
    private List<UserInfoData> shopData = new ArrayList<>();

    public ShopListAdapter(Context context, List<UserInfoData> data) {
        this.mContext = context;
        if (data != null) this.shopData = data;
    }

    /**
     * A null list is ignored and causes no redraw, so a caller that wants to clear the rows must
     * pass an empty list.
     */
    public void updateAdapter(List<UserInfoData> data) {
        if (data != null) {
            this.shopData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return shopData.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; ShopListFragment reads tapped rows from its own list instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.vipFlag = convertView.findViewById(R.id.vipFlag);
            holder.username = convertView.findViewById(R.id.username);
            holder.uid = convertView.findViewById(R.id.uid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //头像
        String url = "https://www.fishapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                + shopData.get(position).getUid();
        // The avatar URL is built from the row's uid, and Picasso shows the placeholder until the
        // image loads.
        Picasso.with(mContext).load(url).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);

        //VIP标识
        if (shopData.get(position).getIsVip().equals("0")) {
            holder.vipFlag.setVisibility(View.GONE);
        } else {
            holder.vipFlag.setVisibility(View.VISIBLE);
            if (shopData.get(position).getIsVip().equals("1")) {
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (shopData.get(position).getIsVip().equals("2")) {
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        holder.username.setText(shopData.get(position).getUsername());
        holder.uid.setText("悬赏主ID: " + shopData.get(position).getUid());

        return convertView;
    }

    public static class ViewHolder {
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView uid;
    }
}
