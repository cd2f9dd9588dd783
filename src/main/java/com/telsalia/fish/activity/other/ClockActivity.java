/*
 * Shows today's check-in status and lets the user check in. getClockData fetches the status text
 * on create, clockAction posts a check-in with the form hash, and a successful check-in calls
 * getClockData again so the status line reflects it. Both replies use a string code where
 * "success" means ok.
 */
package com.telsalia.fish.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

// 首页“打卡”入口：今日打卡状态，每天可打卡一次
public class ClockActivity extends AppCompatActivity {

    /**
     * Shows the server's status message as sent, not a value computed here.
     */
    private TextView clockStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("每日打卡");
        clockStatus = (TextView) findViewById(R.id.clockStatus);
        TextView btnClock = (TextView) findViewById(R.id.btnClock);
        btnClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clockAction();
            }
        });
        getClockData();
    }

    private void getClockData() {
        NetUtils.get("https://www.service-host.example/plugin.php?id=yz_clock:index&ac=status", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult appResult = JSON.parseObject(json, AppResult.class);
                // A code other than "success" is shown with its message, and the status text is
                // left as it was.
                if (appResult.getCode().equals("success")) {
                    clockStatus.setText(appResult.getMsg());
                } else {
                    NetError.showMsg(ClockActivity.this, appResult.getCode(), appResult.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // Transport failures have only an error code, shown through NetError.
                NetError.showError(ClockActivity.this, errorCode);
            }
        });
    }

    private void clockAction() {
        // The profile comes from the application object; only a null profile counts as logged out
        // here, and a member uid of "0" is not checked.
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfile();
        if (profileData == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The form hash from the profile is the only parameter of the check-in post.
        params.put("formhash", profileData.getVariables().getFormhash());
        NetUtils.post("https://www.service-host.example/plugin.php?id=yz_clock:index&ac=clock", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                AppResult appResult = JSON.parseObject(json, AppResult.class);
                if (appResult.getCode().equals("success")) {
                    Dialog.toast(ClockActivity.this, appResult.getMsg());
                    // Reloading after a success replaces the text with the server's new status.
                    getClockData();
                } else {
                    NetError.showMsg(ClockActivity.this, appResult.getCode(), appResult.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(ClockActivity.this, errorCode);
            }
        });
    }
}
