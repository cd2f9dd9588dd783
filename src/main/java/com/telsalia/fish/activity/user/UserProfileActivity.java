/*
 * Shows the signed-in user's profile (avatar, uid, username, nickname, real name, ID card, Alipay
 * account, phone) from the profile cached on MyApplication, and lets the user edit parts of it.
 * initData fills the views from that cache or sends the user to login. updateData fetches a fresh
 * profile, stores it back on the application and calls initData again, so every successful save
 * ends in the same render path. One AlertDialog serves both the Alipay and real-name forms:
 * showAddDialog sets it up per mode, attemptSave validates it, and saveData posts it. Phone
 * binding and avatar selection run in child activities started with request codes 0 and 1, whose
 * results arrive in onActivityResult.
 */
package com.telsalia.fish.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.activity.tool.SmsVerifyActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.bean.SpaceEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

// 用户账号
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only by the WeChat row; onResume reads it once and clears it, so only the return from
     * the WeChat flow reloads the profile, not every resume.
     */
    private boolean refresh = false;
    /**
     * Local profile, replaced from mApp in initData and by the parsed response in updateData; a
     * member uid of "0" is treated throughout as not logged in.
     */
    private UserProfileData userProfile;
    private ImageView userAvatar, phoneArrow;
    private TextView uid, username, realName, nickName, cardNumber, phoneNumber, payNumber;
    private View dialogView;
    /**
     * Created on the first showAddDialog call and reused for both modes, so each show must reset
     * every field's text, enabled state and button label.
     */
    private AlertDialog addDialog;
    /**
     * Shared by showAddDialog, attemptSave and saveData; they stay null until the dialog has been
     * shown once.
     */
    private EditText dialogName, dialogNumber;
    private MyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ShareSDK.register(this);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的资料");

        mApp = (MyApplication) getApplication();
        userAvatar = findViewById(R.id.userAvatar);
        phoneArrow = findViewById(R.id.phoneArrow);
        uid = findViewById(R.id.uid);
        username = findViewById(R.id.username);
        nickName = findViewById(R.id.nickName);
        realName = findViewById(R.id.realName);
        cardNumber = findViewById(R.id.cardNumber);
        phoneNumber = findViewById(R.id.phoneNumber);
        payNumber = findViewById(R.id.payNumber);

        // 获取控件
        RelativeLayout avatarBox = findViewById(R.id.avatarBox);
        LinearLayout realNameBox = findViewById(R.id.realNameBox);
        LinearLayout idCardBox = findViewById(R.id.idCardBox);
        LinearLayout weChatBox = findViewById(R.id.weChatBox);
        LinearLayout aliPayBox = findViewById(R.id.aliPayBox);
        LinearLayout phoneNumberBox = findViewById(R.id.phoneNumberBox);
        // set监听事件
        realNameBox.setOnClickListener(this);
        avatarBox.setOnClickListener(this);
        idCardBox.setOnClickListener(this);
        weChatBox.setOnClickListener(this);
        aliPayBox.setOnClickListener(this);
        phoneNumberBox.setOnClickListener(this);

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#3895FF"));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; updateData runs without it and redraws through
                // initData when its response arrives.
                swipeRefresh.setRefreshing(false);
                updateData();
            }
        });

        // The first render uses the cached profile only; nothing is fetched until a pull to
        // refresh or a successful save.
        initData();
    }

    // 需要刷新时才重新加载数据
    @Override
    protected void onResume() {
        super.onResume();
        if (refresh) {
            refresh = false;
            Log.d("tag", "onResume: UserProfileActivity");
            initData();
        }
    }

    private void initData() {

        // Evicts the avatar for the current uid from Picasso's cache before loading, because the
        // avatar URL depends only on the uid and would otherwise keep showing the old picture
        // after a change.
        if (userProfile != null) {
            // 清除旧头像缓存
            Picasso.with(this).invalidate("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
        }

        // Reads the application-level copy, which updateData and onActivityResult keep current.
        userProfile = mApp.getUserProfile();
        // 如果缓存中没有信息，则跳转登录页面，否则加载数据
        if (userProfile != null && userProfile.getVariables().getSpace() != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 加载数据
            Picasso.with(this).load("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid()).into(userAvatar);
            // Reached only when a profile exists, has a space list and its uid is not "0"; every
            // field below except the ids comes from the first entry of that list.
            uid.setText(userProfile.getVariables().getMember_uid()); // ID
            username.setText(userProfile.getVariables().getMember_username());
            if (userProfile.getVariables().getNickName() != null) {
                nickName.setText(userProfile.getVariables().getNickName());
            }
            // Optional fields are written only when non-empty, so a missing value leaves the
            // layout's default text in place.
            if (userProfile.getVariables().getSpace().get(0).getRealname() != null && !userProfile.getVariables().getSpace().get(0).getRealname().isEmpty()) {
                realName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
            }
            if (userProfile.getVariables().getSpace().get(0).getIdcard() != null && !userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                cardNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
            }
            if (userProfile.getVariables().getSpace().get(0).getAlipay() != null && !userProfile.getVariables().getSpace().get(0).getAlipay().isEmpty()) {
                payNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
            }
            if (userProfile.getVariables().getSpace().get(0).getMobile() != null && !userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                // A bound phone hides the arrow, and onClick then ignores taps on the phone row;
                // an unbound one shows a prompt and the arrow instead.
                phoneNumber.setText(userProfile.getVariables().getSpace().get(0).getMobile());
                phoneArrow.setVisibility(View.GONE);
            } else {
                phoneNumber.setText("绑定手机号码");
                phoneArrow.setVisibility(View.VISIBLE);
            }

        } else {
            // 跳转登录页面
            Jump.login(this);
        }
    }

    // 保存支付宝账户或实名认证信息
    private void saveData(String mode) {
        // Same login check as the other entry points: no profile, or uid "0", sends the user to
        // login instead of posting.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mode", mode);
        String url = "";
        if (mode.equals("alipay")) {
            // If showAddDialog disabled the name field (ID card already on file), the field holds
            // a decorated "verified" label, so the stored real name is sent in its place.
            params.put("realname", dialogName.isEnabled() ? dialogName.getText().toString() : userProfile.getVariables().getSpace().get(0).getRealname());
            params.put("alipay", dialogNumber.getText().toString());
            url = "https://www.appserver.example/plugin.php?id=yz_user:user&ac=profile&mobile=2";
        } else if (mode.equals("card")) {
            params.put("real_name", dialogName.getText().toString());
            params.put("identity_card", dialogNumber.getText().toString());
            url = "https://www.appserver.example/plugin.php?id=yz_api:card";
        }
        // Both modes also send the profile's formhash and a subsave flag.
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("subsave", "true");
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                Log.d("tips", "UserProfileActivity: json" + json);
                AppResult appResult = JSON.parseObject(json, AppResult.class);
                // Only a "success" code closes the dialog and refetches the profile; on any other
                // code the dialog stays open with the input intact, and the server message is
                // shown in both cases.
                if (appResult.getCode().equals("success")) {
                    addDialog.dismiss();
                    updateData();
                }
                Function.toast(UserProfileActivity.this, appResult.getMsg());
            }

            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // 显示错误
                NetError.showError(UserProfileActivity.this, code);
            }
        });

    }

    // 更新数据
    private void updateData() {
        // The parsed result replaces both the local and the application copy before initData
        // redraws the screen.
        String url = "https://www.appserver.example/api/mobile/index.php?module=profile&mod=space&do=profile";
        NetUtils.get(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                mApp.setUserProfile(userProfile);
                initData();
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // 显示错误
                NetError.showError(UserProfileActivity.this, code);
            }
        });
    }

    // 修改头像
    private void updateAvatar(String imageOss) {
        // imageOss is the value ImageSelectActivity returns under request code 1.
        Map<String, String> params = new HashMap<>();
        params.put("ac", "update");
        params.put("avatar", imageOss);
        String uri = "https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=";
        NetUtils.post(uri, params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // On success the avatar is evicted from Picasso's cache and reloaded so the new
                // image shows without refetching the profile; RESULT_OK tells the activity that
                // started this screen that the profile changed.
                if (result.getCode().equals("success")) {
                    Dialog.toast(UserProfileActivity.this, result.getMsg());
                    Log.d("tag", "UserProfileActivity: 清除微信头像缓存后，重新加载头像！");
                    if (userProfile != null) {
                        // 清除头像缓存后，重新加载头像
                        Picasso.with(UserProfileActivity.this).invalidate("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
                        Picasso.with(UserProfileActivity.this).load("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid()).into(userAvatar);
                    }
                    setResult(Activity.RESULT_OK);
                } else {
                    // Any other code is passed with the server message to NetError for display.
                    NetError.showMsg(UserProfileActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // 显示错误
                NetError.showError(UserProfileActivity.this, code);
            }
        });
    }

    private void showAddDialog(final String mode) {
        if (addDialog == null) {
            dialogView = View.inflate(this, R.layout.dialog_add_account, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setView(dialogView);
            addDialog = dialogBuilder.create();
        }
        // 控件
        dialogName = dialogView.findViewById(R.id.dialogName);
        dialogNumber = dialogView.findViewById(R.id.dialogNumber);
        TextView title = dialogView.findViewById(R.id.title);
        TextView tips = dialogView.findViewById(R.id.tips);
        TextView positive = dialogView.findViewById(R.id.positive);
        // 初始化
        dialogName.setEnabled(true);
        dialogNumber.setEnabled(true);
        positive.setEnabled(true);

        if (mode.equals("alipay")) {
            // 点击 添加支付宝
            title.setText("支付宝收款账户");
            String htmlText = "必须<font color='#fd9527'>《实名认证的本人姓名》</font>，以确保即时到账！";
            tips.setText(Tools.htmlText(htmlText));
            positive.setText("立即绑定");
            dialogNumber.setHint("请输入支付宝号");

            // Prefills from the profile; with an ID card on file the name becomes a read-only
            // label so only the Alipay account can change.
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
                // 已经实名认证
                String idcard = userProfile.getVariables().getSpace().get(0).getIdcard();
                if (idcard != null && !idcard.isEmpty()) {
                    htmlText = "<font color='#333333'>" + userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）</font>";
                    dialogName.setText(Tools.htmlText(htmlText));
                    dialogName.setEnabled(false);
                }
                String alipay = userProfile.getVariables().getSpace().get(0).getAlipay();
                if (alipay != null && !alipay.isEmpty()) {
                    // Puts the cursor after the existing account, e.g. an 11-character account
                    // gives selection index 11, the end of the text.
                    dialogNumber.setSelection(alipay.length());
                    dialogNumber.requestFocus();
                }
            }

        } else if (mode.equals("card")) {
            // 点击 实名认证
            title.setText("实名认证");
            String htmlText = "应监管要求，杜绝违法信息。发布者需实名认证！";
            tips.setText(Html.fromHtml(htmlText));
            positive.setText("立即认证");
            dialogNumber.setHint("请输入身份证号");

            // An ID card on file locks both fields and disables the button, so a verified identity
            // can't be resubmitted from here.
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());

                // 已经实名认证
                String idcard = userProfile.getVariables().getSpace().get(0).getIdcard();
                if (idcard != null && !idcard.isEmpty()) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                    dialogName.setEnabled(false);
                    dialogNumber.setEnabled(false);
                    positive.setText("已认证");
                    positive.setEnabled(false);
                }
            }
        }
        // 点击事件
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave(mode);
            }
        });

        Dialog.dialogShowStyle(this, addDialog);
    }

    private void attemptSave(String mode) {
        // Reset errors.
        dialogName.setError(null);
        dialogNumber.setError(null);
        // Both fields are checked before deciding, so both errors can show at once; a disabled
        // name field holds the verified label and so passes the check.
        boolean cancel = false;
        View focusView = null;
        // 检查输入是否为空
        if (TextUtils.isEmpty(dialogName.getText().toString().trim())) {
            dialogName.setError("真实姓名不能为空");
            focusView = dialogName;
            cancel = true;
        }

        // Checked second, so when both fields are empty the focus ends on the number field.
        if (TextUtils.isEmpty(dialogNumber.getText().toString().trim())) {
            // Only the two known modes get a message, but an empty number blocks saving in any
            // mode.
            if (mode.equals("alipay")) {
                dialogNumber.setError("支付宝号不能为空");
            } else if (mode.equals("card")) {
                dialogNumber.setError("身份证号码不能为空");
            }
            focusView = dialogNumber;
            cancel = true;
        }
        if (cancel) {
            // There was an error; focus the form field with an error.
            focusView.requestFocus();
        } else {
            saveData(mode);
        }
    }

    // 处理绑定手机号和选取头像的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the SmsVerifyActivity bind flow; the returned phone is shown at once
        // without a network refetch.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                if (phone != null) {
                    phoneNumber.setText(phone);
                    phoneArrow.setVisibility(View.GONE);
                    // 如果用户信息不为空，则保存手机号
                    if (userProfile != null) {
                        // The mobile is written into the local profile, which is then stored back
                        // on the application so later initData calls show it.
                        userProfile.getVariables().getSpace().get(0).setMobile(phone);
                        mApp.setUserProfile(userProfile);
                    }
                }
            }
        }

        // Request code 1 is the avatar picker; a missing or empty imageOss is reported as a failed
        // pick instead of being uploaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String imageOss = data.getStringExtra("imageOss");
            if (imageOss != null && !imageOss.isEmpty()) {
                updateAvatar(imageOss);
            } else {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 点击处理事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarBox:
                // Uploading an avatar needs a logged-in user, so the picker opens only past this
                // check.
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Jump.login(UserProfileActivity.this);
                    return;
                }
                // 上传头像
                Intent intent = new Intent(this, ImageSelectActivity.class);
                intent.putExtra("mode", "avatar");
                startActivityForResult(intent, 1);
                break;
            // The bind screen opens only when no phone is bound; once bound, taps on this row do
            // nothing.
            case R.id.phoneNumberBox:
                // 绑定手机号
                if (userProfile == null || userProfile.getVariables().getSpace().get(0).getMobile() == null || userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                    Intent intentPhone = new Intent(UserProfileActivity.this, SmsVerifyActivity.class);
                    intentPhone.putExtra("mode", "bind");
                    startActivityForResult(intentPhone, 0);
                }
                break;
            case R.id.aliPayBox:
                showAddDialog("alipay");
                break;
            case R.id.realNameBox:
            // The name row and the ID card row both open the same card-mode dialog.
            case R.id.idCardBox:
                showAddDialog("card");
                break;
            case R.id.weChatBox:
                // refresh and RESULT_OK are set before the WeChat flow starts, so on return
                // onResume reloads the profile from the application cache and the calling activity
                // sees a change.
                Toast.makeText(mApp, "如果没有换绑成功，请重试一次！", Toast.LENGTH_LONG).show();
                refresh = true;
                setResult(Activity.RESULT_OK);
                ShareSDK.weChatLogin(UserProfileActivity.this, "update");
                break;
        }
    }
}
