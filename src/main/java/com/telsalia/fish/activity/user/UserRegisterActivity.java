/*
 * Runs a forum sign-up screen: on creation it posts to a pre-registration endpoint, and the
 * response (kept in userRegBeforeData) decides whether a captcha WebView and a rules-agreement box
 * are shown. It also supplies the form field names, hashes and agreement links used later.
 * Pressing register validates the inputs locally in attemptRegister, then registerTask posts a
 * form keyed by those server-supplied names. On success it moves to the login screen with the
 * typed username. Cookies are moved both ways between the app's CookieStore and the WebView's
 * CookieManager around the captcha page load, so both sides share the same cookie set.
 */
package com.telsalia.fish.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserRegBeforeData;
import com.telsalia.fish.data.UserRegisterData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SlantBackground;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * One listener, onClick, serves the register button and both agreement links, dispatching on the
 * view id.
 */
public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private final String quDao = "0";

    private CommonToolbar toolbar;
    private EditText username, password, passwordConfirm, code, field1;
    private WebView webBrowser;
    private LinearLayout codeBox, ruleBox;
    private CheckBox regRule;
    private ProgressBar registerProgress;

    /**
     * Null until registerBefore succeeds; registerTask, getCode and onClick read it, and the first
     * two call registerBefore again instead of proceeding while it is null.
     */
    private UserRegBeforeData userRegBeforeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        LinearLayout slantBackground = findViewById(R.id.slantBackground);

        // Two-color slanted backdrop: the app style color on top, the app background color below.
        SlantBackground bgBuild = SlantBackground.builder()
                .left(61)
                .right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build();
        slantBackground.setBackground(bgBuild);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("用户注册");
        toolbar.setMenuText("登 录");
        // The toolbar's only menu item jumps to login, carrying whatever username is typed so far.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int index) {
                loginActivity();
            }
        });

        registerProgress = findViewById(R.id.registerProgress);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        passwordConfirm = findViewById(R.id.passwordConfirm);
        code = findViewById(R.id.code);
        codeBox = findViewById(R.id.codeBox);
        // Both boxes start hidden; only registerBefore reveals them, once the server says a
        // captcha or a rules agreement applies.
        codeBox.setVisibility(View.GONE);
        ruleBox = findViewById(R.id.ruleBox);
        ruleBox.setVisibility(View.GONE);
        webBrowser = findViewById(R.id.codeImage);
        regRule = findViewById(R.id.regRule);
        field1 = findViewById(R.id.field1);

        TextView btnRegister = findViewById(R.id.btnRegister);
        TextView regRuleUrlA = findViewById(R.id.regRuleUrlA);
        TextView regRuleUrlB = findViewById(R.id.regRuleUrlB);
        btnRegister.setOnClickListener(this);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);

        Function.setViewCornerRadius(this, webBrowser, 5);

        // Fetched at once so field names and hashes are ready before the user can press register.
        registerBefore();
    }

    private void registerBefore() {
        String url = "https://www.app-host.example/plugin.php?id=yz_user:reg&ac=regbefore";
        // Sent with no parameters; a network failure only shows an error, leaving
        // userRegBeforeData null until a later retry.
        NetUtils.post(url, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String result) {
                userRegBeforeData = JSON.parseObject(result, UserRegBeforeData.class);
                if (userRegBeforeData != null) {
                    // The captcha is needed only when seccode is exactly the string "1"; getCode
                    // then loads its page into the WebView.
                    if (userRegBeforeData.getSeccode().equals("1")) {
                        codeBox.setVisibility(View.VISIBLE);
                        getCode();
                    }

                    // A non-empty rules hash both shows the agreement box here and is later sent
                    // as agreebbrule by registerTask.
                    if (userRegBeforeData.getBbRulesHash() != null && !userRegBeforeData.getBbRulesHash().isEmpty()) {
                        ruleBox.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserRegisterActivity.this, code);
            }
        });
    }

    /**
     * If the pre-registration data is missing, nothing is posted: registerBefore is called again
     * and the user must press register once more.
     */
    private void registerTask(String user, String pass, String repass) {
        if (userRegBeforeData != null) {

            Map<String, String> params = new HashMap<>();
            // Keys for username, both passwords and email come from the pre-registration response,
            // so the server chooses the form's field names.
            params.put(userRegBeforeData.getUsername(), user);
            params.put(userRegBeforeData.getPassword(), pass);
            params.put(userRegBeforeData.getPassword2(), repass);
            // The email is derived from the username rather than typed, e.g. username 13800000000
            // becomes 13800000000 followed by a fixed mail domain.
            params.put(userRegBeforeData.getEmail(), user+"@qq.com");
            // The same idhash value is sent under both captcha hash keys.
            params.put("seccodehash", userRegBeforeData.getIdhash());
            params.put("sechash", userRegBeforeData.getIdhash());
            params.put("formhash", userRegBeforeData.getFormhash());
            params.put("regsubmit", "yes");
            params.put("field1", field1.getText().toString());
            // Sent only when text was entered; attemptRegister already refuses an empty captcha
            // whenever seccode is "1".
            if (code != null && !code.getText().toString().isEmpty()) {
                params.put("seccodeverify", code.getText().toString());
            }
            // An unchecked box, or an empty rules hash, leaves agreebbrule out entirely rather
            // than sending an empty value.
            if (regRule.isChecked() && userRegBeforeData.getBbRulesHash() != null && !userRegBeforeData.getBbRulesHash().isEmpty()) {
                params.put("agreebbrule", userRegBeforeData.getBbRulesHash());
            }

            String url = "https://www.app-host.example/api/mobile/index.php?module=register&mod=register";
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    showProgress(true);
                }

                @Override
                public void onSuccess(String result) {
                    showProgress(false);
                    UserRegisterData regData = null;
                    // A malformed body is caught here and falls through to the same generic
                    // failure toast as a missing message.
                    try {
                        regData = JSON.parseObject(result, UserRegisterData.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (regData == null || regData.getMessage() == null) {
                        Dialog.toast(UserRegisterActivity.this, "注册失败，请重试");
                        return;
                    }
                    String messageval = regData.getMessage().getMessageval();
                    // Only messageval "register_succeed" counts as success; any other value shows
                    // the server's messagestr text.
                    if ("register_succeed".equals(messageval)) {
                        Dialog.toast(UserRegisterActivity.this, "注册成功，请登录！");

                        loginActivity();
                    } else {
                        Dialog.toast(UserRegisterActivity.this, regData.getMessage().getMessagestr());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(UserRegisterActivity.this, code);
                }
            });
        } else {
            registerBefore();
        }
    }

    /**
     * Checks run from captcha up to username, and each failing check overwrites focusView, so
     * focus lands on the username if it fails, else password, else confirmation, else captcha.
     */
    private void attemptRegister() {
        username.setError(null);
        password.setError(null);
        passwordConfirm.setError(null);
        code.setError(null);
        String strUsername = username.getText().toString();
        String strPassword = password.getText().toString();
        String strPasswordConfirm = passwordConfirm.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (userRegBeforeData != null && userRegBeforeData.getSeccode().equals("1") && TextUtils.isEmpty(code.getText().toString())) {
            code.setError("验证码不能为空");
            focusView = code;
            cancel = true;
        }

        // The mismatch check runs before the emptiness check on the same field. With password
        // "abcdef" and an empty confirmation, the mismatch error is replaced by the empty-password
        // error.
        if (!strPassword.equals(strPasswordConfirm)) {
            passwordConfirm.setError("两次输入的密码不一样");
            focusView = passwordConfirm;
            cancel = true;
        }

        if (TextUtils.isEmpty(strPasswordConfirm)) {
            passwordConfirm.setError("密码不能为空");
            focusView = passwordConfirm;
            cancel = true;
        } else if (verifyTooShort(strPasswordConfirm)) {
            passwordConfirm.setError("密码长度需大于等于6位");
            focusView = passwordConfirm;
            cancel = true;
        }

        if (TextUtils.isEmpty(strPassword)) {
            password.setError("密码不能为空");
            focusView = password;
            cancel = true;
        } else if (verifyTooShort(strPassword)) {
            password.setError("密码长度需大于等于6位");
            focusView = password;
            cancel = true;
        }

        if (TextUtils.isEmpty(strUsername)) {
            username.setError("用户名不能为空");
            focusView = username;
            cancel = true;
        } else if (!strUsername.startsWith("1") || strUsername.length() != 11) {
            username.setError("请输入1开头的11位手机号");
            focusView = username;
            cancel = true;
        }

        // focusView is set by every branch that sets cancel, so it is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            registerTask(strUsername, strPassword, strPasswordConfirm);
        }
    }

    /**
     * 邮箱地址验证
     */
    private boolean verifyEmail(String email) {
        return email.contains("@");
    }

    /**
     * Six or more characters pass; "abcde" (five) is too short.
     */
    private boolean verifyTooShort(String value) {
        return value.length() < 6;
    }

    private void showProgress(boolean show) {
        registerProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Any navigation the captcha page starts, such as a tapped link, is replaced by a fresh load
     * of the captcha page.
     */
    private void getCode() {
        if (userRegBeforeData != null) {
            webBrowser.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl("https://www.app-host.example/api/mobile/index.php?version=4&module=seccodehtml");

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("tag", "onPageFinished: ");
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        HttpUrl discuzUrl = HttpUrl.parse(url);
                        if (discuzUrl != null) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            String cookieStr = cookieManager.getCookie(url);
                            if (!TextUtils.isEmpty(cookieStr)) {
                                List<Cookie> cookies = new ArrayList<>();
                                // The cookie header string is split on ";" and each name=value
                                // part is parsed against the page URL.
                                String[] cookie = cookieStr.split(";");

                                for (String str : cookie) {
                                    // Only the cookie name is logged, never its value.
                                    Log.d("tag", "synCookies out: " + str.split("=", 2)[0].trim());
                                    cookies.add(Cookie.parse(discuzUrl, str));
                                }

                                CookieStore.getInstance(UserRegisterActivity.this).saveFromResponse(discuzUrl, cookies);
                            }
                        }
                    }

                    super.onPageFinished(view, url);
                }
            });

            String domain = "https://www.app-host.example/";
            // Cookies are synced before loadUrl so that the captcha request already carries the
            // app's stored cookies.
            synCookies(UserRegisterActivity.this, domain);
            webBrowser.loadUrl("https://www.app-host.example/api/mobile/index.php?version=4&module=seccodehtml");
        } else {
            registerBefore();
        }
    }

    /**
     * Clears every WebView cookie, then writes each stored cookie for the fixed host onto url as a
     * bare name=value pair; expiry, path and other attributes are not carried over.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later use removeAllCookies and flush; older versions fall back to
        // removeAllCookie with CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);

        URL mURL = null;
        try {
            mURL = new URL("https://www.app-host.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The lookup uses the host of the fixed site URL, not the url argument, which is only the
        // target for setCookie.
        List<Cookie> cookies = CookieStore.getInstance(this).getCookieStore().getCookies(mURL.getHost());

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                Log.d("tag", "synCookies in: name=" + cookie.name());
                cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister: {
                attemptRegister();
                break;
            }
            case R.id.regRuleUrlA: {
                // The agreement link opens the in-app browser only when the server sent a
                // non-empty address; otherwise the tap does nothing.
                if (userRegBeforeData != null && userRegBeforeData.getBbRulesAgreement() != null && !userRegBeforeData.getBbRulesAgreement().isEmpty()) {
                    Intent intent = new Intent(this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "用户协议");
                    intent.putExtra("browserAddress", userRegBeforeData.getBbRulesAgreement());
                    startActivity(intent);
                }
                break;
            }
            case R.id.regRuleUrlB: {
                // Same as the agreement link, for the privacy-policy address.
                if (userRegBeforeData != null && userRegBeforeData.getBbRulesPrivacy() != null && !userRegBeforeData.getBbRulesPrivacy().isEmpty()) {
                    Intent intent = new Intent(this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "隐私政策");
                    intent.putExtra("browserAddress", userRegBeforeData.getBbRulesPrivacy());
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * finish removes this screen, so leaving the login screen does not return here.
     */
    private void loginActivity() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        Log.d("tag", "loginActivity: username" + username.getText().toString());
        intent.putExtra("username", username.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Every close, including the one in loginActivity, plays the left_in/right_out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
