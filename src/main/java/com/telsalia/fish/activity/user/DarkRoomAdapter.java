/*
 * Binds ban records to list rows for DarkRoomActivity, reusing row views through a ViewHolder kept
 * in each view's tag. The activity passes its list by reference, so rows it appends appear after
 * updateAdapter calls notifyDataSetChanged. byUid switches on the operator line shown for search
 * results.
 */
package com.telsalia.fish.activity.user;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.bean.CrimeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑户名单适配器
 */
public class DarkRoomAdapter extends BaseAdapter {

    private Context mContext;
    private int byUid;
    private List<CrimeEntity> crimeListData = new ArrayList<>();

    public DarkRoomAdapter(Context context, List<CrimeEntity> crimelist, int _byUid) {
        byUid = _byUid;
        mContext = context;
        // A null list keeps the initial empty list, so getCount returns 0.
        if (crimelist != null) {
            crimeListData = crimelist;
        }
    }

    public void updateAdapter(List<CrimeEntity> crimelist, int _byUid) {
        byUid = _byUid;
        // A null list leaves the previous rows in place and sends no change notice.
        if (crimelist != null) {
            crimeListData = crimelist;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return crimeListData.size();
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
    public View getView(int position, View v, ViewGroup parent) {
        final int p = position;
        ViewHolder vh;
        // A new row view is inflated only when none is recycled. The holder stored as its tag
        // avoids repeating findViewById on every bind.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_dark_room_log, null);
            vh = new ViewHolder();

            vh.avatar = (ImageView) v.findViewById(R.id.avatar);
            vh.uid = (TextView) v.findViewById(R.id.uid);
            vh.time = (TextView) v.findViewById(R.id.time);
            vh.reason = (TextView) v.findViewById(R.id.reason);
            vh.action = (TextView) v.findViewById(R.id.action);
            vh.operator = (TextView) v.findViewById(R.id.operator);
            vh.expiry = (TextView) v.findViewById(R.id.expiry);

            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        // 数据填充
        Picasso.with(mContext).load("https://www.app-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + crimeListData.get(p).getUid())
                .placeholder(R.drawable.empty_avatar).into(vh.avatar);

        vh.uid.setText("用户 · " + crimeListData.get(p).getUid());
        vh.time.setText("处罚时间: " + Html.fromHtml(crimeListData.get(p).getDateline()));

        // 原因
        if(crimeListData.get(p).getReason().isEmpty()){
            crimeListData.get(p).setReason("重大违规");
        }

        vh.reason.setText("违规原因: " + crimeListData.get(p).getReason());

        // 处罚
        vh.expiry.setVisibility(View.GONE);

        if (crimeListData.get(p).getGroupexpiry() == null || crimeListData.get(p).getGroupexpiry().isEmpty()) {
            vh.action.setText(crimeListData.get(p).getAction());
        } else {

            vh.action.setText(crimeListData.get(p).getAction());

            if (!crimeListData.get(p).getGroupexpiry().equals("永不过期")) {
                vh.expiry.setVisibility(View.VISIBLE);
                vh.expiry.setText("恢复时间: " + crimeListData.get(p).getGroupexpiry());
            }
        }

        // 按 uid 查询
        if (byUid != 0) {
            vh.operator.setVisibility(View.VISIBLE);
            vh.operator.setText("操作人员: 工号" + crimeListData.get(p).getOperatorid());
        }

        return v;
    }

    public class ViewHolder {
        private ImageView avatar;
        private TextView uid;
        private TextView time;
        private TextView reason;
        private TextView action;
        private TextView operator;
        private TextView expiry;
    }

}
