/*
 * Renders each credit level in UserGroupData as a row with a title, a credit threshold, a
 * description, an icon and an action label. The constructor takes the group list, the viewer's own
 * group id and the VIP flag from the data. getView compares the viewer's group id with each row's
 * group id to choose between the reached and not-reached background and label. Every row's button
 * opens TaskListActivity whatever that state is.
 */
package com.telsalia.fish.activity.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.data.UserGroupData;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced by the response's group list when data is non-null. Otherwise it stays empty and
     * getCount returns 0.
     */
    private List<UserGroupData.GroupEntity> group = new ArrayList<>();
    private int myGroup;
    private int isVip;

    public UserGroupAdapter(Context context, UserGroupData data) {
        mContext = context;
        if (data != null) {
            group = data.getGroup();
            myGroup = data.getMyGroup();
            isVip = data.getIsVip();
        }
    }

    @Override
    public int getCount() {
        return group.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.item_group, null);
            holder = new ViewHolder();

            holder.groupBackground = (LinearLayout) view.findViewById(R.id.groupBackground);
            holder.groupIcon = (ImageView) view.findViewById(R.id.groupIcon);
            holder.groupTitle = (TextView) view.findViewById(R.id.groupTitle);
            holder.groupCredit = (TextView) view.findViewById(R.id.groupCredit);
            holder.groupDesc = (TextView) view.findViewById(R.id.groupDesc);
            holder.groupUp = (TextView) view.findViewById(R.id.groupUp);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupTitle.setText(group.get(position).getGrouptitle());
        // The default threshold text uses the lower bound creditshigher, shown as "信誉 >".
        holder.groupCredit.setText("（信誉 > " + group.get(position).getCreditshigher() + "）");
        holder.groupDesc.setText(group.get(position).getDesc());

        // Group ids 9 to 15 each map to their own drawable. Any other id sets no icon in this
        // call.
        switch (group.get(position).getGroupid()) {
            case 9:
                holder.groupIcon.setImageResource(R.drawable.group_icon9);
                // Group 9 shows an upper bound, "<" creditslower, in place of the lower bound set
                // above.
                holder.groupCredit.setText("（信誉 < " + group.get(position).getCreditslower() + "）");
                break;
            case 10:
                holder.groupIcon.setImageResource(R.drawable.group_icon10);
                break;
            case 11:
                holder.groupIcon.setImageResource(R.drawable.group_icon11);
                break;
            case 12:
                holder.groupIcon.setImageResource(R.drawable.group_icon12);
                break;
            case 13:
                holder.groupIcon.setImageResource(R.drawable.group_icon13);
                break;
            case 14:
                holder.groupIcon.setImageResource(R.drawable.group_icon14);
                break;
            case 15:
                holder.groupIcon.setImageResource(R.drawable.group_icon15);
                break;
        }

        // 判断等级是否已达到（用户组1不显示升级按钮）
        if (myGroup >= group.get(position).getGroupid() || myGroup == 1) {
            holder.groupBackground.setBackgroundResource(R.drawable.background_group);
            holder.groupUp.setText("开始赚钱");
        } else {
            holder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
            holder.groupUp.setText("提升等级");
        }

        // 跳转任务列表
        holder.groupUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskListActivity.class);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        private LinearLayout groupBackground; //背景
        private ImageView groupIcon; //信誉等级图标
        private TextView groupTitle; //信誉等级标题
        private TextView groupCredit; //信誉值
        private TextView groupDesc; //信誉等级说明
        private TextView groupUp; //升级按钮
    }

}
