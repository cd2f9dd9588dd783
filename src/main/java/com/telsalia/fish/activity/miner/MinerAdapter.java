/*
 * Backs the log ListView: it holds one list of LogBean rows and renders each as a title and a date
 * line, reusing row views through a ViewHolder tag. MinerActivity passes in the same list it later
 * appends to, then calls updateAdapter to redraw.
 */
package com.telsalia.fish.activity.miner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.fish.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 分红日志列表 适配器
 * */

public class MinerAdapter extends BaseAdapter {

    // 上下文
    private Context mContext;
    // 数据列表
    private List<MinerData.LogBean> logs = new ArrayList<>();

    // 构造函数
    public MinerAdapter(Context mContext, List<MinerData.LogBean> logs) {
        this.mContext = mContext;
        // A null list keeps the empty ArrayList, so getCount is 0 and no rows are drawn.
        if (logs != null) this.logs = logs;
    }

    // 刷新列表方法
    public void updateAdapter(List<MinerData.LogBean> logs) {
        if (logs != null) {
            // Null is ignored and the current rows stay; otherwise the list reference is swapped
            // and the ListView redraws.
            this.logs = logs;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logs.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // 创建
        ViewHolder holder;
        // 初次运行
        if (view == null) {

            // A recycled view already carries its holder in the tag, so only new rows inflate the
            // layout and look up the two TextViews.
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_miner_log, null);
            // 缓存UI控件
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.date = (TextView) view.findViewById(R.id.date);
            // 为View设置标签
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 更新 内容
        holder.title.setText(logs.get(i).getTitle());
        holder.date.setText(logs.get(i).getDateline());

        return view;
    }

    /**
     * 优化listView，自定义ViewHolder用于：
     * 复用convertView，快速为控件赋值或取值，无需findViewById
     * */
    private class ViewHolder {
        private TextView title, date;
    }

}
