/*
 * Shows one paged list of CreditData records fetched for the mode and uid given through
 * newInstance. onViewCreated wires item clicks and the refresh/load-more view, then sends the
 * first request; getData posts the current page, and both of its callbacks end in setAdapter. The
 * page field is shared state: the listeners set it before calling getData, and setAdapter reads it
 * to choose between replacing and appending, then lowers it again when a later page brings no
 * rows.
 */
package com.telsalia.fish.activity.food;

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
import com.telsalia.fish.activity.account.CreditAdapter;
import com.telsalia.fish.activity.account.CreditData;
import com.telsalia.fish.activity.admin.AdminWordActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFoodFragment extends Fragment {

    private Context mContext;

    private ListView creditList;
    private CreditAdapter creditAdapter;
    private List<CreditData> creditData;

    private SwipeRefreshView swipeRefresh;

    private int page = 1;
    private int realPosition;
    private String mode, uid;

    /**
     * Mode and uid go into the argument Bundle rather than fields, so the values survive the
     * system recreating the fragment; onCreateView reads them back.
     */
    public static OrderFoodFragment newInstance(String mode, String uid) {
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("uid", uid);
        OrderFoodFragment fragment = new OrderFoodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        // Without arguments, mode and uid stay null: item clicks then do nothing and the request
        // leaves out uid.
        if (bundle != null) {
            mode = bundle.getString("mode");
            uid = bundle.getString("uid");
        }


        View view = View.inflate(mContext, R.layout.fragment_credit, null);

        creditList = view.findViewById(R.id.creditList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        creditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            realPosition = i;
                // only admins open the related review record
                if (mode != null) {
                    UserProfileData pd = Function.getUserProfile(mContext);
                    // Stops unless a profile is stored and its group id is exactly "1".
                    if (pd == null || !pd.getVariables().getGroupid().equals("1")) { return; }

                    if (creditData.get(realPosition).getTitle().equals("悬赏任务") ||
                            creditData.get(realPosition).getTitle().equals("悬赏提现")) {
                        Intent intent = new Intent(mContext, AdminWordActivity.class);
                        if (creditData.get(realPosition).getContext() != null &&
                                !creditData.get(realPosition).getContext().isEmpty()) {
                            // For a context "A:B审核C", the split at ":" gives first[1] = "B审核C";
                            // with the title "悬赏任务" that splits at "审核" into "B" and "C", so preID
                            // becomes "B", while the other title splits at the full-width comma
                            // instead. Java drops trailing empty pieces, so "A:B审核" yields one
                            // piece and no preID.
                            String[] first = creditData.get(realPosition).getContext().split(":");
                            if (first.length > 1) {
                                String[] last;
                                if (creditData.get(realPosition).getTitle().equals("悬赏任务"))
                                    last = first[1].split("审核");
                                else
                                    last = first[1].split("，");
                                if (last.length > 1)
                                    intent.putExtra("preID", last[0]);
                            }
                        }
                        // The activity starts even when no preID was extracted, receiving only the
                        // uid and the search type.
                        intent.putExtra("riskUser", uid);
                        intent.putExtra("type", "search");
                        startActivity(intent);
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
                page += 1;
                getData();
            }
        });

        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("mode", mode);
        if (uid != null)
            params.put("uid", uid);

        String httpUrl = "https://www.fishapp.example/plugin.php?id=yz_bank:index&ac=credit";

        NetUtils.post(httpUrl, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) { }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
                // A failure is passed on as null, which setAdapter treats as no new rows: page 1
                // keeps the current list, and a later page counts as the end of data.
                setAdapter(null);
            }

            @Override
            public void onSuccess(String response) {
                setAdapter(JSON.parseArray(response, CreditData.class));
            }
        });
    }

    private void setAdapter(List<CreditData> datas) {
        if(creditAdapter == null) {
            creditData = datas;
            creditAdapter = new CreditAdapter(mContext, creditData);
            creditList.setAdapter(creditAdapter);
        }
        else {
            // creditAdapter outlives any one ListView, so a newly inflated list gets it attached
            // again here.
            if (creditList.getAdapter() == null) {
                creditList.setAdapter(creditAdapter);
            }
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (datas != null) {
                    creditData = datas;
                    creditAdapter.updateAdapter(datas);
                }
            } else {
                swipeRefresh.setLoading(false);
                if (datas != null && datas.size() > 0) {
                    // Later pages are appended to the kept list, and the whole list goes to the
                    // adapter, so earlier pages stay visible.
                    if (creditData == null) creditData = datas; else creditData.addAll(datas);
                    creditAdapter.updateAdapter(creditData);
                } else {
                    swipeRefresh.setLoadEnd();
                    // Example: with page 2 loaded, load-more raises page to 3, the server returns
                    // nothing, page drops back to 2, and the next load-more asks for 3 again.
                    page--;
                }
            }
        }
        // The empty state is judged from the kept list, not the latest response, so an empty later
        // page does not blank a filled list.
        swipeRefresh.setEmpty(creditData == null || creditData.size() == 0);
    }
}
