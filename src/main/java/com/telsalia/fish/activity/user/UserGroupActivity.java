/*
 * Shows the reputation-level screen. It sets a full-screen status bar and a styled toolbar,
 * fetches the level data once in onCreate and lists it through UserGroupAdapter. The fetched
 * UserGroupData is kept in a field that the toolbar menu also reads: once the data has loaded the
 * menu opens its detail URL in a browser, and before that it shows a loading toast. If the app's
 * stored profile has a first space entry whose avatarstatus is not "0", the data is marked as VIP
 * before the adapter is built.
 */
package com.telsalia.fish.activity.user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.SpaceEntity;
import com.telsalia.fish.data.UserGroupData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

public class UserGroupActivity extends AppCompatActivity {

    private ListView groupList;
    /**
     * Stays null until the first successful response, which is what the menu handler checks.
     */
    private UserGroupData userGroupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group);

        // 沉浸状态栏
        Function.setStatusBarColor(UserGroupActivity.this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#c0873b");
        toolbar.setTitle("信誉等级", 3);
        toolbar.setMenuText("升级说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                if (userGroupData != null) {
                    Jump.browser(UserGroupActivity.this, "等级说明", userGroupData.getDetailUrl(), null);
                } else {
                    Toast.makeText(UserGroupActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        groupList = (ListView) findViewById(R.id.groupList);

        getData();
    }

    // 获取网络数据
    private void getData(){
        NetUtils.get("https://www.taskapp.example/plugin.php?id=yz_user:user&ac=group", null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String jsonStr) {
                userGroupData = JSON.parseObject(jsonStr, UserGroupData.class);
                UserProfileData user = ((MyApplication) UserGroupActivity.this.getApplication()).getUserProfile();
                if (user != null) {
                    // 判断是否为会员
                    SpaceEntity space = user.getVariables().getSpace().get(0);
                    if (space != null) {
                        if (!space.getAvatarstatus().equals("0")) {
                            userGroupData.setIsVip(1);
                        }
                    }
                }
                groupList.setAdapter(new UserGroupAdapter(UserGroupActivity.this, userGroupData));
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorType) {
                // After a failure the list has no adapter and userGroupData stays null, so the
                // menu keeps showing the loading toast.
                NetError.showError(UserGroupActivity.this, errorType);
            }
        });
    }
}
