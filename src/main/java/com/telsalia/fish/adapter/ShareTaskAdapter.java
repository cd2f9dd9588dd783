/*
 * Fills an item_share_task row from a ShareTaskData.ListBean with task id, remaining count and
 * share count. The text passes through CommonViewHolder's html handling, which is what lets the
 * font tag colour the remaining number.
 */
package com.telsalia.fish.adapter;

import android.content.Context;

import com.telsalia.fish.R;
import com.telsalia.fish.data.ShareTaskData;

import java.util.List;

/**
 * 转发任务列表
 */
public class ShareTaskAdapter extends CommonAdapter<ShareTaskData.ListBean> {

    public ShareTaskAdapter(Context context, List<ShareTaskData.ListBean> data) {
        super(context, data, R.layout.item_share_task);
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, ShareTaskData.ListBean item, int position) {
        holder.setText(R.id.shareAid, "转发任务 #" + item.getAid());
        holder.setText(R.id.shareNum, "剩余次数：<font color='#fc7946'>" + item.getNum() + "</font>");
        holder.setText(R.id.shareCount, "已转发：" + item.getShare());
    }
}
