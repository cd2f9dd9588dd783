/*
 * Shows a monthly ranking of users fetched from the rank endpoint with action "fission", and opens
 * a user's shop when a row is tapped. onCreateView binds the views, and onViewCreated wires the
 * tap and pull-to-refresh listeners and starts the first load. Each load replaces rankingData and
 * hands it to setAdapter, which creates the RankingAdapter once and afterwards only updates it.
 * The month field is shared state: getRankData stores the month it is given, so a later
 * pull-to-refresh reloads that same month instead of reverting to the current one.
 */
package com.telsalia.fish.activity.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserInfoData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FissionFragment extends Fragment {
    private SwipeRefreshView swipeRefresh;
    private ListView rankingList;
    private Context mContext;
    private RankingAdapter rankingAdapter;
    private List<UserInfoData> rankingData;
    /**
     * Last month requested; it starts at "this", so the first load and any refresh before an
     * outside call to getRankData use the current month.
     */
    private String month = "this";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_fission, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        rankingList = view.findViewById(R.id.rankingList);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter runs in "fission" mode, so list position equals the rankingData
                // index with no offset; e.g. tapping position 2 opens the shop of
                // rankingData.get(2).
                Jump.shop(mContext, rankingData.get(position).getUid());
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than when the response arrives; the request
                // still runs.
                swipeRefresh.setRefreshing(false);
                getRankData(month);
            }
        });
        getRankData(month);
    }

    /**
     * 公共接口，用于刷新数据
     * @param month this本月，last上月
     */
    public void getRankData(String month) {
        this.month = month;
        Map<String, String> params = new HashMap<>();
        params.put("version", "120");
        params.put("action", "fission");
        params.put("month", this.month);
        NetUtils.get("https://www.rankapp.example/plugin.php?id=yz_user:user&ac=rank", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                List<UserInfoData> parsed = JSON.parseArray(response, UserInfoData.class);
                // A null parse result leaves the previous list and adapter in place.
                if (parsed != null) { rankingData = parsed; setAdapter(); }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter() {
        // The adapter is built on the first successful load only; later loads just swap its list
        // and notify it.
        if (rankingAdapter == null) {
            rankingAdapter = new RankingAdapter(mContext, rankingData, "fission");
            rankingList.setAdapter(rankingAdapter);
        } else {
            rankingAdapter.updateAdapter(rankingData);
        }
        // Tells the refresh view whether the loaded list has no rows.
        swipeRefresh.setEmpty((rankingData == null || rankingData.size() == 0));
    }
}
