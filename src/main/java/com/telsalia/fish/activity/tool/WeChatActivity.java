/*
 * Completes a WeChat sign-in that starts from an authorization code passed in the launching
 * intent. onCreate reads the "type" extra, labels the confirm button and calls getAccessToken. Its
 * success callback passes the returned token and openid to getWeChatInfo, which stores the profile
 * in weChatData and displays it. Once weChatData is set, the button dispatches by type to the
 * food-service login, the no-password app login, or account binding. The bind and login callbacks
 * keep the parsed reply in userInfo for setCookie, and their network failures post a message to
 * MyHandler, which runs errorAction.
 */
package com.telsalia.fish.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.food.DataFoodUser;
import com.telsalia.fish.activity.user.DarkRoomActivity;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.data.WeChatData;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class WeChatActivity extends Activity {

    /**
     * Static handler that holds the activity only weakly. The bind and login failure callbacks
     * post what 0 or 1 to it, so errorAction runs later on the thread that created the activity.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private ImageView logo, avatar;
    private TextView nickname, username;

    /**
     * Launch mode from the "type" extra. "bind" and "update" label the button for binding, and
     * "login" and "food" label it for login. On click, any value other than "food" or "login" goes
     * to binding.
     */
    private String type;
    /**
     * WeChat access token from step one; foodLogin sends it again.
     */
    private String accessToken;
    /**
     * Account username returned with the token; setAdapter shows it when it is non-empty.
     */
    private String usernameStr;

    /**
     * Profile from the userinfo call. It stays null until that reply arrives, and the click
     * handler checks for that before acting.
     */
    private WeChatData weChatData;
    /**
     * Latest bind or login reply; setCookie hands it to the application.
     */
    private UserProfileData userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);

        Function.setStatusBarColor(this, "full");

        logo = findViewById(R.id.logo);
        avatar = findViewById(R.id.avatar);
        nickname = findViewById(R.id.nickname);
        username = findViewById(R.id.username);

        TextView weChatLogin = findViewById(R.id.weChatLogin);
        type = getIntent().getStringExtra("type");
        // A null or unrecognised type keeps the layout's default button text.
        if (type != null) {
            if (type.equals("bind") || type.equals("update")) {
                weChatLogin.setText("确认绑定");
            } else if (type.equals("login") || type.equals("food")) {
                weChatLogin.setText("确认登录");
            }
        }
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both network steps are asynchronous, so a tap before the profile arrives only
                // shows a please-wait toast.
                if (weChatData != null) {
                    if (type.equals("food")) {
                        foodLogin();
                    } else if (type.equals("login")) {
                        weChatLoginAction();
                    } else {
                        weChatBindAction();
                    }
                } else {
                    Dialog.toast(WeChatActivity.this, "正在获取微信信息！");
                }
            }
        });

        // Starts the two-step chain, which loads the profile once per creation of the screen.
        getAccessToken();
    }

    /**
     * 第一步：获取accessToken
     */
    private void getAccessToken() {
        Map<String, String> params = new HashMap<>();

        // Authorization code from the launcher; when it is absent, the request carries only mode
        // and platform.
        String code = getIntent().getStringExtra("code");
        params.put("mode", "token");
        params.put("platform", "bull");
        if (code != null) {
            params.put("code", code);
        }

        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_api:wechat", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                AppResult result = JSON.parseObject(response, AppResult.class);
                // On any code other than "success" the chain stops here. weChatData then stays
                // null and the button keeps showing the wait toast.
                if (result.getCode().equals("success")) {
                    // Both values are kept for later use: usernameStr by setAdapter and
                    // accessToken by foodLogin.
                    usernameStr = result.getData().getUsername();
                    accessToken = result.getData().getAccess_token();
                    //获取到accessToken之后执行第二步获取用户信息
                    getWeChatInfo(result.getData().getAccess_token(), result.getData().getOpenid());
                } else {
                    Dialog.toast(WeChatActivity.this, "微信登录失败：" + result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorType) {
                NetError.showError(WeChatActivity.this, errorType);
            }
        });
    }

    /**
     * 第二步：通过accessToken调用接口
     *
     * @param access_token 接口调用凭证
     * @param openid       普通用户的标识，对当前开发者帐号唯一
     */
    private void getWeChatInfo(String access_token, String openid) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("openid", openid);

        // Queries WeChat's public userinfo endpoint directly, with the token and openid as query
        // parameters.
        NetUtils.get("https://api.weixin.qq.com/sns/userinfo?", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // Assigning weChatData here, before display, is what lets the confirm button act.
                weChatData = JSON.parseObject(response, WeChatData.class);
                setAdapter(weChatData);
            }

            @Override
            public void onFailure(int errorType) {
                NetError.showError(WeChatActivity.this, errorType);
            }
        });
    }

    /**
     * 设置数据
     */
    private void setAdapter(WeChatData weChatData) {
        // Shows the WeChat nickname, with the account username from step one beneath it, or the
        // app name as a fallback.
        if (weChatData != null) {
            nickname.setText(weChatData.getNickname());
            if (usernameStr != null && !usernameStr.isEmpty()) {
                username.setText(usernameStr);
            } else {
                username.setText(getString(R.string.app_name));
            }
        }
    }

    /**
     * 微信绑定
     */
    private void weChatBindAction() {
        // Parentheses and double and single quotes become spaces, then the name is URL-encoded as
        // UTF-8. For example, Ann's (x) becomes "Ann s  x " and then "Ann+s++x+". If encoding
        // throws, the cleaned but unencoded name is sent.
        String nickname = weChatData.getNickname().replaceAll("[(\")']", " ");
        try {
            nickname = URLEncoder.encode(nickname, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("sex", weChatData.getSex());
        params.put("nickname", nickname);
        params.put("headimgurl", weChatData.getHeadimgurl());
        params.put("unionid", weChatData.getUnionid());
        params.put("openid", weChatData.getOpenid());
        // A device identifier from Function.getDeviceId accompanies the WeChat identity.
        params.put("oaid", Function.getDeviceId(this));

        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_user:user&ac=bind", params, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                userInfo = JSON.parseObject(response, UserProfileData.class);
                String version = userInfo.getVersion();
                // The version field picks the outcome. "failure" shows the charset text in a
                // dialog and stays on this screen. "login" toasts it, opens the login screen and
                // closes this one. Any other value counts as bound, saves the session and closes.
                switch (version) {
                    case "failure":
                        showConfirmDialog(userInfo.getCharset());
                        break;
                    case "login":
                        Dialog.toast(WeChatActivity.this, userInfo.getCharset());
                        Jump.login(WeChatActivity.this);
                        finish();
                        break;
                    default:
                        Dialog.toast(WeChatActivity.this, "绑定成功");
                        setCookie();
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(int errorType) {
                // Message 0 makes MyHandler call errorAction(0), the bind variant, before the
                // error itself is shown.
                mHandler.sendEmptyMessage(0);
                NetError.showError(WeChatActivity.this, errorType);
            }
        });
    }

    /**
     * 微信登录
     */
    private void weChatLoginAction() {
        Map<String, String> params = new HashMap<>();
        params.put("unionid", weChatData.getUnionid());
        params.put("openid", weChatData.getOpenid());
        params.put("oaid", Function.getDeviceId(this));

        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_user:user&ac=nopass", params, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                userInfo = JSON.parseObject(response, UserProfileData.class);
                // A non-empty error field sends the user to DarkRoomActivity, with the charset
                // value as its uid, before version is examined.
                if (userInfo.getError() != null && !userInfo.getError().isEmpty()) {
                    openDarkRoom(userInfo.getCharset());
                } else {
                    String version = userInfo.getVersion();
                    // "failure" shows a dialog and "crime" opens the dark room; both keep this
                    // screen open.
                    switch (version) {
                        case "failure":
                            showConfirmDialog(userInfo.getCharset());
                            break;
                        case "crime":
                            openDarkRoom(userInfo.getCharset());
                            break;
                        default:
                            // A member_uid of "0" counts as a failed login and routes to the login
                            // screen, while any other uid saves the session. Both paths close this
                            // screen.
                            if (userInfo.getVariables().getMember_uid().equals("0")) {
                                Dialog.toast(WeChatActivity.this, "登录失败");
                                Jump.login(WeChatActivity.this);
                            } else {
                                Dialog.toast(WeChatActivity.this, "欢迎回来");
                                setCookie();
                            }
                            finish();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int errorType) {
                // Message 1 selects the no-password variant in errorAction.
                mHandler.sendEmptyMessage(1);
                NetError.showError(WeChatActivity.this, errorType);
            }
        });
    }

    /**
     * 餐厅登录
     */
    private void foodLogin() {
        Map<String, String> params = new HashMap<>();
        // Sends the stored step-one token and the WeChat ids through NetUtils.foodPost, not the
        // main site's post.
        params.put("access_token", accessToken);
        params.put("unionid", weChatData.getUnionid());
        params.put("openid", weChatData.getOpenid());

        NetUtils.foodPost("https://food-host.example/login/wechat", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                DataFoodUser foodUser = JSON.parseObject(response, DataFoodUser.class);
                // Only code 200 is success: its token is stored with NetUtils.setShopToken and the
                // screen closes. Other codes show the server's message and leave the screen open.
                if (foodUser.getCode() == 200) {
                    NetUtils.setShopToken(WeChatActivity.this, foodUser.getData().getToken());
                    finish();
                } else {
                    NetError.showError(WeChatActivity.this, foodUser.getCode(), foodUser.getMsg());
                }
            }

            @Override
            public void onFailure(int errorType) {
                NetError.showError(WeChatActivity.this, errorType);
            }
        });
    }

    /**
     * 设置Cookie
     */
    public void setCookie() {
        ((MyApplication) getApplication()).setUserProfile(userInfo);
        // Publishes userInfo to MyApplication, then has CookieStore set its cookie store for the
        // no-password endpoint URL. In this class it runs only after a bind or login reply has set
        // userInfo.
        CookieStore.getInstance(this).setCookieStore(HttpUrl.parse("https://www.app-host.example/plugin.php?id=yz_user:user&ac=nopass"));
    }

    /**
     * 出错跳转：0:绑定跳转，1:登录跳转
     */
    private void errorAction(int errorType) {
        // A long toast shows the service contact from the service_qq string resource before the
        // page opens.
        Toast.makeText(this, "客服QQ:" + getResources().getString(R.string.service_qq), Toast.LENGTH_LONG).show();
        String toUrl = "https://www.app-host.example/";
        // errorType 0 appends the bind path and 1 appends the no-password path; any other value
        // opens the site root.
        switch (errorType) {
            case 0:
                toUrl += "plugin.php?id=yz_user:user&ac=bind";
                break;
            case 1:
                toUrl += "plugin.php?id=yz_user:user&ac=nopass";
                break;
        }
        Jump.browser(this, "友情提示", toUrl, null);
    }

    /**
     * 显示确认对话框
     *
     * @param msg 显示的消息内容
     */
    private void showConfirmDialog(String msg) {
        // The dialog's button only hides it, so the user stays on this screen and can retry.
        Dialog.showConfirmDialog(this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog.hideConfirmDialog();
            }
        });
    }

    /**
     * 打开黑房
     *
     * @param uid 用户UID
     */
    private void openDarkRoom(String uid) {
        // Every stored cookie is cleared before DarkRoomActivity opens, dropping the session. The
        // uid extra is added only when it is non-null.
        CookieStore.getInstance(this).getCookieStore().removeAll();
        Intent intent = new Intent(this, DarkRoomActivity.class);
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving a bind flow with Back clears all stored cookies, while other types keep them.
        // With the literal first, a null type simply skips the clear.
        if ("bind".equals(type)) {
            CookieStore.getInstance(this).getCookieStore().removeAll();
        }
        super.onBackPressed();
    }

    //静态MyHandler内部类
    private static class MyHandler extends Handler {

        //对象的弱引用
        private final WeakReference<WeChatActivity> mActivity;

        private MyHandler(WeChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * 处理信息的方法
         *
         * @param msg 信息
         */
        @Override
        public void handleMessage(Message msg) {

            // Once the activity has been collected, the reference returns null and the message is
            // dropped.
            final WeChatActivity activity = mActivity.get();

            if (activity != null) {
                // Only what 0 and 1 are handled, each passed straight through as errorAction's
                // variant.
                switch (msg.what) {
                    case 0:
                        activity.errorAction(0);
                        break;
                    case 1:
                        activity.errorAction(1);
                        break;
                }
            }
        }
    }

}
