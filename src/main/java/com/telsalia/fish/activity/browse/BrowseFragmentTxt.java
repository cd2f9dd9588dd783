/*
 * Shows a paged list whose request mode comes from the "title" argument given to newInstance.
 * getData posts the page, mode and user id, and setAdapter merges the result into listData. Page 1
 * replaces the list, later pages append to it, and an empty later page rolls the page number back.
 * A row click remembers its index in realPosition and then, depending on mode, tid, pic and
 * already, opens an editor, a web view, an image post or a task screen. onActivityResult uses that
 * same index to lower the row's count, mark it viewed, or delete it through browseDelete, and it
 * reloads page 1 after a request-code-1 result.
 */
package com.telsalia.fish.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFragmentTxt extends Fragment {

    private Context mContext;

    private BrowseAdapterTxt browseAdapter;
    private ListView browseList;
    /**
     * Shared by setAdapter, the click handler, browseDelete and onActivityResult. It stays null
     * until a response arrives, and after a failed first load it is still null.
     */
    private List<BrowseData.DataBean> listData;

    /**
     * Taken from the "title" argument and sent as the request mode. It is null when no arguments
     * were set. The value "mine" turns row clicks into edit actions.
     */
    private String mode;
    /**
     * One-based number of the page last requested. Load-more raises it before the request, and
     * setAdapter lowers it again when that page comes back empty.
     */
    private int page = 1;
    /**
     * Index of the last clicked row. onActivityResult and browseDelete read it later, so it only
     * points at the right item if listData has not been reordered or replaced in between.
     */
    private int realPosition;

    private SwipeRefreshView swipeRefresh;

    /**
     * The mode travels in the arguments bundle, which the fragment keeps when it is recreated,
     * instead of in a field.
     */
    public static BrowseFragmentTxt newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        BrowseFragmentTxt browseFragment = new BrowseFragmentTxt();
        browseFragment.setArguments(bundle);
        return browseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        View view = View.inflate(mContext, R.layout.fragment_browse_txt, null);
        browseList = (ListView) view.findViewById(R.id.browseList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 列表点击
        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // No header views are added to the list, so the click position is used directly as
                // the index into listData.
                realPosition = position;
                // In "mine" mode the row's data is serialized to JSON and opened for editing with
                // request code 1. A RESULT_OK from that screen then reloads page 1.
                if (mode != null && mode.equals("mine")) {
                    String json = JSON.toJSONString(listData.get(realPosition));
                    Intent intent = new Intent(mContext, BrowsePostActivity.class);
                    intent.putExtra("mode", "browse");
                    intent.putExtra("action", "edit");
                    intent.putExtra("browseJson", json);
                    startActivityForResult(intent, 1);
                }else {
                    // A tid of "0" leads to the web browser when pic is empty, or to
                    // BrowseViewActivity when pic is set. Any other tid opens TaskViewActivity.
                    // All three use request code 0, so their results come back to the count and
                    // delete handling.
                    if (listData.get(realPosition).getTid().equals("0")) {
                        if (listData.get(realPosition).getPic().isEmpty()) {
                            Intent intent = new Intent(mContext, WebBrowserActivity.class);
                            // An unviewed item ("0") opens in BrowseView mode with its aid and
                            // price. Any other value opens a plain browser with a fixed title and
                            // no aid.
                            if (listData.get(realPosition).getAlready().equals("0")) {
                                intent.putExtra("browserType", "BrowseView");
                                intent.putExtra("aid", listData.get(realPosition).getAid());
                                intent.putExtra("price", listData.get(realPosition).getPrice());
                            } else {
                                intent.putExtra("browserType", "default");
                                intent.putExtra("browserTitle", "已经浏览");
                            }
                            intent.putExtra("browserAddress", listData.get(realPosition).getUrl());
                            startActivityForResult(intent, 0);
                        } else {    // 图文帖子
                            String json = JSON.toJSONString(listData.get(realPosition));
                            Intent intent = new Intent(mContext, BrowseViewActivity.class);
                            intent.putExtra("json", json);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", listData.get(realPosition).getTid());
                        // The aid is passed only for items not yet viewed.
                        if (listData.get(realPosition).getAlready().equals("0"))
                            intent.putExtra("aid", listData.get(realPosition).getAid());
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
        // 滚动加载
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Example: with page at 3, load-more requests page 4. If that page is empty,
                // setAdapter sets page back to 3, so the next load-more asks for page 4 again.
                page++;
                getData();
            }
        });

        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("mode",mode);
        UserProfileData userProfile = Function.getUserProfile(mContext);
        // The uid is sent only when a stored profile exists, so logged-out users fetch without it.
        if (userProfile != null)
            map.put("uid",userProfile.getVariables().getMember_uid());
        NetUtils.post("https://www.browse-api.example/plugin.php?id=yz_browse:index&ac=list", map, new NetUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }

            @Override
            public void onFailure(int status) {
                // Passing null still runs setAdapter, which stops the refresh or loading indicator
                // and updates the empty state while keeping the current rows.
                setAdapter(null);
                NetError.showError(mContext, status);
            }

            @Override
            public void onSuccess(String json) {
                BrowseData browseData = JSON.parseObject(json, BrowseData.class);
                // Only code 200 counts as success. Any other code is handled like a failure and
                // shows the server's message.
                if (browseData.getCode() == 200) {
                    setAdapter(browseData.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(mContext, browseData.getCode(), browseData.getMsg());
                }
            }
        });
    }

    /**
     * On the first call, the adapter is built around whatever arrived, even null, and the
     * indicators are left untouched. On later calls, page 1 replaces the list unless the data is
     * null. A later page with rows appends them, while an empty or null later page marks the end
     * and lowers page.
     */
    private void setAdapter(List<BrowseData.DataBean> data) {
        if (browseAdapter == null) {
            listData = data;
            browseAdapter = new BrowseAdapterTxt(mContext, listData, mode);
            browseList.setAdapter(browseAdapter);
        } else {
            // Re-attaches the existing adapter if the list view currently has none.
            if (browseList.getAdapter() == null)
                browseList.setAdapter(browseAdapter);
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                // A null page-1 result keeps the rows already shown instead of clearing them.
                if (data != null) {
                    listData = data;
                    browseAdapter.updateAdapter(listData);
                }
            } else {
                swipeRefresh.setLoading(false);
                if (data != null && data.size() > 0) {
                    // If the first load left listData null, the new page becomes the list.
                    // Otherwise its rows are appended in place.
                    if (listData == null) listData = data; else listData.addAll(data);
                    browseAdapter.updateAdapter(listData);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // Runs on every branch, so the empty state always matches listData after a response,
        // including when listData is null.
        swipeRefresh.setEmpty(listData == null || listData.size() == 0);
    }


    /**
     * 删除数据项
     */
    private void browseDelete() {
        if (listData != null) {
            UserProfileData userProfile = Function.getUserProfile(mContext);
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                // The token is an MD5 hash of the uid, a fixed key and the row's aid concatenated
                // in that order. The delete request is only sent for a stored profile whose uid is
                // not "0".
                String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "YOUR_API_KEY" + listData.get(realPosition).getAid());
                Map<String, String> map = new HashMap<>();
                map.put("uid", userProfile.getVariables().getMember_uid());
                map.put("aid", listData.get(realPosition).getAid());
                map.put("token", token);
                NetUtils.get("https://www.browse-api.example/plugin.php?id=yz_browse:index&ac=delete", map, new NetUtils.onDisposeListener() {
                    @Override public void onBefore(String url) {}

                    @Override
                    public void onFailure(int status) {
                        NetError.showError(mContext, status);
                    }

                    @Override
                    public void onSuccess(String json) {
                        AppResult appResult = JSON.parseObject(json, AppResult.class);
                        // Only the code "success" removes the row locally. Any other response is
                        // ignored without a message.
                        if (appResult.getCode().equals("success")) {
                            Toast.makeText(mContext, appResult.getMsg(), Toast.LENGTH_SHORT).show();
                            // Removes the row by index at realPosition, so that index must still
                            // match the row deleted on the server.
                            listData.remove(realPosition);
                            browseAdapter.updateAdapter(listData);
                        }
                    }
                });
            }
        }
    }


    /**
     * 浏览榜单帖子发布Action
     */
    public void postBrowseAction() {
        Intent intent = new Intent(mContext, BrowsePostActivity.class);
        intent.putExtra("mode", "browse");
        // Request code 1 means that a RESULT_OK from the post screen reloads page 1.
        startActivityForResult(intent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the view and task screens opened by a row click.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) { // 处理Intent返回的数据，数据列表中减少或删除当前item
                if (data != null) {
                    // A non-null "result" extra marks the clicked row as viewed and lowers its
                    // count by one, for example from "5" to "4". The count is parsed from its
                    // string form.
                    if (data.getStringExtra("result") != null && listData != null) {
                        Log.d("tips", "BrowseFragmentTxt: num-1");
                        int num = Integer.parseInt(listData.get(realPosition).getNum()) - 1;
                        listData.get(realPosition).setNum(String.valueOf(num));
                        listData.get(realPosition).setAlready("1");
                        browseAdapter.updateAdapter(listData);
                    }
                    String status = data.getStringExtra("status");
                    // A "status" of "0" deletes the same clicked row on the server through
                    // browseDelete.
                    if (status != null && status.equals("0")) {
                        Log.d("tips", "BrowseFragmentTxt: delete");
                        browseDelete();
                    }
                }
            }
        }
        Log.d("tips", "BrowseFragmentTxt: 1");
        // Reloads from page 1 so that a newly posted or edited item shows up and replaces the
        // current rows.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("tips", "BrowseFragmentTxt: 2");
                page = 1;
                getData();
            }
        }
    }
}
