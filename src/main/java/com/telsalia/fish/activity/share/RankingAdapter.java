/*
 * Adapts a list of UserInfoData entries to item_rank_list rows in one of two modes, chosen by the
 * mode string. In "ranking" mode the first three entries are skipped, because RankingFragment
 * shows them in its header, and each row shows promotion and withdrawal counts with the reward.
 * Any other mode, such as "fission", shows every entry with the new-user-task count and its
 * reward. getCount and getView apply the same three-entry offset, so the row count and the indexes
 * read stay in step.
 */
package com.telsalia.fish.activity.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {
    /**
     * Starts empty, so a null list passed to the constructor gives zero rows instead of a null
     * reference.
     */
    private List<UserInfoData> rankListData = new ArrayList<>();
    private Context mContext;
    private String mode;

    public RankingAdapter(Context context, List<UserInfoData> rankData, String mode) {
        this.mode = mode;
        this.mContext = context;
        if (rankData != null) {
            // The caller's list object is kept, not copied.
            this.rankListData = rankData;
        }
    }

    /**
     *  数据更新的时候，调用这个方法，让适配器更新
     */
    public void updateAdapter(List<UserInfoData> rankData) {
        // Null is ignored, keeping the current rows and skipping the redraw.
        if (rankData != null) {
            this.rankListData = rankData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // In ranking mode the count is size minus three, floored at zero: 10 entries give 7 rows,
        // and 3 or fewer give none. Other modes count every entry.
        return mode != null && mode.equals("ranking") ?
            rankListData.size() > 3 ? rankListData.size()-3 : 0 : rankListData.size();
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
        ViewHolder viewHolder;
        // A new row is inflated and its child views cached in a ViewHolder tag only when no
        // recycled view is supplied.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, null);
            viewHolder = new ViewHolder();
            viewHolder.rankNumber = convertView.findViewById(R.id.rankNumber);
            viewHolder.avatar = convertView.findViewById(R.id.avatar);
            viewHolder.username = convertView.findViewById(R.id.username);
            viewHolder.shareCount = convertView.findViewById(R.id.shareCount);
            viewHolder.shareReward = convertView.findViewById(R.id.shareReward);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mode != null && mode.equals("ranking")) {
            // Skips the top three entries to match getCount: row 0 reads index 3 and, through the
            // rank number below, shows "4".
            position += 3;
            viewHolder.shareCount.setText("推广: " + rankListData.get(position).getNum() + "人；" +
                    "提现: " + rankListData.get(position).getEarn() + "人");
            viewHolder.shareReward.setText("奖" + rankListData.get(position).getReward() + "元");
        } else {
            viewHolder.shareCount.setText("完成新手任务: " + rankListData.get(position).getHigh() + "人");
            viewHolder.shareReward.setText("奖" + rankListData.get(position).getHigh_reward() + "元");
        }
        // The avatar URL is built from the entry's uid; the placeholder shows until the image
        // loads.
        Picasso.with(mContext)
                .load("https://www.rankapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                        + rankListData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(viewHolder.avatar);
        // Uses the shifted position, so in both modes the rank is the 1-based index in the full
        // list.
        viewHolder.rankNumber.setText(String.valueOf(position+1));
        viewHolder.username.setText(rankListData.get(position).getUsername());
        return convertView;
    }

    private class ViewHolder {
        private TextView rankNumber;
        private RoundedImageView avatar;
        private TextView username;  // 用户名
        private TextView shareCount;  // 推广数量
        private TextView shareReward;  // 推广奖励
    }
}
