/*
 * Binds each withdrawal record to an item_order_list row, choosing the icon and title from the
 * payout platform and the status badge from the status code. In audit mode it adds the uid, real
 * name and device-code details, HTML-encoding the server values before placing them inside the
 * font-tagged text. For a failed payment outside audit mode, it shows an action box whose apply
 * button, after confirmation, posts the order id to the txno action and on success marks the
 * record as paying. Because rows are recycled, each bind starts by hiding the optional views.
 */
package com.telsalia.fish.activity.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.adapter.CommonAdapter;
import com.telsalia.fish.adapter.CommonViewHolder;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractLogsAdapter extends CommonAdapter<ExtractLogsData> {

    /**
     * The same mode string the activity received; "audit" switches rows to the reviewer layout.
     */
    private final String mode;

    // 初始化传入需要的信息
    public ExtractLogsAdapter(Context context, List<ExtractLogsData> mData, String mode) {
        // CommonAdapter holds the list, and the activity replaces it through updateAdapter.
        super(context, mData, R.layout.item_order_list);

        this.mode = mode;
    }

    private static String htmlText(String value) {
        // Escapes characters such as < and & so server values appear as text inside the
        // HTML-styled strings passed to setText; null passes through unchanged.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    // 处理复用逻辑
    @Override
    protected void setItemValue(CommonViewHolder holder,
                                final ExtractLogsData data, int position) {
        // 初始化默认的隐藏控件
        holder.hide(R.id.reason);
        // Reset first because a recycled row may still show the reason or action box from an
        // earlier record.
        holder.hide(R.id.actionBox);
        String onlyType = "支付宝提现";
        // Platform "2" picks the second icon and the 微信号提现 label; any other value gets the default
        // 支付宝提现 pair.
        if (data.getPlatform().equals("2")) {
            holder.setImageResource(R.id.icon, R.drawable.assets_wechat_extract);
            onlyType = "微信号提现";
        } else {
            holder.setImageResource(R.id.icon, R.drawable.assets_alipay_extract);
        }
        // 兼容提现大厅
        if (mode != null && mode.equals("audit")) {
            // Reviewers see the payout account number in the title next to the platform label.
            holder.setText(R.id.title, onlyType + " - " + data.getPlatformNumber());
            holder.show(R.id.userBox);
            holder.setText(R.id.username, "用户ID：<font color='#FF3838'>" + htmlText(data.getUid())
                    + "</font>" + "（" + htmlText(data.getPlatformRealname()) + "）");

            // 展示设备异常号信息
            if (data.getOaidCount() > 1) {
                // An oaid count above 1, for example 3, shows " - 1机3号" next to the title and the
                // device code below it; counts of 0 or 1 hide both.
                holder.show(R.id.oaid);
                holder.show(R.id.oaidValue);
                holder.setText(R.id.oaid, " - 1机" + data.getOaidCount() + "号");
                holder.setText(R.id.oaidValue, "设备码：<font color='#FF3838'>"
                        + htmlText(data.getOaid()) + "</font>");
            } else {
                holder.hide(R.id.oaid);
                holder.hide(R.id.oaidValue);
            }
        } else {
            holder.setText(R.id.title, onlyType);
        }

        // 判断状态
        if (data.getStatus() != null) {
            // 根据状态显示标签
            switch (data.getStatus()) {
                // For status "2", reviewers get no action box, while the record owner gets one
                // whose apply button starts another payment attempt; the reason is shown in both
                // cases.
                case "2": // 支付失败
                    holder.setBackgroundResource(R.id.status, R.drawable.background_bank_state_warning);
                    holder.setText(R.id.status, "支付失败");
                    // 兼容提现大厅
                    if (mode != null && mode.equals("audit")) {
                        holder.hide(R.id.actionBox);
                    } else {
                        holder.show(R.id.actionBox);
                    }
                    holder.show(R.id.reason);
                    holder.setText(R.id.reason, data.getReason());
                    break;
                case "3": // 正在支付
                // Both "3" and "4" show as paying; "3" is also the status a successful apply sets
                // locally.
                case "4":
                    holder.setBackgroundResource(R.id.status, R.drawable.background_bank_state_wait);
                    holder.setText(R.id.status, "正在支付");
                    break;
                case "5": // 等待审核
                    holder.setBackgroundResource(R.id.status, R.drawable.background_bank_state_start);
                    holder.setText(R.id.status, "等待审核");
                    break;
                // Any other status, including "1" or "0", lands here. A reason equal to the
                // rejection text or containing "forbidden" turns the badge into 订单作废 and shows the
                // blocked-withdrawal message.
                default: // 提现完成
                    holder.setBackgroundResource(R.id.status, R.drawable.background_bank_state_end);
                    if (data.getReason().equals("提现审核不通过！") || data.getReason().contains("forbidden")) {
                        holder.show(R.id.reason);
                        holder.setText(R.id.reason, "违规提现已被阻止，资金已被扣除！");
                        holder.setText(R.id.status, "订单作废");
                    } else {
                        holder.setText(R.id.status, "提现完成");
                    }
            }
        }
        // These fields are set for every row whatever its status, so a recycled row never keeps an
        // earlier record's values.
        holder.setText(R.id.orderId, "流水号：NB" + data.getOid());
        holder.setText(R.id.money, "￥ " + data.getMoney() + " 元", "#ff5941");
        // txtime is formatted by Function.timeFormat with the given pattern.
        holder.setText(R.id.time, Function.timeFormat("yyyy-MM-dd HH:mm:ss", data.getTxtime()));

        holder.onClick(R.id.info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen from the adapter's context.
                Jump.profile(mContext);
            }
        });

        // 再次收款
        holder.onClick(R.id.apply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog.showConfirmDialog(mContext, "1，按提示操作，确认可以再次收款?<br><br>2，重新支付后，可能没有收款通知!<br><br>3，若没有通知，到钱包明细中查询!", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        extractApply();
                    }
                });
            }

            // Declared inside the click listener so it can reach this row's final data and post
            // its oid.
            private void extractApply() {
                Map<String, String> params = new HashMap<>();
                params.put("oid", data.getOid());

                NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=txno", params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onSuccess(String response) {
                        MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                        // On success the confirm dialog closes, the record is set to "3" in memory
                        // and the list is redrawn, so the row shows 正在支付 without a reload; the
                        // server message is toasted either way.
                        if (message.getMessageval().equals("success")) {
                            Dialog.hideConfirmDialog();
                            data.setStatus("3");
                            notifyDataSetChanged();
                        }
                        Dialog.toast(mContext, message.getMessagestr());
                    }

                    @Override
                    public void onFailure(int error_code) {
                        NetError.showError(mContext, error_code);
                    }

                    @Override
                    public void onBefore(String url) {

                    }
                });
            }
        });
    }
}
