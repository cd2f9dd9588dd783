/*
 * Shows a paged video list. onActivityCreated sets up the click, refresh and load-more listeners
 * and then fetches page 1. getData sends a GET with mode=video, the page and the user id.
 * setAdapter builds the adapter and a clickable banner footer on the first response, and after
 * that replaces the list on page 1 or appends on later pages, switching the load-end state on the
 * refresh view. A row click only shows a toast that depends on whether the item was already
 * viewed.
 */
package com.telsalia.fish.activity.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.packet.PackageLogActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFragmentVideo extends Fragment {

    private Context mContext;

    // 视频广告相关
    private BrowseAdapterVideo browseAdapter;
    private ListView browseList;
    /**
     * Null until the first response, and it stays null if that response has no data. Later pages
     * are appended to it in place.
     */
    private List<BrowseData.DataBean> browseListData;

    /**
     * One-based number of the page last requested. Load-more raises it first, and an empty later
     * page lowers it again.
     */
    private int page = 1;
    /**
     * Index of the last clicked row, also read by checkAdTask.
     */
    private int realPosition;

    private SwipeRefreshView swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_browse_video,null);
        browseList = (ListView) view.findViewById(R.id.browseList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    /**
     * The views found in onCreateView already exist here, so the listeners can be attached before
     * the first fetch.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // item点击事件
        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                realPosition = position;
                // A row whose already flag is "1" shows a "viewed today" toast. Any other value
                // shows a centered "loading video ad" toast.
                if (browseListData.get(realPosition).getAlready().equals("1")) {
                    Function.toast(mContext, "该视频今日已浏览！");
                } else {
                    Toast toast = Toast.makeText(mContext,"正在加载视频广告！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // 滚动刷新、加载
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("mode","video");
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile != null)
            map.put("uid",userProfile.getVariables().getMember_uid());
        Function.getCommonData(mContext);
        String url = "https://www.browse-api.example/plugin.php?id=yz_browse:index&ac=list&appid=4&mobile=2";

        // A GET request whose URL already carries fixed query parameters, with the map supplying
        // page, mode and uid.
        NetUtils.get(url, map, new NetUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }

            @Override
            public void onFailure(int status) {
                // Null data still goes through setAdapter so that the indicators and load-end
                // state are updated.
                setAdapter(null);
                NetError.showError(mContext, status);
            }

            @Override
            public void onSuccess(String json) {
                BrowseData browseData = JSON.parseObject(json, BrowseData.class);
                // There is no response-code check here, so whatever data the response holds goes
                // to setAdapter, including null.
                setAdapter(browseData.getData());
            }
        });
    }

    private void setAdapter(List<BrowseData.DataBean> data) {
        // The footer is added before setAdapter, the order that older ListView versions require.
        // It is added only once, together with the adapter.
        if (browseAdapter == null) {
            View footer = View.inflate(mContext, R.layout.common_banner_telsalia, null);
            LinearLayout itemBox = (LinearLayout) footer.findViewById(R.id.itemBox);
            itemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid","1");
                    startActivity(intent);
                }
            });
            // The footer is added as non-selectable, so the list's item-click listener does not
            // receive it. Banner taps are handled by the itemBox listener instead.
            browseList.addFooterView(footer, null, false);
            browseListData = data;
            browseAdapter = new BrowseAdapterVideo(mContext, browseListData);
            browseList.setAdapter(browseAdapter);
            // An empty first page switches load-more off right away.
            if (browseListData == null || browseListData.size() == 0)
                swipeRefresh.setLoadEnd(true);
        } else {
            // Page 1 replaces the list even with null. Load-end is switched on when that page is
            // empty and switched off otherwise.
            if (page == 1) {
                browseListData = data;
                browseAdapter.updateAdapter(browseListData);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // Only a non-empty later page is appended, and it keeps load-more enabled.
                if (data != null && data.size() > 0) {
                    browseListData.addAll(data);
                    browseAdapter.updateAdapter(browseListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // 没有更多了
                    page--;
                    // Example: with page at 2, load-more asks for page 3. If page 3 is empty, page
                    // goes back to 2 and further loading is switched off.
                    swipeRefresh.setLoadEnd(true);
                }
                // Runs on both branches so the loading indicator always stops after a later-page
                // response.
                swipeRefresh.setLoading(false);
            }
        }
    }


    /**
     * 视频广告领取
     */
    private void checkAdTask() {
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            String token = Function.getMd5(userProfile.getVariables().getMember_uid()+browseListData.get(realPosition).getAid());
            Map<String, String> map = new HashMap<>();
            map.put("aid", browseListData.get(realPosition).getAid());
            map.put("money", browseListData.get(realPosition).getPrice());
            map.put("token",token);
            NetUtils.post("https://www.browse-api.example/plugin.php?id=yz_browse:index&ac=check", map, new NetUtils.onDisposeListener() {
                @Override public void onBefore(String url) {}

                @Override
                public void onFailure(int status) {
                    NetError.showError(mContext, status);
                }

                @Override
                public void onSuccess(String json) {
                    AppResult appResult = JSON.parseObject(json, AppResult.class);
                    if (appResult.getCode().equals("success")) {
                        Function.toast(mContext, appResult.getMsg());
                        int num = Integer.valueOf(browseListData.get(realPosition).getNum()) - 1;
                        browseListData.get(realPosition).setAlready("1");
                        browseListData.get(realPosition).setNum(String.valueOf(num));
                        browseAdapter.updateAdapter(browseListData);
                    } else {
                        NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                    }
                }
            });
        } else {
            Log.d("tag","checkAdTask: not login!");
        }
    }
}
