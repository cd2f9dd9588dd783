/*
 * Shows a paged ban list and, for an admin profile, a search of bans by user ID. Both requests
 * feed crimeListData. cid decides whether a response replaces the list (cid is 0) or is appended
 * to it (cid above 0), and byUid records which source the list came from. setAdapter builds the
 * header, empty view and adapter on its first call; later calls only push the list to the adapter
 * and end the pull or load gesture. Separately, getCrimeStatus checks the ban state of a uid from
 * the launching Intent and shows a blocking dialog unless that state is normal.
 */
package com.telsalia.fish.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.CrimeEntity;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑户名单
 * <p>
 * 查询指定用户封禁原因、封禁时间、解封时间、操作人员等信息
 *
 */
public class DarkRoomActivity extends AppCompatActivity {

    private MyListView crimeList;
    private EditText searchText;
    private DarkRoomAdapter darkRoomAdapter;
    private DarkRoomData darkRoomData;
    private List<CrimeEntity> crimeListData;

    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * cid is the paging cursor. In list mode it is the last loaded entry's cid plus one; in search
     * mode it is a zero-based page index. A value of 0 means the first page and makes responses
     * replace the list.
     */
    private int cid = 0;
    /**
     * Set to 1 after a search by user ID, so that refreshes and loads keep using getDataByUid. It
     * is 0 for the plain list.
     */
    private int byUid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_room);

        Function.setStatusBarColor(this, "FULLSCREEN"); // 透明

        // 标题
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("黑户名单");

        // 列表框
        crimeList = (MyListView) findViewById(R.id.crimeList);
        crimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent userShop = new Intent(DarkRoomActivity.this, UserShopActivity.class);
                // position also counts rows placed ahead of the data, one of them the search
                // header added in setAdapter, so two is subtracted to index crimeListData.
                userShop.putExtra("touid", crimeListData.get(position - 2).getUid());
                startActivity(userShop);
            }
        });

        // 下拉刷新
        crimeList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // 下拉刷新（读取第一页）
                cid = 0;
                // With cid back at 0, the response replaces the list. The ban status is rechecked
                // only in list mode.
                if (byUid == 1) {
                    getDataByUid();
                } else {
                    getDataList();
                    getCrimeStatus();
                }
            }

            @Override
            public void setLoading() {
                // 上滑刷新（重置cid, 读取下一页）
                if (crimeListData != null && byUid == 0) {
                    // For example, if the last loaded entry has cid "57", cid becomes 57 and then
                    // 58 is requested. In search mode cid just increments, so the second page
                    // request sends page=2.
                    int lastCrimeId = crimeListData.size() - 1;
                    cid = Integer.valueOf(crimeListData.get(lastCrimeId).getCid());
                }
                cid++;
                if (byUid == 1) {
                    getDataByUid();
                } else {
                    getDataList();
                }
            }
        });
        crimeList.setHeaderColor("#f6f7fb");
        crimeList.setFooterColor("#00ffffff");

        // 读取列表及封号状态
        getDataList();
        getCrimeStatus();

    }

    /**
     * 按用户ID查询黑户记录
     */
    private void getDataByUid() {
        Map<String, String> params = new HashMap<>();
        // The server counts pages from one, so a cid of 0 asks for page 1.
        params.put("page", String.valueOf(cid + 1));
        params.put("mode", "list");

        // This reads searchText, which exists only after setAdapter's first pass has inflated the
        // header that holds it.
        final String url = "https://www.app-host.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=" + searchText.getText().toString();
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(DarkRoomActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                List<CrimeEntity> crimelist = JSON.parseArray(result, CrimeEntity.class);
                // Appending works because crimeListData is the same list object the adapter holds,
                // so the new rows show once setAdapter calls updateAdapter.
                if (cid > 0) {
                    crimeListData.addAll(crimelist);
                } else {
                    crimeListData = crimelist;
                }
                setAdapter();
            }

            @Override
            public void onBefore(String url) {

            }
        });

    }

    /**
     * 黑户名单
     */
    private void getDataList() {
        final String url = "https://www.app-host.example/api/mobile/index.php?version=5&module=forummisc&action=showdarkroom&cid=" + cid;

        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(DarkRoomActivity.this, code);
                // Resetting cid before setAdapter makes it end the gesture with setRefreshComplete
                // rather than setLoadComplete.
                if (cid > 0) cid = 0; // 重置页码
                setAdapter();
            }

            @Override
            public void onSuccess(String result) {
                darkRoomData = JSON.parseObject(result, DarkRoomData.class);

                if (cid > 0) {
                    crimeListData.addAll(darkRoomData.getVariables().getCrimelist());
                } else {
                    crimeListData = darkRoomData.getVariables().getCrimelist();
                }
                setAdapter();

            }

            @Override
            public void onBefore(String url) {

            }
        });

    }

    /**
     * 载入数据
     */
    private void setAdapter() {

        // The first call builds the list decoration and the adapter but does not end a refresh or
        // load. Every later call updates the adapter and ends the gesture that cid points to.
        if (darkRoomAdapter == null) {

            // 空页面
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            // The empty view is added to the list's parent, so setEmptyView can show it in place
            // of the list when the adapter has no rows.
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) crimeList.getParent()).addView(emptyView);
            crimeList.setEmptyView(emptyView);

            // 头部（查询功能）
            View header = View.inflate(this, R.layout.list_header_dark_room, null);
            searchText = (EditText) header.findViewById(R.id.searchText);

            LinearLayout searchBox = (LinearLayout) header.findViewById(R.id.searchBox);
            UserProfileData profile = ((MyApplication) getApplication()).getUserProfile();
            // Only a profile whose group id is "1" sees the search box; all other profiles see
            // just the list.
            if (profile != null && profile.getVariables().getGroupid().equals("1")) {
                searchBox.setVisibility(View.VISIBLE);
                TextView searchBtn = (TextView) header.findViewById(R.id.searchBtn);
                searchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search switches to uid mode and goes back to the first page. If the
                        // field is empty, an error is shown on the input and no request is sent.
                        byUid = 1;
                        cid = 0;
                        searchText.setError(null);
                        if (TextUtils.isEmpty(searchText.getText().toString())) {
                            searchText.setError("请输入用户ID");
                            return;
                        }
                        getDataByUid(); // 按 uid 查询
                    }
                });
            } else {
                searchBox.setVisibility(View.GONE);
            }

            // The header is added before setAdapter and marked as not selectable.
            crimeList.addHeaderView(header, null, false);
            darkRoomAdapter = new DarkRoomAdapter(this, crimeListData, byUid);
            crimeList.setAdapter(darkRoomAdapter);

        } else {

            darkRoomAdapter.updateAdapter(crimeListData, byUid);

            // 加载完成
            if (cid > 0) {
                crimeList.setLoadComplete();
            } else {
                crimeList.setRefreshComplete();
            }
        }

    }

    /**
     * 获取封禁状态
     * <p>
     * messageval 为 normal 时不提示，否则弹出封禁信息
     */
    private void getCrimeStatus() {
        // The uid comes from the launching Intent, and a null value or "0" skips the check.
        final String uid = getIntent().getStringExtra("uid");
        if (uid == null || uid.equals("0")) return;

        final String url = "https://www.app-host.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=" + uid;
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(DarkRoomActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                final MessageEntity message = JSON.parseObject(result, MessageEntity.class);
                // A null parse or a messageval of "normal" shows nothing; any other value opens
                // the warning.
                if (message == null || message.getMessageval().equals("normal")) {
                    return;
                }
                showConfirmDialog(uid, message);
            }

            @Override
            public void onBefore(String url) {

            }
        });

    }

    private void showConfirmDialog(String uid, final MessageEntity message) {

        // The dialog and its view are built once and then reused. The click handler and text are
        // set on every call because the message may differ.
        if (confirmDialog == null) {
            // 初始化对话框UI
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView dialogTitle = (TextView) confirmView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("警告提示");
            TextView negative = (TextView) confirmView.findViewById(R.id.negativeButton);
            negative.setVisibility(View.GONE);

            // 设置对话框
            confirmDialog = new AlertDialog.Builder(DarkRoomActivity.this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView positive = (TextView) confirmView.findViewById(R.id.positiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                if (!message.getMessageval().equals("lock")) {
                    JSON.parseArray(message.getMessageval(), String.class);
                }

            }
        });
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        dialogContent.setTextColor(Color.parseColor("#666666"));
        // The server's message text is rendered as HTML.
        dialogContent.setText(Html.fromHtml(message.getMessagestr()));

        Dialog.dialogShowStyle(this, confirmDialog);
    }

    /**
     * Opens ChatActivity with words passed under the "crime" extra; phone is not passed on.
     */
    private void toChatActivity(String phone, String words) {
        Intent chatIntent = new Intent(this, ChatActivity.class);
        chatIntent.putExtra("crime", words);
        startActivity(chatIntent);
    }


}
