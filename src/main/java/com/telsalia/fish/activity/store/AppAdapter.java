/*
 * Shows one app's detail as a single list row and, when the store data carries a sign-in log, a
 * sign-in button. The activity supplies a StoreData through the constructor or updateRecycler.
 * getItemCount reports a row only while both the data and its app bean exist, so onBindViewHolder
 * can read the app without a null check. Tapping the button hands the next day count back to the
 * hosting AppActivity through signAction.
 */
package com.telsalia.fish.activity.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.R;

/*
 * 应用详情：名称、介绍、下载次数；有签到记录时显示签到按钮
 * */

public class AppAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private StoreData appData;

    public AppAdapter(Context context, StoreData data) {
        this.mContext = context;
        this.appData = data;
    }

    public void updateRecycler(StoreData data) {
        this.appData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero rows when the data or its app bean is null, so binding never runs against a missing
        // app.
        return appData == null || appData.getApp() == null ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item layout's root layout parameters are not applied by
        // the inflater.
        View itemView = View.inflate(mContext, R.layout.item_app_info, null);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        StoreData.DataBean app = appData.getApp();
        viewHolder.name.setText(app.getName());
        viewHolder.text.setText(app.getText());
        viewHolder.downTimes.setText("下载 " + app.getDownTimes());

        if (appData.getLog() != null) {
            // The count is captured as a final int, so a tap sends the count from this bind plus
            // one. For example, signTimes "3" shows "签到（已签 3 天）" and a tap sends "4".
            final int signTimes = Integer.valueOf(appData.getLog().getSignTimes());
            viewHolder.signBtn.setVisibility(View.VISIBLE);
            viewHolder.signBtn.setText("签到（已签 " + signTimes + " 天）");
            // The click casts the adapter's context to AppActivity, so this adapter must be
            // created with an AppActivity as its context.
            viewHolder.signBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AppActivity) mContext).signAction(String.valueOf(signTimes + 1));
                }
            });
        } else {
            // Without a log the button is hidden. Because rows are reused, both branches set
            // visibility explicitly.
            viewHolder.signBtn.setVisibility(View.GONE);
        }
    }

    private class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView name, text, downTimes, signBtn;

        private AppViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            text = (TextView) itemView.findViewById(R.id.text);
            downTimes = (TextView) itemView.findViewById(R.id.downTimes);
            signBtn = (TextView) itemView.findViewById(R.id.signBtn);
        }
    }
}
