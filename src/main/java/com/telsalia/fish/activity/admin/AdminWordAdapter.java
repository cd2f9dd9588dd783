/*
 * Binds each admin word entry to an item_admin_word row that shows the word and, for some entries,
 * a close button. Tapping close sends a delete request for that entry's wid through NetUtils.get.
 * When the server replies with success, the row is removed from the adapter by its position;
 * otherwise the server's code and message are shown.
 */
package com.telsalia.fish.activity.admin;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.adapter.CommonAdapter;
import com.telsalia.fish.adapter.CommonViewHolder;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminWordAdapter extends CommonAdapter<AdminWordData> {

    public AdminWordAdapter(Context context, List<AdminWordData> wordList) {
        super(context, wordList, R.layout.item_admin_word);
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, final AdminWordData data, final int position) {
        // The close button appears only when status is the string "0"; any other value hides it.
        if (data.getStatus().equals("0")) {
            holder.show(R.id.close);
        } else {
            holder.hide(R.id.close);
        }
        holder.setText(R.id.word, data.getWord());

        holder.onClick(R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound and is used again after the
                // request returns.
                deleteWordAction(data.getWid(), position);
            }
        });

    }

    /**
     * The parameters ac=del and wid are sent as query parameters on a GET request.
     */
    private void deleteWordAction(String wid, final int position) {
        Map<String, String> param = new HashMap<>();
        param.put("ac", "del");
        param.put("wid", wid);
        NetUtils.get("https://www.app-host.example/plugin.php?id=yz_task:word", param, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // Only the exact code "success" counts as success and removes the row; any other
                // code leaves the list unchanged.
                if (result.getCode().equals("success")) {
                    Dialog.toast(mContext, result.getMsg());
                    removeAdapter(position);
                } else {
                    NetError.showMsg(mContext, result.getCode(), result.getMsg());
                }
            }

        });
    }

}
