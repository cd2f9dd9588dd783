/*
 * Shows the paged list of recommended shops with pull-to-refresh and load-more. Both gestures and
 * the first load go through getShopData, which posts the current page number and passes the parsed
 * result, or null on failure, to setAdapter. setAdapter replaces the list on page 1 or appends on
 * later pages, stops the matching progress indicator and updates the empty view. Tapping a row
 * opens UserShopActivity with that user's uid.
 */
package com.telsalia.fish.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserInfoData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关注商家列表
 */
public class ShopListFragment extends Fragment {
    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView shopList;
    private ShopListAdapter shopListAdapter;
    /**
     * Once non-null, this is the same list object the adapter holds, so addAll here changes the
     * adapter's rows before updateAdapter redraws them.
     */
    private List<UserInfoData> shopData;

    /**
     * Page number sent to the server, starting at 1; refresh and reloadShopData reset it to 1, and
     * load-more raises it, then lowers it again when the later page brings nothing.
     */
    private int page = 1;
    private int realPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host activity is kept as the context for requests, error messages and the row click.
        mContext = getActivity();
        View inflate = View.inflate(getActivity(), R.layout.fragment_shop_list, null);
        shopList = inflate.findViewById(R.id.shopList);
        swipeRefresh = inflate.findViewById(R.id.swipeRefresh);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //点击商家查看详情
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                Intent intent = new Intent(mContext, UserShopActivity.class);
                // Reads from shopData, so the position must match the list last handed to the
                // adapter.
                intent.putExtra("touid", shopData.get(realPosition).getUid());
                mContext.startActivity(intent);
            }
        });

        //绑定刷新监听器
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getShopData();
            }

            @Override
            public void onLoadMore() {
                page++;
                getShopData();
            }
        });

        //数据初始化
        getShopData();
    }

    /**
     * Called from the activity after a recommendation succeeds: reloads from page 1.
     */
    public void reloadShopData() {
        page = 1;
        getShopData();
    }

    public void getShopData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post("https://www.fishapp.example/plugin.php?id=yz_user:user&ac=shop", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
                setAdapter(null);
            }

            @Override
            public void onSuccess(String response) {
                // A null parse result reaches setAdapter as null and is handled like a failure,
                // keeping the current rows.
                List<UserInfoData> parseArray = JSON.parseArray(response, UserInfoData.class);
                setAdapter(parseArray);
            }
        });
    }

    private void setAdapter(List<UserInfoData> data) {
        // Only the first result creates the adapter; shopData stays null if that result is null,
        // and neither progress indicator is touched in this branch.
        if (shopListAdapter == null) {
            shopData = data;
            shopListAdapter = new ShopListAdapter(mContext, shopData);
            shopList.setAdapter(shopListAdapter);
        } else {
            if (shopList.getAdapter() == null) {
                shopList.setAdapter(shopListAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // the adapter keeps its old list on null, so keep ours in step
                if (data != null) {
                    shopData = data;
                    shopListAdapter.updateAdapter(data);
                }
            } else {
                swipeRefresh.setLoading(false);
                // For example, if page 2 comes back empty or fails, the list is marked as ended
                // and page drops back to 1, so the next load-more asks for page 2 again.
                if (data != null && data.size() > 0) {
                    // shopData is still null here when the very first response was null, so the
                    // new page becomes the whole list.
                    if (shopData == null) {
                        shopData = data;
                    } else {
                        shopData.addAll(data);
                    }
                    shopListAdapter.updateAdapter(shopData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // Runs after every branch, showing the empty view whenever no rows are held.
        swipeRefresh.setEmpty(shopData == null || shopData.size() == 0);
    }
}
