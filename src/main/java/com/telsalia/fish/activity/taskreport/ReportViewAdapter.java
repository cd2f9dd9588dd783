/*
 * Binds a report's message list to chat-style rows in a ListView. The constructor reads the
 * current user's uid from the stored profile ("0" when there is none) and keeps the given list, or
 * an empty one for null; updateAdapter replaces the list only when it is non-null. getView reuses
 * rows through ViewHolder and labels each row by its message type. Rows whose account_id equals
 * that uid are aligned to the end with the avatar on the right, and all others to the start with a
 * clickable avatar on the left. It then fills in the HTML text and at most the first image.
 */
package com.telsalia.fish.activity.taskreport;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskReportData;

import java.util.ArrayList;
import java.util.List;

public class ReportViewAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Never null, because both the constructor and updateAdapter skip null input, so getCount can
     * call size directly.
     */
    private List<TaskReportData.ReportBean> msgListData = new ArrayList<>();
    /**
     * Stays "0" when no profile is stored; then only a message whose account_id is "0" is drawn on
     * the own side.
     */
    private String myUid = "0";

    public ReportViewAdapter(Context mContext, List<TaskReportData.ReportBean> msgListData) {
        this.mContext = mContext;
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData != null) {
            myUid = profileData.getVariables().getMember_uid();
        }
        if (msgListData != null) {
            this.msgListData = msgListData;
        }
    }

    public void updateAdapter(List<TaskReportData.ReportBean> msgListData) {
        if (msgListData != null) {
            this.msgListData = msgListData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
    }

    /**
     * getItem and getItemId return fixed values; getView reads msgListData by position directly
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent. The holder is stored as the tag so that a recycled row
            // skips the findViewById lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_view, null);
            holder = new ViewHolder();

            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.fromAvatar = convertView.findViewById(R.id.fromAvatar);
            holder.boxLeft = convertView.findViewById(R.id.boxLeft);
            holder.boxRight = convertView.findViewById(R.id.boxRight);
            holder.picMessage = convertView.findViewById(R.id.picMessage);
            holder.nickname = convertView.findViewById(R.id.nickname);
            holder.message = convertView.findViewById(R.id.message);
            holder.msgBox = convertView.findViewById(R.id.msgBox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a type outside "1" to "3", nickname keeps whatever text this view held before.
        switch (msgListData.get(position).getType()) {
            case "1"://举报人
                holder.nickname.setText("举报人 - " + msgListData.get(position).getAccount_id());
                break;
            case "2"://被举报者
                holder.nickname.setText("被举报者 - " + msgListData.get(position).getAccount_id());
                break;
            case "3"://客服
                holder.nickname.setText("客服 - " + msgListData.get(position).getAccount_id());
                break;
        }

        // Both branches set the images and backgrounds on both sides, because a recycled row may
        // switch sides. For example, an own message blanks toAvatar and the left triangle and
        // shows the right triangle.
        if (msgListData.get(position).getAccount_id().equals(myUid)) {
            holder.nickname.setGravity(Gravity.END);
            holder.msgBox.setGravity(Gravity.END);

            Picasso.with(mContext)
                    .load("https://www.avatar.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getAccount_id())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.fromAvatar);
            holder.toAvatar.setImageResource(R.drawable.empty_task_msg);
            holder.boxLeft.setImageResource(R.drawable.empty_task_msg);
            holder.boxRight.setImageResource(R.drawable.task_msg_triangle_right);
            holder.message.setBackgroundResource(R.drawable.button_chat_item);
        } else {
            holder.nickname.setGravity(Gravity.START);
            holder.msgBox.setGravity(Gravity.START);

            Picasso.with(mContext)
                    .load("https://www.avatar.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getAccount_id())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.toAvatar);
            // Tapping the other party's avatar opens that account's shop page through Jump.shop.
            holder.toAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.shop(mContext, msgListData.get(position).getAccount_id());
                }
            });
            holder.fromAvatar.setImageResource(R.drawable.empty_task_msg);
            holder.boxRight.setImageResource(R.drawable.empty_task_msg);
            holder.boxLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            holder.message.setBackgroundResource(R.drawable.white_radius5);
        }

        // Content is parsed as HTML, so markup in a message renders as styled text.
        holder.message.setText(Html.fromHtml(msgListData.get(position).getContent()));
        // Only the first image of a message is shown, and the same image is opened enlarged on
        // tap.
        if (msgListData.get(position).getImgs() != null && !msgListData.get(position).getImgs().isEmpty()) {
            ImageTools.setPicasso(mContext, msgListData.get(position).getImgs().get(0), holder.picMessage);
            holder.picMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Jump.enlargeImage(mContext, msgListData.get(position).getImgs().get(0));
                }
            });
        } else {
            // Cancelling a pending Picasso load matters on recycled rows, because otherwise an
            // earlier row's image could arrive after the view has been cleared.
            Picasso.with(mContext).cancelRequest(holder.picMessage);
            holder.picMessage.setImageDrawable(null);
            holder.picMessage.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * Caches a row's child views. As getView uses them, toAvatar is the left avatar slot and
     * fromAvatar the right one.
     */
    public static class ViewHolder {
        private ImageView toAvatar, fromAvatar; //头像
        private ImageView picMessage, boxLeft, boxRight;
        private TextView nickname, message; //昵称和文本消息
        private LinearLayout msgBox;
    }
}
