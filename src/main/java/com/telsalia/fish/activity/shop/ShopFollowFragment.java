/*
 * Shows one user's followers or followed users in a ListView with pull-to-refresh and load-more
 * paging. newInstance stores the mode string and the user id as arguments; onCreateView reads them
 * and onViewCreated wires the listeners and loads page 1. Each load posts the page, uid and a do
 * value to the follow module, and setAdapter either replaces the list (page 1) or appends to it
 * (later pages). When non-null, followData is the same list object the FollowAdapter holds, so
 * appends here and removals in the adapter act on one list.
 */
package com.telsalia.fish.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.FollowData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFollowFragment extends Fragment {
    private Context mContext;
    private FollowAdapter followAdapter;
    private SwipeRefreshView swipeRefresh;
    private ListView followList;
    private List<FollowData.VariablesBean.FollowBean> followData;
    /**
     * Index of the last clicked row, used by onActivityResult to update that row's status.
     */
    private int realPosition;
    /**
     * 1-based page of the latest request; onLoadMore raises it before requesting and setAdapter
     * lowers it again when that page comes back empty.
     */
    private int page = 1;
    private String mode = "fans";
    private String toUid = "0";

    public static ShopFollowFragment newInstance(String str, String toUid) {
        Bundle bundle = new Bundle();
        bundle.putString("title", str);
        bundle.putString("toUid", toUid);
        ShopFollowFragment fragment = new ShopFollowFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
            toUid = bundle.getString("toUid");
        }
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_shop_follow, null);

        followList = view.findViewById(R.id.followList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fans rows open the follower's shop (uid); any other mode opens the followed
                // user's shop (followuid).
                realPosition = position;
                if (mode.equals("fans")) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getUid());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getFollowuid());
                    mContext.startActivity(intent);
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes setAdapter replace the list instead of appending.
                page = 1;
                getFollowData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getFollowData();
            }
        });

        getFollowData();
    }

    private void getFollowData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("uid", toUid);
        // A mode other than the two known ones sends no do parameter.
        if (mode.equals("fans")) {
            map.put("do", "follower");
        } else if (mode.equals("follow")) {
            map.put("do", "following");
        }

        NetUtils.post("https://www.app-server.example/api/mobile/index.php?version=5&module=follow&v=320", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
                // A failure is handed on as a null list: on page 1 this clears the list, on later
                // pages it counts as an empty page.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String response) {
                FollowData data = JSON.parseObject(response, FollowData.class);
                // A reply that parses to null leaves the list and the refresh indicators
                // unchanged.
                if (data != null) setAdapter(data.getVariables().getFollowUser());
            }
        });
    }

    private void setAdapter(List<FollowData.VariablesBean.FollowBean> followUser) {
        // The first result creates the adapter; later results reuse it and also stop the refresh
        // or load-more indicator.
        if (followAdapter == null) {
            followData = followUser;
            followAdapter = new FollowAdapter(mContext, followData, mode);
            followList.setAdapter(followAdapter);
        } else {
            if (followList.getAdapter() == null) {
                followList.setAdapter(followAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                followData = followUser;
                followAdapter.updateAdapter(followUser);
            } else {
                swipeRefresh.setLoading(false);
                if (followUser != null && followUser.size() > 0) {
                    // Appending to followData also changes the adapter's list when both are the
                    // same object; if the first load gave null, the new page becomes the list.
                    if (followData == null) followData = followUser; else followData.addAll(followUser);
                    followAdapter.updateAdapter(followData);
                } else {
                    swipeRefresh.setLoadEnd();
                    // Example: a load-more asks for page 3 and gets nothing, so page returns to 2
                    // and the next load-more asks for page 3 again.
                    page--;
                }
            }
        }
        // Checked after every load; the empty view shows when there is no list or it has no rows.
        swipeRefresh.setEmpty(followData == null || followData.size() == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with an OK result and a status extra changes a row, the last clicked
        // one; the adapter is then refreshed with the same list.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && followData != null) {
                followData.get(realPosition).setStatus(status);
            }
            followAdapter.updateAdapter(followData);
        }
    }
}
