/*
 * Binds CreditData records to list rows. Each row shows the title with a payment status, a signed
 * amount with the coin name, a date header and a time. Rows are recycled through a ViewHolder kept
 * in the view's tag. A date header and divider appear only on the first row of each day, found by
 * comparing the formatted date with the previous record's date. Dateline values of 100 or less are
 * shown as pending rather than as times, and values of zero or below are greyed out.
 */
package com.telsalia.fish.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telsalia.fish.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditAdapter extends BaseAdapter {

    /**
     * Never null, because the constructor and updateAdapter ignore a null list and keep the
     * current one.
     */
    private List<CreditData> creditsLogs = new ArrayList<>();
    private final Context mContext;

    public CreditAdapter(Context mContext, List<CreditData> creditsLogs) {
        this.mContext = mContext;
        if (creditsLogs != null)
            this.creditsLogs = creditsLogs;
    }

    /**
     * Replaces the list reference and redraws; a null argument keeps the old data and skips the
     * redraw.
     */
    public void updateAdapter(List<CreditData> creditsLogs) {
        if (creditsLogs != null) {
            this.creditsLogs = creditsLogs;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return creditsLogs.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return placeholders, because rows are read by position straight
        // from creditsLogs.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_credit, null);
            holder = new ViewHolder();
            holder.logsDate = (TextView) convertView.findViewById(R.id.logsDate);
            holder.logsTime = (TextView) convertView.findViewById(R.id.logsTime);
            holder.logsLine = convertView.findViewById(R.id.logsLine);
            holder.logsTitle = (TextView) convertView.findViewById(R.id.logsTitle);
            holder.logsMoney = (TextView) convertView.findViewById(R.id.logsMoney);
            holder.logsText = (TextView) convertView.findViewById(R.id.logsText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For status codes "1" to "3", a coloured label is appended after the title through HTML;
        // a null status shows the plain title.
        if (creditsLogs.get(position).getStatus() != null) {
            switch (creditsLogs.get(position).getStatus()) {
                case "1":
                    holder.logsTitle.setText(Html.fromHtml(creditsLogs.get(position).getTitle()
                            + "<font color='#999999'>（等待支付）</font>"));
                    break;
                case "2":
                    holder.logsTitle.setText(Html.fromHtml(creditsLogs.get(position).getTitle()
                            + "<font color='#6eb75d'>（成功支付）</font>"));
                    break;
                case "3":
                    holder.logsTitle.setText(Html.fromHtml(creditsLogs.get(position).getTitle()
                            + "<font color='#6eb75d'>（人工补单）</font>"));
                    break;
            }
        } else {
            holder.logsTitle.setText(creditsLogs.get(position).getTitle());
        }
        holder.logsText.setText(creditsLogs.get(position).getText());
        // Money is parsed from a numeric string. Positive amounts get a plus sign in red; zero and
        // negatives get a minus sign and the absolute value in green. E.g. "-3.456" shows as "-
        // 3.46" followed by the coin name, and "0" shows as "- 0.00".
        float incomeMoney = Float.parseFloat(creditsLogs.get(position).getMoney());
        String incomeText;
        if (incomeMoney > 0) {
            holder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
            incomeText = "+ " + String.format("%.2f", incomeMoney) + " " + creditsLogs.get(position).getCoinname();
        } else {
            holder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
            incomeText = "- " + String.format("%.2f", Math.abs(incomeMoney)) + " " + creditsLogs.get(position).getCoinname();
        }
        holder.logsMoney.setText(incomeText);

        // 日期
        String prevDate;
        // Dateline is in seconds, so it is multiplied by 1000 for Date. The first row has no
        // previous date, so its header is never hidden for matching a previous day.
        if (position > 0) {
            prevDate = new SimpleDateFormat("MM-dd", Locale.getDefault()).
                    format(new Date((long) (creditsLogs.get(position - 1).getDateline()) * 1000));
        } else {
            prevDate = "";
        }
        String nextDate = new SimpleDateFormat("MM-dd", Locale.getDefault()).
                format(new Date((long) (creditsLogs.get(position).getDateline()) * 1000));
        holder.logsDate.setText(nextDate);
        // When two rows fall on the same day, the header and divider show only above the first.
        if (nextDate.equals(prevDate)) {
            holder.logsDate.setVisibility(View.GONE);
            holder.logsLine.setVisibility(View.GONE);
        } else {
            // A new day still hides the header when dateline is 100 or less, since such a value
            // marks a pending record rather than a time.
            if (creditsLogs.get(position).getDateline() > 100) {
                holder.logsDate.setVisibility(View.VISIBLE);
                holder.logsLine.setVisibility(View.VISIBLE);
            } else {
                holder.logsDate.setVisibility(View.GONE);
                holder.logsLine.setVisibility(View.GONE);
            }
        }

        // 时间
        holder.logsTime.setTextColor(ContextCompat.getColor(mContext, R.color.textColorDark));
        // The time colour is reset on every bind because a recycled row may still carry the grey
        // set below.
        String logsTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).
                format(new Date((long) (creditsLogs.get(position).getDateline()) * 1000));
        if (creditsLogs.get(position).getDateline() > 100) {
            holder.logsTime.setGravity(Gravity.START);
            holder.logsTime.setText(logsTime);
        } else {
            holder.logsTime.setGravity(Gravity.END);
            // Zero or negative means the record failed to be issued, so amount and time turn grey;
            // 1 to 100 means it is awaiting issue.
            if (creditsLogs.get(position).getDateline() <= 0) {
                holder.logsMoney.setTextColor(Color.parseColor("#aaaaaa"));
                holder.logsTime.setTextColor(Color.parseColor("#aaaaaa"));
                holder.logsTime.setText("异常，未发放...");
            } else {
                holder.logsTime.setText("待发放...");
            }
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag to avoid repeated lookups.
     */
    private static class ViewHolder {
        private TextView logsDate;
        private TextView logsTime;
        private View logsLine;
        private TextView logsTitle;
        private TextView logsMoney;
        private TextView logsText;
    }

}
