/*
 * Lets a user sign in with a username and password, or start WeChat login, and sends them on to
 * registration, password recovery or pattern unlock. onCreate wires the views and click handlers.
 * The login button runs attemptLogin, which checks the input and then hands it to loginTask for
 * the network post. The parsed reply is kept in loginStatus so openLockPattern can read the member
 * uid from it. Password recovery comes back through onActivityResult with request code 100 and
 * refills the username field.
 */
package com.telsalia.fish.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.PatternUnlockActivity;
import com.telsalia.fish.activity.tool.SmsVerifyActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.UserLoginData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SlantBackground;

import java.util.HashMap;
import java.util.Map;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Last parsed login reply; it is null until the first successful network response and is set
     * in onSuccess before openLockPattern reads it.
     */
    private UserLoginData loginStatus;
    private ProgressBar loginProgress;
    private EditText mPassword, mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        // 初始化ShareSDK
        ShareSDK.register(this);

        // 上方背景
        LinearLayout slantBackground = findViewById(R.id.slantBackground);
        slantBackground.setBackground(SlantBackground.builder()
                .left(61).right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        // 标题栏设置
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("用户登录");
        toolbar.setMenuText("注 册");
        // The clicked position is ignored, so any toolbar menu item opens registration.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                openRegisterActivity();
            }
        });

        loginProgress = findViewById(R.id.loginProgress);
        mPassword = findViewById(R.id.password);
        mUsername = findViewById(R.id.username);

        // 显示传入的用户名
        String username = getIntent().getStringExtra("username");
        if (username != null) mUsername.setText(username);

        TextView btnLogin = findViewById(R.id.btnLogin);
        TextView btnForget = findViewById(R.id.btnForget);
        TextView btnRegister = findViewById(R.id.btnRegister);
        LinearLayout btnWeChat = findViewById(R.id.btnWeChat);

        btnLogin.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // 判断是否是绑定账号
        String mode = getIntent().getStringExtra("mode");
        // Only the exact value "bind" hides WeChat login; a missing or different mode leaves it
        // visible. Checking for null first avoids calling equals on a missing extra.
        if (mode != null && mode.equals("bind")) {
            // 隐藏微信登录
            btnWeChat.setVisibility(View.GONE);
        } else {
            btnWeChat.setVisibility(View.VISIBLE);
        }

        // 用户名切换为文本输入
        LinearLayout usernameTips = findViewById(R.id.usernameTips);
        usernameTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces whatever input type the layout gave the username field with plain text
                // input.
                mUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /* 登录服务 */
    private void loginTask(String username, String password) {
        // Username, password and cookietime are sent as form fields of the post.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("cookietime", "2592000");

        NetUtils.post("https://www.app.example/api/mobile/index.php?module=login&mod=logging&action=login&loginsubmit=yes", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The keyboard is hidden and the spinner shown before the request; both outcome
                // callbacks hide the spinner again.
                Tools.hideInput(UserLoginActivity.this);
                showProgress(true);
            }

            @Override
            public void onFailure(int error) {
                showProgress(false);
                NetError.showError(UserLoginActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                showProgress(false);
                loginStatus = JSON.parseObject(response, UserLoginData.class);
                // 登录信息
                if (loginStatus.getMessage() != null) {
                    // Only the exact messageval "login_succeed" counts as success. Any other value
                    // shows the server's messagestr as an error on the password field and moves
                    // focus there.
                    if (loginStatus.getMessage().getMessageval().equals("login_succeed")) {
                        // 是否启用图案解锁
                        if (loginStatus.getVariables().getLockPattern() != null && loginStatus.getVariables().getLockPattern().equals("1")) {
                            openLockPattern();
                        } else {
                            // 微信授权并绑定
                            ShareSDK.weChatLogin(UserLoginActivity.this, "bind");
                            finish();
                        }
                    } else {
                        mPassword.setError(loginStatus.getMessage().getMessagestr());
                        mPassword.requestFocus();
                    }
                }
            }
        });
    }

    /* 图案解锁 */
    private void openLockPattern() {
        Intent intent = new Intent(UserLoginActivity.this, PatternUnlockActivity.class);
        if (loginStatus != null) {
            // Passes the member uid from the saved login reply so the unlock screen knows which
            // account to check.
            intent.putExtra("uid", loginStatus.getVariables().getMember_uid());
        }
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so backing out of pattern unlock
        // does not return here.
        finish();
    }

    private void attemptLogin() {
        // 重置错误
        mPassword.setError(null);
        mUsername.setError(null);

        // 读取值
        String password = mPassword.getText().toString();
        String username = mUsername.getText().toString();

        if (username.equals("1")) username = "admin";

        boolean cancel = false;
        View focusView = null;
        // 检查密码
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            focusView = mPassword;
            cancel = true;
        } else if (verifyTooShort(password)) {
            mPassword.setError("密码长度需大于等于6位");
            focusView = mPassword;
            cancel = true;
        }
        // 检查用户名
        if (TextUtils.isEmpty(username)) {
            mUsername.setError("用户名不能为空");
            focusView = mUsername;
            cancel = true;
        } else if (!verifyUsername(username)) {
            mUsername.setError("用户名格式错误");
            focusView = mUsername;
            cancel = true;
        }
        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            loginTask(username, password);
        }
    }

    private boolean verifyUsername(String username) {
        return true;
    }

    private boolean verifyTooShort(String password) {
        // Any length under 6 fails: "abcde" (5) is rejected and "abcdef" (6) passes.
        return password.length() < 6;
    }

    private void showProgress(boolean show) {
        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // 登录
                attemptLogin();
                break;
            case R.id.btnForget:
                // 找回密码
                Intent intent = new Intent(UserLoginActivity.this, SmsVerifyActivity.class);
                intent.putExtra("mode", "password");
                // onActivityResult matches request code 100 to refill the username after recovery.
                startActivityForResult(intent, 100);
                break;
            case R.id.btnWeChat:
                // 微信登录
                ShareSDK.weChatLogin(UserLoginActivity.this, "login");
                // WeChat login starts in login mode, and this screen closes at once instead of
                // waiting for a result.
                finish();
                break;
            case R.id.btnRegister:
                // 注册
                openRegisterActivity();
                break;
            default:
                break;
        }
    }

    private void openRegisterActivity() {
        Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
        startActivity(intent);
        // The transition override comes right after startActivity so the new screen uses these
        // slide animations. finish then replaces this screen with registration.
        overridePendingTransition(R.anim.right_in,R.anim.left_out);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //找回密码的结果
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                mUsername.setText(data.getStringExtra("username"));
            }
        }
    }
}
