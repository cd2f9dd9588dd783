/*
 * Shows a paged list of credit records fetched by POST for a given mode and optional uid, with
 * pull-to-refresh and load-more. newInstance stores mode and uid in the arguments, onCreateView
 * reads them back, and onViewCreated wires the list and swipe listeners before the first getData
 * call. Each request uses the shared page counter, and setAdapter uses that counter to decide
 * whether the response replaces or extends creditData, the list the adapter displays. Tapping
 * certain rows opens AdminWordActivity, but only for users whose group id is "1".
 */
package com.telsalia.fish.activity.account;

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
import com.telsalia.fish.activity.admin.AdminWordActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditFragment extends Fragment {

    private Context mContext;
    private String uid;
    private String mode;
    private ListView creditList;
    private SwipeRefreshView swipeRefresh;

    /**
     * 1-based page sent with each request. Refresh resets it to 1 and load-more increments it
     * before the request. setAdapter decrements it again when a later page comes back empty.
     */
    private int page = 1;
    private CreditAdapter creditAdapter;
    /**
     * Current rows shown by creditAdapter; replaced on page 1 and appended to on later pages.
     */
    private List<CreditData> creditData;
    private int realPosition;

    /**
     * 创建fragment方法，接收参数
     */
    public static CreditFragment newInstance(String mode, String uid) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("uid", uid);
        CreditFragment fragment = new CreditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取context
        mContext = getActivity();

        // 接收值
        Bundle args = getArguments();
        // The arguments are set by newInstance. Without them mode and uid stay null, which also
        // disables the row click handling below.
        if (args != null) {
            mode = args.getString("mode");
            uid = args.getString("uid");
        }

        View mView = View.inflate(mContext, R.layout.fragment_credit, null);

        creditList = mView.findViewById(R.id.creditList);
        swipeRefresh = mView.findViewById(R.id.swipeRefresh);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                realPosition = position;

                // The row action needs a non-null mode, a stored profile with group id "1", and a
                // row titled as a reward task or reward withdrawal; any other tap does nothing.
                if (mode != null) {
                    UserProfileData userInfo = Function.getUserProfile(mContext);

                    if (userInfo != null && userInfo.getVariables().getGroupid().equals("1")) {
                        if (creditData.get(realPosition).getTitle().equals("悬赏任务")
                                || creditData.get(realPosition).getTitle().equals("悬赏提现")) {
                            Intent intent = new Intent(mContext, AdminWordActivity.class);
                            intent.putExtra("preID", creditData.get(realPosition).getUnionid());
                            intent.putExtra("riskUser", uid);
                            intent.putExtra("type","search");
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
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

    /**
     * fragment传值前台获取数据方法
     */
    private void getData(){
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("mode", mode);

        if (uid != null) {
            param.put("uid", uid);
        }

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=credit", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}
            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);

                // A failure is passed on as a null list, so during a load-more it is handled like
                // an empty page: loading stops, the end marker is set and page steps back.
                setAdapter(null);
            }
            @Override
            public void onSuccess(String response) {
                List<CreditData> creditData = JSON.parseArray(response, CreditData.class);

                setAdapter(creditData);
            }
        });
    }

    private void setAdapter(List<CreditData> creditDate) {
        // The first response only builds the adapter, whatever it holds, and does not touch the
        // refresh or loading indicators.
        if (creditAdapter == null) {
            creditData = creditDate;

            creditAdapter = new CreditAdapter(mContext, creditData);
            creditList.setAdapter(creditAdapter);
        }
        else {
            if (creditList.getAdapter() == null) {
                creditList.setAdapter(creditAdapter);
            }

            if (page == 1) {
                swipeRefresh.setRefreshing(false);

                if (creditDate != null) {
                    creditData = creditDate;
                    creditAdapter.updateAdapter(creditData);
                }
            } else {
                swipeRefresh.setLoading(false);

                // Example: if page 3 returns an empty or null list, the load end is set and page
                // returns to 2, so the next load-more asks for page 3 again.
                if (creditDate != null && creditDate.size() > 0) {
                    if (creditData == null) {
                        creditData = creditDate;
                    } else {
                        creditData.addAll(creditDate);
                    }
                    creditAdapter.updateAdapter(creditData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // Runs after every response, so the empty view follows the merged list, not just the
        // latest page.
        swipeRefresh.setEmpty(creditData == null || creditData.size() == 0);
    }
}
