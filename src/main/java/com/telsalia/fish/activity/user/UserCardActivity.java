/*
 * Shows a paged list of activation codes fetched from the server, either the user's own codes or
 * the public hall, depending on the "mode" intent extra. onCreate sets up the toolbar and the
 * swipe listener, then starts the first fetch. getCardData posts the current page and mode.
 * setAdapter then either replaces or appends the result. The page number, cardData and cardAdapter
 * are shared by these steps, and cardData is the same list object the adapter displays.
 */
package com.telsalia.fish.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCardActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView cardList;
    private UserCardAdapter cardAdapter;

    private List<UserCardData> cardData;
    private String mode;
    /**
     * Pages start at 1. A refresh resets the page to 1, load-more increments it, and setAdapter
     * rolls it back when a later page comes back empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        // Only "mine" selects the personal view. Any other value, including a missing extra
        // (null), gives the hall view with the rules menu.
        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("mine")) {
            toolbar.setTitle("我的激活码");
        } else {
            toolbar.setTitle("激活码大厅", Gravity.START);
            toolbar.setMenuText("活动说明");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    // The rules page opens only when cached common data exists; otherwise the menu
                    // tap does nothing.
                    CommonData commonData = Function.getCommonData(UserCardActivity.this);
                    if (commonData != null) {
                        Intent intent = new Intent(UserCardActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "活动说明");
                        intent.putExtra("browserAddress", commonData.getRuleUrl().getRuleCard());
                        startActivity(intent);
                    }
                }
            });
        }

        cardList = findViewById(R.id.cardList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes setAdapter replace the list rather than append to it.
                page = 1;
                getCardData();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request because getCardData reads it to build
                // the "page" parameter.
                page = page + 1;
                getCardData();
            }
        });

        // On the first load cardAdapter is still null, so setAdapter creates and attaches the
        // adapter.
        getCardData();
    }

    public void getCardData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        if (mode != null && mode.equals("mine")) {
            map.put("mode", "mine");
        } else {
            map.put("mode", "list");
        }

        NetUtils.post("https://www.fish-app.example/plugin.php?id=yz_user:card", map, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                setAdapter(JSON.parseArray(json, UserCardData.class));
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(UserCardActivity.this, error);
                // Calling setAdapter(null) on failure still stops the refresh or loading indicator
                // and, on a later page, undoes the page increment.
                setAdapter(null);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    private void setAdapter(List<UserCardData> list) {
        if (cardAdapter == null) {
            // The first result becomes cardData even when null; the adapter falls back to its own
            // empty list in that case.
            cardData = list;
            cardAdapter = new UserCardAdapter(UserCardActivity.this, cardData, mode);
            cardList.setAdapter(cardAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                cardData = list;
                cardAdapter.updateAdapter(cardData);
            } else {
                swipeRefresh.setLoading(false);
                if (list != null && list.size() > 0) {
                    if (cardData == null) {
                        cardData = list;
                    } else {
                        // addAll mutates the list the adapter already holds, so the rows grow in
                        // place; updateAdapter then triggers the redraw.
                        cardData.addAll(list);
                    }
                    cardAdapter.updateAdapter(cardData);
                } else {
                    // An empty or null later page marks the end and undoes the increment. For
                    // example, if page 3 is empty, page goes back to 2 and the next load-more asks
                    // for page 3 again.
                    swipeRefresh.setLoadEnd();
                    page = page - 1;
                }
            }
        }

        // The empty state follows cardData, so it is also shown after a failed first-page request.
        if (cardData == null || cardData.size() == 0) {
            swipeRefresh.setEmpty(true);
        } else {
            swipeRefresh.setEmpty(false);
        }
    }

}
