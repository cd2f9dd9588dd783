/*
 * Shows a post's attachments as a grid of images, putting the theme colour behind those whose flag
 * is "1". When the host is PostForumActivity, tapping an image calls addAttach with that item's
 * position and then redraws the item so a changed flag shows. The adapter keeps the caller's list,
 * not a copy, so flag changes made through that list are seen on the next bind.
 */
package com.telsalia.fish.activity.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.PostForumActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 帖子附件列表：点击选中/取消（flag "1" 为已选），由 PostForumActivity.addAttach 插入或移除 [img]
 * */

public class ForumAttachAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts empty so getItemCount works even when the constructor gets null; a non-null list
     * replaces it.
     */
    private List<ForumAttachData.ListBean> attachList = new ArrayList<>();

    public ForumAttachAdapter(Context context, List<ForumAttachData.ListBean> list, String mode) {
        this.mContext = context;
        if (list != null) this.attachList = list;
    }

    public void updateRecycler(List<ForumAttachData.ListBean> list) {
        // A null list keeps the current data but the view is still refreshed.
        if (list != null) this.attachList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = View.inflate(mContext, R.layout.item_forum_attach, null);
        return new AttachViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AttachViewHolder viewHolder = (AttachViewHolder) holder;
        ForumAttachData.ListBean attach = attachList.get(position);
        // Picasso shows the no_image placeholder until the attachment image is loaded into the
        // view.
        Picasso.with(mContext)
                .load(attach.getAttachment())
                .placeholder(R.drawable.no_image)
                .into(viewHolder.attachImage);
        // 已选的附件加主题色边框
        viewHolder.attachImage.setBackgroundResource("1".equals(attach.getFlag()) ? R.color.appStyleColor : 0);
        viewHolder.attachImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other host, tapping an image does nothing.
                if (mContext instanceof PostForumActivity) {
                    ((PostForumActivity) mContext).addAttach(viewHolder.getAdapterPosition());
                    // The position is read when the click happens, not when the view is bound, so
                    // it stays correct after items move.
                    notifyItemChanged(viewHolder.getAdapterPosition());
                }
            }
        });
    }

    private class AttachViewHolder extends RecyclerView.ViewHolder {
        private ImageView attachImage;

        private AttachViewHolder(@NonNull View itemView) {
            super(itemView);
            attachImage = (ImageView) itemView.findViewById(R.id.attachImage);
        }
    }
}
