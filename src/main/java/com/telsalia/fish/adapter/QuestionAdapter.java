/*
 * Shows each CommonBean's title in an item_question row. A tap on the title opens the item's url
 * through Jump.browser under the same title. It does nothing when the url is null or empty.
 */
package com.telsalia.fish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telsalia.fish.R;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.bean.CommonBean;

import java.util.List;

/**
 * 客服页常见问题，点击打开问题链接
 */
public class QuestionAdapter extends CommonAdapter<CommonBean> {

    public QuestionAdapter(Context context, List<CommonBean> data) {
        super(context, data, R.layout.item_question);
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, final CommonBean item, int position) {
        holder.setText(R.id.questionTitle, item.getTitle());
        // A new listener is attached each time the row is bound, so a recycled row opens the item
        // it now shows.
        holder.onClick(R.id.questionTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    Jump.browser(mContext, item.getTitle(), item.getUrl(), null);
                }
            }
        });
    }
}
