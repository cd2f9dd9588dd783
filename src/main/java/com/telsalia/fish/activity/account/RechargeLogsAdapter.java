/*
 * Binds one recharge record into the shared order-list row layout. The payment channel picks the
 * icon and title. The status code adds a coloured HTML suffix, and the amount, order number and
 * formatted submit time fill the remaining fields.
 */
package com.telsalia.fish.activity.account;

import android.content.Context;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.CommonAdapter;
import com.telsalia.fish.adapter.CommonViewHolder;
import com.telsalia.fish.base.Function;

import java.util.List;

public class RechargeLogsAdapter extends CommonAdapter<RechargeLogsData> {

    public RechargeLogsAdapter(Context context, List<RechargeLogsData> dataSource) {
        super(context, dataSource, R.layout.item_order_list);
    }

    @Override
    protected void setItemValue(CommonViewHolder holder, RechargeLogsData item, int position) {
        // The row layout is reused from the order list, so its status label and action buttons are
        // hidden for recharge entries.
        holder.hide(R.id.status);
        holder.hide(R.id.actionBox);
        holder.setPadding(R.id.icon, Function.dpToPx(mContext, 9.0F),
                Function.dpToPx(mContext, 2.0F), Function.dpToPx(mContext, 9.0F), Function.dpToPx(mContext, 16.0F));
        String title;
        // Any channel value other than "wechat" gets the Alipay icon and title, and getIp() must
        // not be null here.
        if (item.getIp().equals("wechat")) {
            holder.setImageResource(R.id.icon, R.drawable.assets_wechat_recharge);
            title = "微信号充值";
        } else {
            holder.setImageResource(R.id.icon, R.drawable.assets_alipay_recharge);
            title = "支付宝充值";
        }
        // A null status shows only the plain title. Status "2", for example, yields the title plus
        // a green suffix written as inline font markup.
        if (item.getStatus() != null) {
            switch (item.getStatus()) {
                case "1":
                    holder.setText(R.id.title, title + "<font color='#999999'>（等待支付）</font>");
                    break;
                case "2":
                    holder.setText(R.id.title, title + "<font color='#6eb75d'>（成功支付）</font>");
                    break;
                case "3":
                    holder.setText(R.id.title, title + "<font color='#6eb75d'>（人工补单）</font>");
                    break;
            }
        } else {
            holder.setText(R.id.title, title);
        }
        holder.setText(R.id.orderId, "订单号: " + item.getOrderid());
        holder.setText(R.id.money, "+ " + item.getPrice() + " " + item.getUnit(), "#ff5941");
        // The numeric submit date is turned into a string before it is formatted with the pattern
        // above.
        holder.setText(R.id.time, Function.timeFormat("yyyy-MM-dd HH:mm:ss",
                String.valueOf(item.getSubmitdate())));
    }

}
