/*
 * Turns a list of BankData into list rows, each showing principal and total income in one text and
 * a status word in another. getView reuses inflated rows through a ViewHolder kept in the view
 * tag, and updateAdapter swaps in a new list and asks the list to redraw.
 */
package com.telsalia.fish.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.fish.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 理财列表 适配器
 * */

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 instead of failing when the constructor or
     * updateAdapter receives null.
     */
    private List<BankData> logs = new ArrayList<>();

    public BankAdapter(Context mContext, List<BankData> logs) {
        this.mContext = mContext;
        if (logs != null) this.logs = logs;
    }

    public void updateAdapter(List<BankData> logs) {
        // A null argument keeps the current list, but the redraw is still requested.
        if (logs != null) this.logs = logs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int i) {
        return logs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id names a place in the list, not a particular
        // record.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated row looks up its two TextViews; a recycled row gets them back from
        // its tag, which saves the lookups on every scroll.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_bank_log, null);
            holder.money = (TextView) view.findViewById(R.id.money);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BankData data = logs.get(i);
        // Values are inserted as given, so a null money or allIncome prints as the text "null".
        holder.money.setText("本金：" + data.getMoney() + "元  收益：" + data.getAllIncome() + "元");
        // ulock 为 "1" 表示已取出
        holder.status.setText("1".equals(data.getUlock()) ? "已取出" : "理财中");
        return view;
    }

    private class ViewHolder {
        private TextView money, status;
    }
}
