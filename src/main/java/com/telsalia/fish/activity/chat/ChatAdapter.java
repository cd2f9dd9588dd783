/*
 * Renders ChatActivity's message list: each row is set to the sender's side by is_my, fills one
 * avatar and blanks the other, and shows either a picture or a text summary. The text for
 * non-image rows comes from ChatEntryActivity.summary, so the chat rows and the session list
 * describe a message the same way. A tap is handled by msg_type: images and tasks go through Jump,
 * and a packet opens a confirm dialog whose OK button calls back into
 * ChatActivity.openPackageAction. The owner passes new lists through updateAdapter and can close
 * that dialog with dialogDismiss.
 */
package com.telsalia.fish.activity.chat;

import android.text.TextUtils;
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
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;

import java.util.ArrayList;
import java.util.List;

/**
 * ChatActivity's messages: mine on the right, the partner's on the left. An image opens full
 * size, a task card opens the task, a red packet asks to open it.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * Typed as ChatActivity rather than a plain Context because the packet dialog calls
     * openPackageAction on it.
     */
    private final ChatActivity mContext;
    /**
     * Starts empty, so getCount works even when the constructor receives null.
     */
    private List<ChatData.MessageBean> msgData = new ArrayList<>();

    public ChatAdapter(ChatActivity mContext, List<ChatData.MessageBean> msgData, String sessionId) {
        this.mContext = mContext;
        // Goes through updateAdapter, so the null check applies to the first list as well.
        updateAdapter(msgData);
    }

    public void updateAdapter(List<ChatData.MessageBean> msgData) {
        // A null list keeps the current messages and skips the redraw.
        if (msgData != null) {
            this.msgData = msgData;
            notifyDataSetChanged();
        }
    }

    // Voice messages are not played, so there is no player to stop.
    public void closeAudio() {
    }

    /**
     * Closes the confirm dialog that a packet row opens, through the same Dialog helper that
     * showed it.
     */
    public void dialogDismiss() {
        Dialog.hideConfirmDialog();
    }

    @Override
    public int getCount() {
        return msgData.size();
    }

    @Override
    public Object getItem(int position) {
        return msgData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused without a holder, so every bind repeats the findViewById lookups below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_view, parent, false);
        }
        final ChatData.MessageBean message = msgData.get(position);
        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        LinearLayout msgBox = (LinearLayout) convertView.findViewById(R.id.msgBox);
        ImageView toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
        ImageView fromAvatar = (ImageView) convertView.findViewById(R.id.fromAvatar);
        ImageView boxLeft = (ImageView) convertView.findViewById(R.id.boxLeft);
        ImageView boxRight = (ImageView) convertView.findViewById(R.id.boxRight);
        TextView text = (TextView) convertView.findViewById(R.id.message);
        ImageView picMessage = (ImageView) convertView.findViewById(R.id.picMessage);

        // Only the exact string "1" marks my own message; null or any other value is treated as
        // the partner's.
        boolean isMy = "1".equals(message.getIs_my());
        // With a nickname the line reads nickname, two spaces, then time, for example "abc
        // 10:30"; with a null nickname it shows only the time.
        nickname.setText((message.getUid_nickname() == null ? "" : message.getUid_nickname() + "  ") + message.getCreate_time());
        nickname.setGravity(isMy ? Gravity.END : Gravity.START);
        msgBox.setGravity(isMy ? Gravity.END : Gravity.START);
        ImageView avatar = isMy ? fromAvatar : toAvatar;
        ImageView other = isMy ? toAvatar : fromAvatar;
        // Cancelling any pending Picasso load on the unused avatar comes first, because a recycled
        // row may still have a load running for that view, which would paint a face over the blank
        // image.
        Picasso.with(mContext).cancelRequest(other);
        other.setImageResource(R.drawable.empty_task_msg);
        // A null or empty face URL shows the default avatar without a network request.
        if (TextUtils.isEmpty(message.getUid_face())) {
            avatar.setImageResource(R.drawable.empty_avatar);
        } else {
            Picasso.with(mContext).load(message.getUid_face()).placeholder(R.drawable.empty_avatar).into(avatar);
        }
        // The bubble pointer appears only on the sender's side: the right triangle for mine, the
        // white left one for the partner, and the blank drawable on the other side.
        boxLeft.setImageResource(isMy ? R.drawable.empty_task_msg : R.drawable.task_msg_triangle_left_white);
        boxRight.setImageResource(isMy ? R.drawable.task_msg_triangle_right : R.drawable.empty_task_msg);
        text.setBackgroundResource(isMy ? R.drawable.button_chat_item : R.drawable.white_radius5);

        // String.valueOf turns a null type into the text "null", so the equals calls and the
        // switch below never throw; such a message goes to the text branch.
        final String type = String.valueOf(message.getMsg_type());
        text.setVisibility(type.equals("image") ? View.GONE : View.VISIBLE);
        picMessage.setVisibility(View.GONE);
        if (type.equals("image")) {
            ImageTools.setPicasso(mContext, message.getContent(), picMessage);
        } else {
            // Uses the same summary as the session list, so a task message shows its HTML content
            // rendered and a packet message gets its prefix.
            text.setText(ChatEntryActivity.summary(message));
        }
        // A new listener is set on every bind, replacing the one from the row's earlier message,
        // so a recycled row always acts for the message it now shows.
        msgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only image, task and packet rows react to a tap; text, audio and unknown types
                // do nothing.
                switch (type) {
                    case "image":
                        Jump.enlargeImage(mContext, message.getContent());
                        break;
                    case "task":
                        Jump.taskView(mContext, message.getMsg_extend());
                        break;
                    case "packet":
                        // The packet is opened only after the user confirms; msg_extend is the
                        // value handed to openPackageAction, just as it is handed to Jump.taskView
                        // for a task.
                        Dialog.showConfirmDialog(mContext, "打开红包？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mContext.openPackageAction(message.getMsg_extend());
                            }
                        });
                        break;
                }
            }
        });
        return convertView;
    }
}
