/*
 * Shows one paged, pull-to-refresh list of users fetched from the server, chosen by the "from"
 * argument and optionally filtered by a searched UID. Control runs from onViewCreated or the swipe
 * listener into getData, which posts the request, and then into setAdapter. On the first result
 * setAdapter creates the adapter; after that it replaces the list on page 1 and appends on later
 * pages. The page, search and searchUid fields are shared state read by every request. Tapping a
 * row whose uid is non-null and not "0" opens it through Jump.shop.
 */
package com.telsalia.fish.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserInfoData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFromFragment extends Fragment {
    /**
     * One-based page number, incremented for load-more and decremented again when a later page
     * comes back empty.
     */
    private int page = 1;
    private String from;
    /**
     * Sent as the string "true" or "false". A refresh resets it to "false" but leaves searchUid,
     * so a non-empty searchUid is still sent.
     */
    private String search = "false";
    private String searchUid;
    private Context mContext;
    private ListView contactsList;
    private UserFromAdapter contactsAdapter;
    private List<UserInfoData> contactsData;
    private SwipeRefreshView swipeRefresh;

    /**
     * Switches to search mode and restarts at page 1. It depends on mContext set in onCreateView,
     * so it is only usable once the view exists.
     */
    public void getSearchData(String uid) {
        this.search = "true";
        this.searchUid = uid;
        this.page = 1;
        getData();
    }

    // Fragment的静态构造函数
    public static UserFromFragment newInstance(String channelId) {
        Bundle args = new Bundle();
        args.putString("from", channelId);
        UserFromFragment fragment = new UserFromFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        from = getArguments() != null ? getArguments().getString("from") : "1";
        View view = View.inflate(mContext, R.layout.fragment_user_from, null);
        contactsList = view.findViewById(R.id.contactsList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (contactsData != null) {
                    if (contactsData.get(position).getUid() != null) {
                        if (!contactsData.get(position).getUid().equals("0")) {
                            Jump.shop(mContext, contactsData.get(position).getUid());
                        }
                    }
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                search = "false";
                getData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        getData();
    }

    public void getData() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("page", String.valueOf(page));
        hashMap.put("m", from);
        hashMap.put("search", search);
        if (searchUid != null && !searchUid.isEmpty()) {
            hashMap.put("searchUid", searchUid);
        }
        // The hosting activity's "uid" intent extra is added when present; this cast requires
        // mContext to be an Activity.
        String uid = ((Activity) mContext).getIntent().getStringExtra("uid");
        if (uid != null) {
            hashMap.put("uid", uid);
        }

        NetUtils.post("https://www.taskapp.example/plugin.php?id=yz_user:user&ac=from", hashMap, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String jsonStr) {
                // The response body is parsed as a JSON array of UserInfoData before being handed
                // to setAdapter.
                setAdapter(JSON.parseArray(jsonStr, UserInfoData.class));
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorType) {
                // Failure goes through the same path with null, so the spinners stop and, on a
                // later page, the page number is rolled back.
                setAdapter(null);
                NetError.showError(mContext, errorType);
            }
        });
    }

    // 设置适配器
    private void setAdapter(List<UserInfoData> data) {
        // 如果适配器未创建
        if (contactsAdapter == null) {
            // The first result of any request creates the adapter around that list, with an empty
            // list substituted for null.
            contactsData = data != null ? data : new ArrayList<UserInfoData>();
            contactsAdapter = new UserFromAdapter(mContext, contactsData);
            contactsList.setAdapter(contactsAdapter);
        }
        // 如果已经创建了适配器，只更新数据
        else {
            // 列表未绑定适配器时重新绑定
            if (contactsList.getAdapter() == null) {
                contactsList.setAdapter(contactsAdapter);
            }

            // 刷新
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                contactsData = data != null ? data : new ArrayList<UserInfoData>();
                contactsAdapter.updateAdapter(contactsData);
            }
            // 加载更多
            else {
                swipeRefresh.setLoading(false);
                // Later pages are appended to the same list instance. An empty or null page ends
                // loading and undoes the increment: if load-more moved from page 2 to 3 and got
                // nothing, the page returns to 2, so the next load-more asks for 3 again.
                if (data != null && data.size() > 0) {
                    contactsData.addAll(data);
                    contactsAdapter.updateAdapter(contactsData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // The empty view is re-evaluated after every result, whichever branch ran.
        swipeRefresh.setEmpty(contactsData == null || contactsData.size() == 0);
    }
}
