/*
 * Binds a list of user records to ListView rows, each showing an avatar, UID, membership tier, two
 * new-user task flags, referral count, registration time and whether an oaid count is non-zero.
 * The constructor and updateAdapter both keep the caller's list reference, so a caller that later
 * changes that list should call updateAdapter to redraw. getView recycles rows through a
 * ViewHolder stored in each row's tag. On every bind it first resets colors and default labels,
 * then applies the state of the record at that position.
 */
package com.telsalia.fish.activity.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class UserFromAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 when the constructor receives null.
     */
    private List<UserInfoData> mContacts = new ArrayList<>();

    public UserFromAdapter(Context context, List<UserInfoData> data) {
        mContext = context;
        if (data != null) {
            mContacts = data;
        }
    }

    /**
     * A null argument is ignored, which keeps the previous list and skips the redraw.
     */
    public void updateAdapter(List<UserInfoData> data) {
        if (data != null) {
            mContacts = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mContacts.size();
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
        View view;
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; the holder is saved in the
        // row's tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_from, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.uid = (TextView) view.findViewById(R.id.uid);
            holder.flagBank = (TextView) view.findViewById(R.id.flagBank);
            holder.flagUser = (TextView) view.findViewById(R.id.flagUser);
            holder.shareCount = (TextView) view.findViewById(R.id.shareCount);
            holder.loginTime = (TextView) view.findViewById(R.id.loginTime);
            holder.oaidCount = (TextView) view.findViewById(R.id.oaidCount);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Colors and both flag labels are reset on every bind because a recycled row may still
        // carry the highlight color and "done" text of the record it showed before. The checks
        // below only ever switch a flag to the done state.
        holder.flagBank.setTextColor(ContextCompat.getColor(mContext, R.color.textColorLight));
        holder.flagUser.setTextColor(ContextCompat.getColor(mContext, R.color.textColorLight));
        holder.shareCount.setTextColor(ContextCompat.getColor(mContext, R.color.textColorNormal));

        holder.flagBank.setText("未领取提现奖励");
        holder.flagUser.setText("未完成新人任务");

        // 判断WeChatAvatar是否为空
        if (mContacts.get(position).getWeChatAvatar() != null && !mContacts.get(position).getWeChatAvatar().isEmpty()) {
            // When the WeChat avatar URL is null or empty, the image is instead requested from a
            // server endpoint keyed by the record's uid.
            Picasso.with(mContext).load(mContacts.get(position).getWeChatAvatar()).into(holder.avatar);
        } else {
            Picasso.with(mContext).load("https://www.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + mContacts.get(position).getUid()).into(holder.avatar);
        }

        // 判断uid是否为空
        if (mContacts.get(position).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(position).getUid());
        } else {
            holder.uid.setText("UID: 0");
        }

        // 判断用户等级
        if (Long.parseLong(mContacts.get(position).getVipTime()) > 0) {
            holder.username.setText("月费会员 - " + mContacts.get(position).getUsername());
            if (mContacts.get(position).getFlag() != null) {
                if (mContacts.get(position).getFlag().getVipLevel() != null) {
                    if (mContacts.get(position).getFlag().getVipLevel().equals("2")) {
                        holder.username.setText("年费会员 - " + mContacts.get(position).getUsername());
                    }
                }
            }
        } else {
            holder.username.setText("普通用户 - " + mContacts.get(position).getUsername());
        }

        // 判断是否完成新人奖励
        if (mContacts.get(position).getFlag() != null) {
            if (mContacts.get(position).getFlag().getNewUserExtract() != null) {
                if (Integer.parseInt(mContacts.get(position).getFlag().getNewUserExtract()) > 0) {
                    holder.flagBank.setTextColor(ContextCompat.getColor(mContext, R.color.appStyleColor));
                    holder.flagBank.setText("已领取提现奖励");
                }
            }
            if (mContacts.get(position).getFlag().getNewUserHigh() != null) {
                if (Integer.parseInt(mContacts.get(position).getFlag().getNewUserHigh()) > 0) {
                    holder.flagUser.setTextColor(ContextCompat.getColor(mContext, R.color.appStyleColor));
                    holder.flagUser.setText("已完成新人任务");
                }
            }
        }

        // 判断推荐人数
        holder.shareCount.setText("推荐好友：" + mContacts.get(position).getShareCount() + "人");
        if (mContacts.get(position).getShareCount().equals("0")) {
        }

        // The dateline value is rendered with Function.timeFormat using the full date-and-time
        // pattern.
        String loginTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", mContacts.get(position).getDateline());
        holder.loginTime.setText("注册时间：" + loginTime);

        // The oaid label is hidden only when the count string is exactly "0". Visibility is set in
        // both branches so that a recycled row never keeps the previous record's state.
        if (mContacts.get(position).getOaidCount().equals("0")) {
            holder.oaidCount.setVisibility(View.GONE);
        } else {
            holder.oaidCount.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Holds the child views of one inflated row and is attached as that row's tag in getView.
     */
    private static class ViewHolder {
        private ImageView avatar; // 用户头像
        private TextView username; // 用户名
        private TextView uid; // 用户ID
        private TextView flagBank; // 是否领取提现奖励
        private TextView flagUser; // 是否完成新人任务
        private TextView shareCount; // 推荐好友数
        private TextView loginTime; // 注册时间
        private TextView oaidCount; // oaid数量
    }
}
