/*
 * Binds a list of follow records to rows of R.layout.item_follow in one of two modes chosen by
 * followType: "follow" shows the followed user's id (getFollowuid) and "fans" shows the follower's
 * id (getUid). Each row's action button posts a followaction request through NetUtils, adding a
 * follow in "fans" mode and deleting one otherwise. The server's message value decides the local
 * change: an add toggles the row's mutual flag and a cancel removes the row, and each then rebinds
 * the list. The list passed in is kept by reference, not copied, so edits here also reach the
 * caller's list.
 */
package com.telsalia.fish.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.FollowData;
import com.telsalia.fish.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowAdapter extends BaseAdapter {
    private Context mContext;
    private String followType;
    /**
     * Starts as an empty list so getCount still works when the constructor receives null;
     * afterwards it holds whatever non-null list was passed in.
     */
    private List<FollowData.VariablesBean.FollowBean> followData = new ArrayList<>();
    
    FollowAdapter(Context mContext, List<FollowData.VariablesBean.FollowBean> followData, String followType) {
        this.mContext = mContext;
        this.followType = followType;
        // A null argument keeps the empty default list, so getCount returns 0 instead of failing.
        if (followData != null) this.followData = followData;
    }
    
    public void updateAdapter(List<FollowData.VariablesBean.FollowBean> followData) {
        if (followData != null) {
            this.followData = followData;
        } else {
            // A null list empties the current list in place; if that list is shared with the
            // caller, the caller sees it emptied too.
            this.followData.clear();
        }
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return followData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the child views only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.vipFlag = convertView.findViewById(R.id.vipFlag);
            holder.taskClass = convertView.findViewById(R.id.taskClass);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskId = convertView.findViewById(R.id.taskId);
            holder.userId = convertView.findViewById(R.id.userId);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskTime = convertView.findViewById(R.id.taskTime);
            holder.taskType = convertView.findViewById(R.id.taskType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind because recycled rows keep their earlier visibility; taskReward and
        // taskClass are likewise hidden below in both modes.
        holder.vipFlag.setVisibility(View.GONE);

        // Only the two modes are handled; any other followType leaves the row's avatar and text as
        // they were from the row's last use.
        switch (followType) {
            case "follow":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
    
                Picasso.with(mContext)
                        .load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getFollowuid())
                        .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getFollowuid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                // The constant-first equals is null-safe; mutual "1" shows the mutual-follow
                // label, anything else the unfollow label, matching the del request this mode
                // sends.
                if ("1".equals(followData.get(position).getMutual())) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("取消关注");
                }
                break;
            case "fans":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
    
                Picasso.with(mContext)
                        .load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid())
                        .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getUid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                // Same null-safe test as the follow branch; a non-mutual follower shows the
                // follow-them label, matching the add request this mode sends.
                if (followData.get(position).getMutual() != null && followData.get(position).getMutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("关注TA");
                }
                break;
        }
        // A new listener is set on every bind so a recycled row acts on its current position
        // rather than the one it was first created for.
        holder.taskType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAction(position);
            }
        });
        return convertView;
    }
    
    /**
     * Caches the child views found once per inflated row, stored in the row's tag.
     */
    private class ViewHolder {
        private RoundedImageView userAvatar, vipFlag;
        private TextView taskClass, taskReward, taskId, userId, taskTitle, taskTime, taskType;
    }
    
    /**
     * Needs a stored user profile for its form hash; without one it opens the login screen and
     * sends nothing. The fuid sent is the same id field the row displays for the mode.
     */
    private void followAction(final int position) {
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null) {
            Map<String, String> map = new HashMap<>();
            map.put("hash", userProfileData.getVariables().getFormhash());
            if (followType.equals("fans")) {
                map.put("fuid", followData.get(position).getUid());
                map.put("op", "add");
            } else {
                map.put("fuid", followData.get(position).getFollowuid());
                map.put("op", "del");
            }
    
            // The reply arrives later and uses the position captured at click time, so that index
            // must still refer to the same row when the callback runs.
            NetUtils.post("https://www.app-server.example/api/mobile/index.php?version=5&module=followaction", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                
                }
        
                @Override
                public void onFailure(int code) {
                    NetError.showError(mContext, code);
                }
        
                @Override
                public void onSuccess(String response) {
                    // The reply is parsed as UserProfileData only to read its message; the message
                    // text is toasted whatever its value.
                    UserProfileData data = JSON.parseObject(response, UserProfileData.class);
                    if (data != null) {
                        Function.toast(mContext, data.getMessage().getMessagestr());
                        // Other message values change nothing locally. Example: a successful add
                        // on a row whose mutual is "0" sets it to "1", so the next bind shows the
                        // mutual label.
                        switch (data.getMessage().getMessageval()) {
                            case "follow_add_succeed":
                                if ("1".equals(followData.get(position).getMutual())) {
                                    followData.get(position).setMutual("0");
                                } else {
                                    followData.get(position).setMutual("1");
                                }
                                notifyDataSetChanged();
                            break;
                            case "follow_cancel_succeed":
                                // Removing shifts later rows up one index; the rebind gives their
                                // buttons listeners with the new positions.
                                followData.remove(position);
                                notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        } else {
            Jump.login(mContext);
        }
    }
}
