/*
 * Lists ExtractLogsData records as rows of the item_order_list layout, filling each row with payee
 * details, the amount and a status badge. Rows are recycled through a ViewHolder kept in the view
 * tag, and updateAdapter swaps the backing list and asks the ListView to redraw. showOrderDialog
 * builds one non-cancelable dialog on first use, then refills it and shows it for the chosen
 * position.
 */
package com.telsalia.fish.activity.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.ExtractLogsData;

import java.util.ArrayList;
import java.util.List;

public class PayListAdapter extends BaseAdapter {

    private final Context mContext;
    private View dialogView;
    private AlertDialog orderDialog;
    /**
     * Starts as an empty list and is only ever replaced by a non-null list, so getCount and
     * getView never see null here.
     */
    private List<ExtractLogsData> extractOrderData = new ArrayList<>();

    public PayListAdapter(Context context, List<ExtractLogsData> updateData) {
        mContext = context;
        if (updateData != null) {
            extractOrderData = updateData;
        }
    }

    /**
     * A null argument is ignored, which leaves the current rows in place and skips the redraw.
     */
    public void updateAdapter(List<ExtractLogsData> updateData) {
        if (updateData != null) {
            extractOrderData = updateData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return extractOrderData.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // With no recycled row, one is inflated and its child views are cached in a ViewHolder
        // tag, so later rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
            viewHolder.orderId = convertView.findViewById(R.id.orderId);
            viewHolder.userName = convertView.findViewById(R.id.userName);
            viewHolder.orderDay = convertView.findViewById(R.id.orderDay);
            viewHolder.orderTax = convertView.findViewById(R.id.orderTax);
            viewHolder.orderState = convertView.findViewById(R.id.orderState);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // solve data
        if (extractOrderData.get(position).getPlatform().equals("1"))
            viewHolder.userName.setText("真实姓名: " + extractOrderData.get(position).getPlatformRealname());
        else
            viewHolder.userName.setText("微信号: " + extractOrderData.get(position).getPlatformNumber());
        viewHolder.orderId.setText("成功提现 " + extractOrderData.get(position).getMoney() + " 元");
        viewHolder.orderDay.setText(extractOrderData.get(position).getUid());
        viewHolder.orderTax.setText(extractOrderData.get(position).getPlatformNumber());

        // set order state
        switch (extractOrderData.get(position).getStatus() ) {
            case "5":
                viewHolder.orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                viewHolder.orderState.setText("审核提现");
                break;
            case "4":
                viewHolder.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                viewHolder.orderState.setText("已经被接");
                break;
            default:
                viewHolder.orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                viewHolder.orderState.setText("已经支付");
                break;
        }
        // solve order button
        viewHolder.orderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    private void showOrderDialog(int position) {
        DialogViewHolder dialogViewHolder;
        // The dialog and its view are built once and then reused; the holder in the view tag keeps
        // their child views between calls.
        if(dialogView == null) {
            dialogView = View.inflate(mContext, R.layout.dialog_bank_order, null);
            dialogViewHolder = new DialogViewHolder();
            dialogViewHolder.orderMoney = dialogView.findViewById(R.id.orderMoney);
            dialogViewHolder.orderTax = dialogView.findViewById(R.id.orderTax);
            dialogViewHolder.negativeBtn = dialogView.findViewById(R.id.negativeButton);
            dialogViewHolder.positiveBtn = dialogView.findViewById(R.id.positiveButton);
            dialogView.setTag(dialogViewHolder);
            // setCancelable(false) blocks dismissal by the back key or an outside touch, so the
            // dialog closes through its buttons.
            orderDialog = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        else
            dialogViewHolder = (DialogViewHolder)dialogView.getTag();
        // solve data
        dialogViewHolder.orderMoney.setText(extractOrderData.get(position).getMoney() + " 元");
        dialogViewHolder.orderTax.setText(extractOrderData.get(position).getTax() + " 元");
        // Listeners are set again on every call, so the positive button acts on the position from
        // the latest call, not the first.
        dialogViewHolder.negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDialog.dismiss();
            }
        });
        dialogViewHolder.positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doApplyAction(position);
            }
        });
        orderDialog.show();
    }

    private void doApplyAction(int position) {

    }

    /**
     * Holds the dialog's amount, tax and two button views across calls.
     */
    public class DialogViewHolder {
        private TextView orderMoney;
        private TextView orderTax;
        private Button negativeBtn;
        private Button positiveBtn;
    }

    /**
     * Cached child views of one list row, stored in that row's tag.
     */
    public class ViewHolder {
        private TextView orderId;
        private TextView userName;
        private TextView orderDay;
        private TextView orderTax;
        private TextView orderPer;
        private TextView orderState;
    }
}
