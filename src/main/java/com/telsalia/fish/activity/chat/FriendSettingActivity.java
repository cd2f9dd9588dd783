/*
 * Shows a user's avatar and id with two actions: open the user's page, or send a follow request to
 * the site. In apply mode only the title and button label change; the request sent is the same.
 * onClick picks the action by the clicked view and needs a logged-in profile only for the follow
 * request.
 */
package com.telsalia.fish.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat partner ("uid", optional "appcode"): add as friend (follow), or open the user's page.
 * "mode" apply is the same screen reached when a message needs the friendship first.
 */
public class FriendSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_setting);
        // Any "mode" other than "apply", including none, gives the settings labels.
        boolean apply = "apply".equals(getIntent().getStringExtra("mode"));
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(apply ? "申请好友" : "好友设置");
        uid = getIntent().getStringExtra("uid");

        ImageView avatar = findViewById(R.id.avatar);
        ImageTools.setChatAvatar(this, getIntent().getStringExtra("appcode"), uid, avatar);
        TextView uidText = findViewById(R.id.uid);
        uidText.setText("UID: " + uid);
        TextView addFriend = findViewById(R.id.addFriend);
        addFriend.setText(apply ? "申请加好友" : "加为好友");
        addFriend.setOnClickListener(this);
        TextView userHome = findViewById(R.id.userHome);
        userHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Opening the user page needs no login, so it is handled before the profile check.
        if (v.getId() == R.id.userHome) {
            Jump.shop(this, uid);
            return;
        }
        UserProfileData userProfile = Function.getUserProfile(this);
        // A missing profile or a member uid of "0" counts as logged out and leads to the login
        // screen instead of posting.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("fuid", uid);
        // The form hash from the stored profile is sent as "hash", next to the target user as
        // "fuid" and "op" set to add.
        params.put("hash", userProfile.getVariables().getFormhash());
        params.put("op", "add");
        NetUtils.post("https://www.appsite.example/api/mobile/index.php?version=5&module=followaction", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(FriendSettingActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // The reply is read with the profile data class only for its message; without a
                // message nothing is shown.
                UserProfileData result = JSON.parseObject(json, UserProfileData.class);
                if (result != null && result.getMessage() != null) {
                    Dialog.toast(FriendSettingActivity.this, result.getMessage().getMessagestr());
                }
            }
        });
    }
}
