/*
 * Shows the site-wide promotion ranking: the top three entries fill a list header, and the rest
 * are listed below it by a RankingAdapter in "ranking" mode. onViewCreated builds the header and
 * wires the month toggle, row taps, pull-to-refresh and two admin buttons, then starts getRankData
 * and a silent putRankData. getRankData feeds setAdapter, which fills the header slots and creates
 * or updates the adapter. The month and action fields are shared by these requests: the toggle
 * flips month between "this" and "last", and the admin buttons set action before calling
 * putRankData, which reads both fields.
 */
package com.telsalia.fish.activity.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserInfoData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends Fragment implements View.OnClickListener {
    private SwipeRefreshView swipeRefresh;
    private ListView rankingList;
    private Context mContext;
    private View headerView;
    private LinearLayout actionBox;
    private TextView actionCount;
    private TextView actionReward;
    private RankingAdapter rankingAdapter;
    private List<UserInfoData> rankingData;
    /**
     * Month sent by both requests; toggled by the header's month button.
     */
    private String month = "this";
    /**
     * Operation name read by putRankData; set to "data" or "reward" just before each call.
     */
    private String action = "data";
    private UserProfileData userProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The profile is read once here; its group id later decides whether the admin box is shown
        // and whether the admin buttons act.
        if (getActivity() != null) userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        View view = View.inflate(getActivity(), R.layout.fragment_ranking, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        rankingList = view.findViewById(R.id.rankingList);
        actionBox = view.findViewById(R.id.actionBox);
        actionCount = view.findViewById(R.id.actionCount);
        actionReward = view.findViewById(R.id.actionReward);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header holds the month toggle and the three top-rank slots that setAdapter fills.
        headerView = View.inflate(mContext, R.layout.list_header_ranking, null);
        final TextView actionMonth = headerView.findViewById(R.id.actionMonth);
        actionMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the current and last month and passes the new value to the host
                // through updateFissionData, so mContext must be a ShareRankingActivity or the
                // cast fails. It then relabels the toggle and reloads. The admin action box is
                // shown only for last month, and only when the profile's group id is "1".
                if (month.equals("this")) {
                    month = "last";
                    ((ShareRankingActivity) mContext).updateFissionData(month);
                    actionMonth.setText("查看本月");
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                        actionBox.setVisibility(View.VISIBLE);
                    } else {
                        actionBox.setVisibility(View.GONE);
                    }
                } else {
                    month = "this";
                    ((ShareRankingActivity) mContext).updateFissionData(month);
                    actionMonth.setText("查看上月");
                    actionBox.setVisibility(View.GONE);
                }
                getRankData();
            }
        });
        // Added before any adapter is set, with isSelectable false, so taps on the header do not
        // reach the item click listener; the header takes list position 0.
        rankingList.addHeaderView(headerView, null, false);
        // An empty ranking-mode adapter lets the header show before data arrives. rankingAdapter
        // stays null, so the first successful load creates the real adapter in setAdapter.
        rankingList.setAdapter(new RankingAdapter(mContext, null, "ranking"));
        rankingAdapter = null;
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position to a data index: minus one for the header, plus three
                // for the entries shown in it; the first row below the header (position 1) opens
                // rankingData.get(3).
                Jump.shop(mContext, rankingData.get(position-1+3).getUid());
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the spinner at once; the reload runs without it.
                swipeRefresh.setRefreshing(false);
                getRankData();
            }
        });
        // Sets the spinner colour and moves its start and end offsets to 100 and 300 pixels
        // without scaling it.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#ff8e12"));
        swipeRefresh.setProgressViewOffset(false, 100,300);
        actionCount.setOnClickListener(this);
        actionReward.setOnClickListener(this);
        getRankData();
        // Resets action, which an admin click on an earlier view of this fragment may have left as
        // "reward", so the startup call sends "data" and shows no toast.
        action = "data";
        putRankData(false);
    }

    /**
     * 拉取全站排行数据
     */
    private void getRankData() {
        // Requests the ranking for the current month field; the response must parse as a JSON
        // array of UserInfoData.
        Map<String, String> params = new HashMap<>();
        params.put("action", "ranking");
        params.put("month", month);
        NetUtils.get("https://www.rankapp.example/plugin.php?id=yz_user:user&ac=rank", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                List<UserInfoData> parsed = JSON.parseArray(response, UserInfoData.class);
                // A null parse keeps the previous data; setAdapter relies on rankingData being
                // non-null.
                if (parsed != null) {
                    rankingData = parsed;
                    setAdapter();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter() {
        // Slots A, B and C show indices 0, 1 and 2, each only when the list reaches that length;
        // e.g. two entries fill A and B only.
        if (rankingData.size() > 0) {
            final ImageView avatarA = headerView.findViewById(R.id.avatarA);
            final TextView usernameA = headerView.findViewById(R.id.usernameA);
            TextView shareCountA = headerView.findViewById(R.id.shareCountA);
            TextView shareRewardA = headerView.findViewById(R.id.shareRewardA);
            Picasso.with(mContext)
                    .load("https://www.rankapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + rankingData.get(0).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatarA);
            usernameA.setText(rankingData.get(0).getUsername());
            shareCountA.setText("提现：" + rankingData.get(0).getEarn() + " 人");
            shareRewardA.setText(rankingData.get(0).getReward() + " 元");
            avatarA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time because a later load may have replaced rankingData
                    // with a shorter list.
                    if (rankingData != null && rankingData.size() > 0) {
                        // Header taps open UserShopActivity directly with the uid as "touid",
                        // while list rows go through Jump.shop.
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("touid", rankingData.get(0).getUid());
                        startActivity(intent);
                    }
                }
            });
        }
        if (rankingData.size() > 1) {
            final ImageView avatarB = headerView.findViewById(R.id.avatarB);
            final TextView usernameB = headerView.findViewById(R.id.usernameB);
            TextView shareCountB = headerView.findViewById(R.id.shareCountB);
            TextView shareRewardB = headerView.findViewById(R.id.shareRewardB);
            Picasso.with(mContext)
                    .load("https://www.rankapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + rankingData.get(1).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatarB);
            usernameB.setText(rankingData.get(1).getUsername());
            shareCountB.setText("提现：" + rankingData.get(1).getEarn() + " 人");
            shareRewardB.setText(rankingData.get(1).getReward() + " 元");
            avatarB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankingData != null && rankingData.size() > 1) {
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("touid", rankingData.get(1).getUid());
                        startActivity(intent);
                    }
                }
            });
        }
        if (rankingData.size() > 2) {
            final ImageView avatarC = headerView.findViewById(R.id.avatarC);
            final TextView usernameC = headerView.findViewById(R.id.usernameC);
            TextView shareCountC = headerView.findViewById(R.id.shareCountC);
            TextView shareRewardC = headerView.findViewById(R.id.shareRewardC);
            Picasso.with(mContext)
                    .load("https://www.rankapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                            + rankingData.get(2).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatarC);
            usernameC.setText(rankingData.get(2).getUsername());
            shareCountC.setText("提现：" + rankingData.get(2).getEarn() + " 人");
            shareRewardC.setText(rankingData.get(2).getReward() + " 元");
            avatarC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankingData != null && rankingData.size() > 2) {
                        Intent intent = new Intent(mContext, UserShopActivity.class);
                        intent.putExtra("touid", rankingData.get(2).getUid());
                        startActivity(intent);
                    }
                }
            });
        }
        // The first load replaces the placeholder adapter set in onViewCreated; later loads only
        // swap its list.
        if (rankingAdapter == null) {
            rankingAdapter = new RankingAdapter(mContext, rankingData, "ranking");
            rankingList.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.updateAdapter(rankingData);
        }
        // Tells the refresh view whether the response held no entries.
        swipeRefresh.setEmpty((rankingData == null || rankingData.size() == 0));
    }

    /**
     * Sends the current month and action to the rank endpoint. The server's message is toasted
     * only when needTips is true, so the startup call is silent while button presses report back;
     * failures are shown through NetError in both cases.
     */
    private void putRankData(final boolean needTips) {
        Map<String, String> params = new HashMap<>();
        params.put("month", month);
        params.put("action", action);
        NetUtils.get("https://www.rankapp.example/plugin.php?id=yz_user:user&ac=rank", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                AppResult appResult = JSON.parseObject(response, AppResult.class);
                // If the body does not parse to an object, appResult is null and nothing is shown.
                if (appResult != null && needTips) Toast.makeText(mContext, appResult.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons require group id "1" in the stored profile; otherwise a no-permission toast
        // is shown and no request is sent.
        switch (v.getId()) {
            case R.id.actionCount:
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    // action is set first because putRankData reads the field, not a parameter.
                    action = "data";
                    putRankData(true);
                } else {
                    Toast.makeText(mContext, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.actionReward:
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    // Same as actionCount, but asks the server for the "reward" operation for the
                    // selected month.
                    action = "reward";
                    putRankData(true);
                } else {
                    Toast.makeText(mContext, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
