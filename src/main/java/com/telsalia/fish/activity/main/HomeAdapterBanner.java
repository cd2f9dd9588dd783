/*
 * Fills the home screen's banner grid: each cell shows a title and an icon and, when tapped, goes
 * where the item's nav activity key points. The key drives two separate switches, one in the click
 * listener that picks what to start and one that picks the icon, so a new key needs a case in
 * both. Cells reuse recycled views through a ViewHolder stored as the view's tag.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowseListActivity;
import com.telsalia.fish.activity.everyday.EverydayTaskActivity;
import com.telsalia.fish.activity.other.ClockActivity;
import com.telsalia.fish.activity.packet.PackageActivity;
import com.telsalia.fish.activity.share.ShareRankingActivity;
import com.telsalia.fish.activity.store.StoreActivity;
import com.telsalia.fish.activity.taskdisplay.TaskForumActivity;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.user.UserCardActivity;
import com.telsalia.fish.activity.user.UserNewActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Game;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterBanner extends BaseAdapter {

    /**
     * Stays an empty list when the constructor gets null, so getCount returns 0; otherwise the
     * caller's list itself is kept.
     */
    private List<CommonData.BannerBean> bannerData = new ArrayList<>();

    private final Context mContext;

    public HomeAdapterBanner(Context mContext, List<CommonData.BannerBean> data) {
        this.mContext = mContext;
        if (data != null) {
            this.bannerData = data;
        }
    }

    @Override
    public int getCount() {
        return bannerData.size();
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
        ViewHolder holder;
        // Views are inflated only when none is recycled; a recycled view brings back its holder
        // through the tag set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_banner, null);
            holder.bannerWrap = convertView.findViewById(R.id.bannerWrap);
            holder.bannerImage = convertView.findViewById(R.id.bannerImage);
            holder.bannerTitle = convertView.findViewById(R.id.bannerTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bannerTitle.setText(bannerData.get(position).getNavTitle());

        // A new listener is set on every call and replaces the one from the view's previous
        // position; it looks the item up again by position at click time.
        holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch on a String throws NullPointerException if the key is null.
                switch (bannerData.get(position).getNavActivity()) {
                    case "new":
                        Intent intentNew = new Intent(mContext, UserNewActivity.class);
                        mContext.startActivity(intentNew);
                        break;
                    // fast and first both open the task list with the matching order extra, the
                    // same values the home task tabs post.
                    case "fast":
                        Intent intentSign = new Intent(mContext, TaskListActivity.class);
                        intentSign.putExtra("order", "fast");
                        mContext.startActivity(intentSign);
                        break;
                    case "packet":
                        Intent intentPacket = new Intent(mContext, PackageActivity.class);
                        mContext.startActivity(intentPacket);
                        break;
                    case "rank":
                        Intent intentRank = new Intent(mContext, ShareRankingActivity.class);
                        mContext.startActivity(intentRank);
                        break;
                    case "forum":
                        Intent intentForum = new Intent(mContext, TaskForumActivity.class);
                        mContext.startActivity(intentForum);
                        break;
                    case "card":
                        Intent intentCard = new Intent(mContext, UserCardActivity.class);
                        mContext.startActivity(intentCard);
                        break;
                    case "first":
                        Intent intentFirst = new Intent(mContext, TaskListActivity.class);
                        intentFirst.putExtra("order", "first");
                        mContext.startActivity(intentFirst);
                        break;
                    case "browse":
                        Intent intentBrow = new Intent(mContext, BrowseListActivity.class);
                        mContext.startActivity(intentBrow);
                        break;
                    case "day":
                        Intent intentDay = new Intent(mContext, EverydayTaskActivity.class);
                        mContext.startActivity(intentDay);
                        break;
                    case "clock":
                        Intent intentClock = new Intent(mContext, ClockActivity.class);
                        mContext.startActivity(intentClock);
                        break;
                    // Three outcomes: no stored profile goes to login; a profile with missing
                    // common data or a game flag other than "1" shows a toast and opens the
                    // new-user screen; otherwise the game list opens for the member uid and device
                    // id.
                    case "game":
                        UserProfileData data = Function.getUserProfile(mContext);
                        if (data != null) {
                            CommonData common = Function.getCommonData(mContext);
                            if (common == null || !common.getGame().equals("1")) {
                                Dialog.toast(mContext, "请先完成所有新人任务");
                                Intent intent = new Intent(mContext, UserNewActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                Game game = Game.getInstance(mContext);
                                game.xwGameList(data.getVariables().getMember_uid(), Function.getDeviceId(mContext));
                            }
                        } else {
                            Jump.login(mContext);
                        }
                        break;
                    case "store":
                        Intent intentStore = new Intent(mContext, StoreActivity.class);
                        mContext.startActivity(intentStore);
                        break;
                    // Any key not listed above shows a toast instead of navigating.
                    default:
                        Function.toast(mContext, "功能暂未开放！");
                }
            }
        });

        // Icon choice; keys without a case here, such as clock, day, forum and store, get no image
        // set in this method.
        switch (bannerData.get(position).getNavActivity()) {
            case "new":
                holder.bannerImage.setImageResource(R.drawable.banner_reward);
                break;
            case "fast":
                holder.bannerImage.setImageResource(R.drawable.banner_sign);
                break;
            case "packet":
                holder.bannerImage.setImageResource(R.drawable.banner_packet);
                break;
            case "rank":
                holder.bannerImage.setImageResource(R.drawable.banner_rank);
                break;
            case "first":
                holder.bannerImage.setImageResource(R.drawable.sort_fans);
                break;
            case "browse":
                holder.bannerImage.setImageResource(R.drawable.banner_browse);
                break;
            case "card":
                holder.bannerImage.setImageResource(R.drawable.banner_gift);
                break;
            case "game":
                holder.bannerImage.setImageResource(R.drawable.sort_game);
                break;
            case "other":
                holder.bannerImage.setImageResource(R.drawable.sort_other);
                break;

        }

        return convertView;
    }

    /**
     * The child views of one cell, found once and stored as that cell's tag.
     */
    private static class ViewHolder {
        private RelativeLayout bannerWrap;
        private ImageView bannerImage;
        private TextView bannerTitle;
    }
}
