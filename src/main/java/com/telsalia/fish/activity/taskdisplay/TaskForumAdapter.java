/*
 * Feeds a RecyclerView with one row per CatlistBean. Each row shows the category name, a toggle
 * icon and a MyGridView, which is filled by a new ForumBlockAdapter over that category's forum
 * list. The adapter keeps the caller's list by reference, and the inner view holder reads it by
 * position through the outer instance. updateRecycler swaps the list and forces a full rebind.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.forum.ForumBlockAdapter;
import com.telsalia.fish.bean.CatlistBean;
import com.telsalia.fish.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class TaskForumAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so getItemCount returns 0 when the constructor receives null.
     */
    private List<CatlistBean> blockData = new ArrayList<>();
    private Context mContext;

    TaskForumAdapter(Context context, List<CatlistBean> list) {
        this.mContext = context;
        if (list != null) this.blockData = list;
    }

    public void updateRecycler(List<CatlistBean> list) {
        // A null list keeps the current data, but the full refresh still runs.
        if (list != null) this.blockData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.blockData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.recycler_forum_block, null, false);
        return new TaskForumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TaskForumViewHolder
        // instances.
        TaskForumViewHolder viewHolder = (TaskForumViewHolder) holder;
        viewHolder.setData(position);
    }

    class TaskForumViewHolder extends RecyclerView.ViewHolder {
        private TextView blockName;
        private MyGridView blockGrid;
        private ImageView blockSwitch;

        private TaskForumViewHolder(@NonNull View itemView) {
            super(itemView);
            this.blockName = (TextView) itemView.findViewById(R.id.blockName);
            this.blockSwitch = (ImageView) itemView.findViewById(R.id.blockSwitch);
            this.blockGrid = (MyGridView) itemView.findViewById(R.id.blockGrid);
        }

        public void setData(int i) {
            if (blockData != null) {
                blockName.setText(blockData.get(i).getName());
                // The listener flips the grid between VISIBLE and GONE and sets the icon to match.
                // A new listener is attached on every bind and uses this holder's own views.
                blockSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (blockGrid.getVisibility() == View.VISIBLE) {
                            blockGrid.setVisibility(View.GONE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_close);
                        } else {
                            blockGrid.setVisibility(View.VISIBLE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_open);
                        }
                    }
                });

                // A fresh grid adapter is built on every bind, and the row position is passed as
                // its third argument.
                blockGrid.setAdapter(new ForumBlockAdapter(mContext, blockData.get(i).getForumlist(), i));
            }
        }
    }
}
