/*
 * Shows a paged list of share tasks fetched from the server, filtered by the "mode" extra, which
 * defaults to "all" and is "mine" when opened from the title's more button. A pull-to-refresh sets
 * page back to 1 and replaces shareListData, while load-more moves to the next page and appends to
 * it. In both cases setAdapter then pushes the list to the adapter. Tapping a row opens an edit
 * screen in "mine" mode and a video screen otherwise. An OK result for request code 1 reloads page
 * 1.
 */
package com.telsalia.fish.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowsePostActivity;
import com.telsalia.fish.activity.splash.ShortVideoActivity;
import com.telsalia.fish.adapter.ShareTaskAdapter;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.ShareTaskData;
import com.telsalia.fish.view.IconFontView;
import com.telsalia.fish.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareTaskActivity extends AppCompatActivity implements View.OnClickListener {
    private ShareTaskAdapter shareAdapter;
    /**
     * Null until the first successful response, then replaced on refresh and appended to on
     * load-more, so every row index refers to this list.
     */
    private List<ShareTaskData.ListBean> shareListData;
    private MyListView shareList;
    /**
     * 1-based page number sent with each request, kept in step with what is loaded: raised before
     * a load-more and lowered again if that load fails.
     */
    private int page = 1;

    /**
     * List index of the last tapped row, stored so onActivityResult can update that same row after
     * the opened screen returns.
     */
    private int realPosition;
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_task);

        IconFontView goBack = findViewById(R.id.goBack);

        TextView sharePost = findViewById(R.id.sharePost);
        TextView titleMore = findViewById(R.id.titleMore);
        goBack.setOnClickListener(this);
        sharePost.setOnClickListener(this);
        titleMore.setOnClickListener(this);

        // Without the extra the screen lists in "all" mode, which also selects the video-screen
        // branch on item click.
        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            mode = "all";
        }

        shareList = findViewById(R.id.shareList);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has a header at adapter position 0, so tapping position 3 reads list
                // index 2.
                realPosition = position - 1; //因为有了head

                if (mode != null && mode.equals("mine")) {
                    // The whole row goes to the edit screen serialized as JSON, and request code 1
                    // makes an OK result reload the list.
                    String shareJson = JSON.toJSONString(shareListData.get(realPosition));
                    Intent intent = new Intent(ShareTaskActivity.this, BrowsePostActivity.class);
                    intent.putExtra("mode", "share");
                    intent.putExtra("action", "edit");
                    intent.putExtra("shareJson", shareJson);
                    startActivityForResult(intent, 1);
                } else {
                    // Any mode other than "mine" only passes the row's aid to the video screen and
                    // expects no result.
                    Intent intent = new Intent(ShareTaskActivity.this, ShortVideoActivity.class);
                    intent.putExtra("aid", shareListData.get(realPosition).getAid());
                    startActivity(intent);
                }
            }
        });
        shareList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh always restarts from the first page, so getData(false) replaces rather
                // than appends.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // The page is advanced before the request so it asks for the next page; onFailure
                // undoes this.
                page++;
                getData(true);
            }
        });

        getData(false);
    }

    /**
     * Posts the current mode and page; isLoad decides whether the parsed rows are appended to or
     * replace shareListData, and which list indicator is closed afterwards.
     */
    private void getData(boolean isLoad) {
        Map<String, String> map = new HashMap<>();
        map.put("mode", mode);
        map.put("page", String.valueOf(page));
        NetUtils.post("NetUrl.TASK_REPORT_LIST", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String result) {
                if (isLoad) {
                    // Appending relies on an earlier non-load call having already set
                    // shareListData.
                    shareListData.addAll(JSON.parseArray(result, ShareTaskData.ListBean.class));
                } else {
                    shareListData = JSON.parseArray(result, ShareTaskData.ListBean.class);
                }
                setAdapter(isLoad);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShareTaskActivity.this, code);
                if (isLoad) {
                    // Rolls the page back so the next load-more asks for the same page again: a
                    // failed load of page 3 leaves page at 2, and the retry requests 3.
                    page--;
                    shareList.setLoadComplete();
                } else {
                    shareList.setRefreshComplete();
                }
            }
        });
    }

    /**
     * The first call builds the adapter and empty view; later calls hand the new list to the
     * existing adapter and close the refresh or load indicator that isLoad names.
     */
    private void setAdapter(boolean isLoad) {
        if (shareAdapter == null) {
            View emptyView = View.inflate(ShareTaskActivity.this, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) shareList.getParent()).addView(emptyView);
            shareList.setEmptyView(emptyView);
            shareAdapter = new ShareTaskAdapter(ShareTaskActivity.this, shareListData);
            shareList.setAdapter(shareAdapter);
        } else {
            shareAdapter.updateAdapter(shareListData);
            if (isLoad) {
                shareList.setLoadComplete();
            } else {
                shareList.setRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.sharePost:
                // Opens the post screen with request code 1, so an OK result reloads page 1.
                Intent intent = new Intent(this, BrowsePostActivity.class);
                intent.putExtra("mode", "share");
                startActivityForResult(intent, 1);
                break;
            case R.id.titleMore:
                // Starts a second instance of this screen listing only the user's own tasks.
                Intent mineIntent = new Intent(this, ShareTaskActivity.class);
                mineIntent.putExtra("mode", "mine");
                startActivity(mineIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adjusts the row at realPosition in place: num and share are stored as strings, so they
        // are parsed, changed by one and written back, e.g. num "5", share "2" become "4" and "3".
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("result") != null) {
                if (shareListData != null) {
                    int times = Integer.valueOf(shareListData.get(realPosition).getNum()) - 1;
                    int accept = Integer.valueOf(shareListData.get(realPosition).getShare()) + 1;
                    shareListData.get(realPosition).setNum(String.valueOf(times));
                    shareListData.get(realPosition).setShare(String.valueOf(accept));
                    shareAdapter.updateAdapter(shareListData);
                }
            }
        }
        Log.d("tag", "onActivityResult: 1");
        // Both the post and edit screens use request code 1, so either one returning OK reloads
        // from the first page.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("tag", "onActivityResult: 2");
            page = 1;
            getData(false);
        }
    }
}
