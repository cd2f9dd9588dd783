/*
 * Binds PackageData.ListBean rows to item_package views, using chainMode and isOpen taken from the
 * enclosing PackageData. With chainMode "1" a row shows the username, fixed text and a claim
 * status; with any other value it shows the username with uid, the slogan, the money and a type
 * label chosen by the row's mode. Rows reuse inflated views through a ViewHolder stored as the
 * view's tag. Each avatar is loaded by uid with Picasso, and tapping it opens UserShopActivity for
 * that uid. updateAdapter swaps in new data and redraws.
 */
package com.telsalia.fish.activity.packet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.shop.UserShopActivity;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * "1" selects the compact row style in getView; any other value selects the detailed style.
     */
    private String chainMode;
    /**
     * Read only in the chainMode "1" style, where "0" together with bonus 1 gives the unclaimed
     * look.
     */
    private String isOpen;
    /**
     * Starts empty so getCount returns 0 until a non-null list arrives.
     */
    private List<PackageData.ListBean> packageList = new ArrayList<>();

    /**
     * Null arguments leave the defaults in place: an empty list and unset chainMode and isOpen.
     */
    public PackageAdapter(Context context, PackageData packageData, List<PackageData.ListBean> packageList) {
        this.mContext = context;
        if (packageList != null) {
            this.packageList = packageList;
        }
        if (packageData != null) {
            this.chainMode = packageData.getChainMode();
            this.isOpen = packageData.getIsOpen();
        }
    }

    /**
     * 更新数据并刷新列表
     * @param packageData
     * @param packageList
     */
    public void updateAdapter(PackageData packageData, List<PackageData.ListBean> packageList) {
        if (packageList != null) {
            this.packageList = packageList;
        }
        if (packageData != null) {
            this.chainMode = packageData.getChainMode();
            this.isOpen = packageData.getIsOpen();
        }
        PackageAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageAdapter.ViewHolder holder;
        // Inflates and looks up child views only for a new row; a recycled view returns the holder
        // cached in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            holder = new ViewHolder();
            holder.packageBackground = (LinearLayout) convertView.findViewById(R.id.packageBackground);
            holder.packageTriangle = (ImageView) convertView.findViewById(R.id.packageTriangle);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
            holder.packageIcon = (ImageView) convertView.findViewById(R.id.packageIcon);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.packageText = (TextView) convertView.findViewById(R.id.packageText);
            holder.packageStatus = (TextView) convertView.findViewById(R.id.packageStatus);
            holder.packageTips = (TextView) convertView.findViewById(R.id.packageTips);
            convertView.setTag(holder);
        } else {
            holder = (PackageAdapter.ViewHolder) convertView.getTag();
        }
        // Each bind starts a fresh load keyed by the row's uid, with the placeholder shown until
        // it arrives.
        Picasso
                .with(mContext)
                .load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2" + "&uid=" + packageList.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);

        // The listener is set again on every bind so a recycled view opens the shop of the row it
        // now shows.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", packageList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });
        if (chainMode.equals("1")) {
            holder.username.setText(packageList.get(position).getUsername());
            holder.packageText.setText("恭喜发财，大吉大利");
            // The closed look needs both conditions: bonus 1 with isOpen "0" shows claimable,
            // while bonus 1 with isOpen "1" shows claimed.
            if (packageList.get(position).getBonus() == 1 && isOpen.equals("0")) {
                holder.packageStatus.setText("领取红包");
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top5);
            } else {
                holder.packageStatus.setText("红包已领取");
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + "红包");
        } else {
            // Shows the uid in parentheses after the username, e.g. "name(42)", and falls back to
            // the fixed greeting when the slogan is empty.
            holder.username.setText(packageList.get(position).getUsername() + "(" + packageList.get(position).getUid() + ")");
            if (packageList.get(position).getSlogan().isEmpty()) {
                holder.packageText.setText("恭喜发财，大吉大利");
            } else {
                holder.packageText.setText(packageList.get(position).getSlogan());
            }
            holder.packageStatus.setText("¥ " + packageList.get(position).getMoney() + " 元");
            // In this style only bonus decides the icon, triangle and background; isOpen is
            // ignored.
            if (packageList.get(position).getBonus() == 1) {
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top5);
            } else {
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            // "GM" and "share" get their own label; any other mode, including unknown ones, gets
            // the default label.
            switch (packageList.get(position).getMode()) {
                case "GM":
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 广告红包");
                    break;
                case "share":
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 分享红包");
                    break;
                default:
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 悬赏红包");
                    break;
            }
        }

        return convertView;
    }

    /**
     * Cached child views of one row, created once per inflated view and reused through its tag.
     */
    private class ViewHolder {
        private LinearLayout packageBackground;
        private ImageView packageTriangle;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private TextView username;
        private TextView packageText;
        private TextView packageStatus;
        private TextView packageTips;
    }
}
