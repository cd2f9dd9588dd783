/*
 * Runs a settings screen in one of two modes, chosen by the "mode" intent extra. In "food" mode it
 * hides the profile-edit row and shows a push-message switch stored under "message" in the
 * "agreed_Prefs" preferences; there, exit and account deletion only clear the shop token and close
 * the screen. In any other mode, including a missing extra, both actions go through doAppExit.
 * doAppExit clears cookies, the cached profile, the avatar image cache and the chat token, then
 * returns RESULT_OK. The version row compares the server's version code with the installed one.
 */
package com.telsalia.fish.activity.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; it is null when the extra is absent and is then handled exactly like
     * any value other than "food".
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("设 置");

        LinearLayout aboutEdit = (LinearLayout) findViewById(R.id.about_edit);
        aboutEdit.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("food")) {
            final ImageView select_message = (ImageView) findViewById(R.id.select_message);
            LinearLayout about_message = (LinearLayout) findViewById(R.id.about_message);
            about_message.setVisibility(View.VISIBLE);
            aboutEdit.setVisibility(View.GONE);
            // A missing "message" value counts as enabled, because only the exact string "no"
            // selects the closed icon.
            final SharedPreferences agreed = getSharedPreferences("agreed_Prefs", MODE_PRIVATE);
            final SharedPreferences.Editor edit = agreed.edit();
            String message = agreed.getString("message", null);
            final String finalTips;
            if (message != null && message.equals("no")) {
                select_message.setImageResource(R.drawable.bbs_block_close);
                finalTips = "确认开启定向消息推送？";
            } else {
                finalTips = "确认关闭定向消息推送？";
                select_message.setImageResource(R.drawable.bbs_block_open);
            }
            select_message.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Dialog.showConfirmDialog(SettingActivity.this, finalTips, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog.hideConfirmDialog();
                            // The stored value is read again at click time, so each confirmation
                            // flips whatever was last saved: "no" becomes "yes", and "yes" or null
                            // becomes "no".
                            String message = agreed.getString("message", null);
                            if (message != null && message.equals("no")) {
                                select_message.setImageResource(R.drawable.bbs_block_open);
                                edit.putString("message", "yes");
                            } else {
                                select_message.setImageResource(R.drawable.bbs_block_close);
                                edit.putString("message", "no");
                            }
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so the next click's getString already sees the
                            // new value.
                            edit.apply();
                        }
                    });
                }
            });
        }

        LinearLayout aboutVersion = (LinearLayout) findViewById(R.id.about_version);
        LinearLayout aboutUs = (LinearLayout) findViewById(R.id.about_us);
        LinearLayout aboutDestroy = (LinearLayout) findViewById(R.id.about_destroy);
        LinearLayout aboutExit = (LinearLayout) findViewById(R.id.about_exit);

        aboutExit.setOnClickListener(this);
        aboutVersion.setOnClickListener(this);
        aboutDestroy.setOnClickListener(this);
        aboutUs.setOnClickListener(this);

        TextView versionName = (TextView) findViewById(R.id.versionName);
        // The installed version name is shown with a "V" prefix, so "2.1" displays as "V2.1".
        versionName.setText("V" + Tools.getAppVersionName(this));
    }

    /**
     * The cookies are removed first, so later requests no longer carry the old session, and the
     * cached profile is cleared before the avatar and chat cleanup.
     */
    private void doAppExit() {
        CookieStore cookieStore = CookieStore.getInstance(this);
        cookieStore.getCookieStore().removeAll();

        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.clearUserProfile();

        UserProfileData userProfileData = Function.getUserProfile(SettingActivity.this);
        // Evicts the Picasso cache entry for this uid's avatar URL, so a later load fetches the
        // image again; this is skipped when no profile is returned.
        if (userProfileData != null)
            Picasso.with(this).invalidate("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfileData.getVariables().getMember_uid());

        removeChatToken();

        Toast.makeText(this, "退出成功！", Toast.LENGTH_SHORT).show();
        // RESULT_OK lets a caller started for a result detect that the user logged out.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clears the stored chat token and closes the chat connection; doAppExit depends on it.
     */
    public void removeChatToken() {
        NetUtils.setChatToken(this, null);
        ChatUtils.getInstance(this).closeConnect();
    }

    /**
     * A single handler for every row, dispatched on the clicked view's id.
     */
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.about_edit) {
            UserProfileData userProfile = Function.getUserProfile(this);
            // A missing profile or the uid "0" is treated as a guest, so the user is sent to login
            // instead of the profile page.
            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                Jump.login(this);
            } else {
                Jump.profile(this);
            }
        } else if (id == R.id.about_version) {
            CommonData commonData = Function.getCommonData(this);
            if (commonData != null) {
                // For example, a server code of 12 against an installed 11 shows the update toast
                // and opens the download URL in the system browser. A null version or a code that
                // is not higher shows the up-to-date toast, and a null commonData does nothing.
                long oldVersion = Tools.getAppVersion(this);
                if (commonData.getVersion() != null && commonData.getVersion().getCode() > oldVersion) {
                    Dialog.toast(this, "发现新版本V" + commonData.getVersion().getCode() + "，请更新！");
                    Jump.systemBrowser(this, commonData.getVersion().getUrl());
                } else {
                    Dialog.toast(this, "当前版本V" + oldVersion + "，已是最新！");
                }
            }
        } else if (id == R.id.about_us) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.about_destroy) {
            // Deletion needs confirmation through the dialog, and the mode picks between clearing
            // only the shop token and the full doAppExit.
            Dialog.showConfirmDialog(this, "确认注销账号？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mode != null && mode.equals("food")) {
                                Dialog.hideConfirmDialog();
                                NetUtils.setShopToken(SettingActivity.this, null);
                                Toast.makeText(SettingActivity.this, "注销成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                doAppExit();
                        }
                    }
            );
        } else if (id == R.id.about_exit) {
            // Unlike deletion, exit runs at once with no confirmation dialog.
            if (mode != null && mode.equals("food")) {
                NetUtils.setShopToken(SettingActivity.this, null);
                Toast.makeText(SettingActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
                finish();
            } else
                doAppExit();
        }
    }
}
