/*
 * Lists apps from the store endpoint and opens AppActivity for the tapped one. getAppList runs
 * once from onCreate and on success fills both apps and the list rows in the same order, so the
 * click listener can look up a row's app by position.
 */
package com.telsalia.fish.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 首页“应用商店”入口：应用列表，点击进入应用详情（下载、签到）
public class StoreActivity extends AppCompatActivity {

    private ListView appList;
    private List<StoreData.DataBean> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("应用商店");
        appList = (ListView) findViewById(R.id.appList);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StoreActivity.this, AppActivity.class);
                // The chosen app is passed whole, serialized back to JSON, as the "appJson" extra.
                intent.putExtra("appJson", JSON.toJSONString(apps.get(position)));
                startActivity(intent);
            }
        });
        getAppList();
    }

    private void getAppList() {
        NetUtils.get("https://www.taskhub.example/plugin.php?id=yz_task:store&ac=list", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // The reply is parsed as a bare JSON array of apps, with no code or wrapper
                // object, and replaces apps.
                apps = JSON.parseArray(response, StoreData.DataBean.class);
                List<Map<String, String>> items = new ArrayList<>();
                for (StoreData.DataBean app : apps) {
                    Map<String, String> item = new HashMap<>();
                    item.put("name", app.getName());
                    // The second line is the app text, two spaces, then the download label and
                    // count, e.g. "text  下载 120" for 120 downloads.
                    item.put("text", app.getText() + "  下载 " + app.getDownTimes());
                    items.add(item);
                }
                appList.setAdapter(new SimpleAdapter(StoreActivity.this, items, android.R.layout.simple_list_item_2,
                        new String[]{"name", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }

            @Override
            public void onFailure(int error) {
                // Network failures show the error code; a reply that parses is shown without any
                // status check.
                NetError.showError(StoreActivity.this, error);
            }
        });
    }
}
