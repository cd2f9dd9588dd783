/*
 * Provides an admin sign-in screen where the login button first validates the username and
 * password locally. Only when both pass is a POST sent to the admin login endpoint. A response
 * code of 200 stores the returned token through NetUtils.setAdminToken and closes the screen,
 * returning control to whoever opened it. Other codes and transport failures are reported through
 * UnionError, and the screen stays open for another try.
 */
package com.telsalia.fish.activity.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SlantBackground;

import java.util.HashMap;
import java.util.Map;

public class AdminLoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate and read only when the login button is pressed.
     */
    private EditText mPassword, mUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        // view
        LinearLayout background = findViewById(R.id.slantBackground);
        background.setBackground(SlantBackground.builder()
                .left(61)
                .right(25)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("后台管理登录");

        // action
        mPassword = findViewById(R.id.password);
        mUsername = findViewById(R.id.username);

        TextView login = findViewById(R.id.btnLogin);
        login.setOnClickListener(this);
    }

    /**
     * Clears errors from the previous attempt first, so only problems found in this attempt are
     * shown.
     */
    private void attemptLogin() {
        mPassword.setError(null);
        mUsername.setError(null);

        String password = mPassword.getText().toString();
        String username = mUsername.getText().toString();
        // An input of exactly "1" is submitted as "admin".
        if (username.equals("1")) {
            username = "admin";
        }

        boolean cancel = false;
        View focusView = null;

        // The password is checked before the username, so when both fail the username field takes
        // focus last, while both still show their errors.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            focusView = mPassword;
            cancel = true;
        } else if (verifyTooShort(password)) {
            mPassword.setError("密码长度需大于等于6位");
            focusView = mPassword;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            mUsername.setError("用户名不能为空");
            focusView = mUsername;
            cancel = true;
        } else if (!verifyUsername(username)) {
            mUsername.setError("用户名格式错误");
            focusView = mUsername;
            cancel = true;
        }

        // When cancel is true, one of the branches above has always set focusView, so requestFocus
        // never runs on null.
        if (cancel) {
            focusView.requestFocus();
        } else {
            adminCenterLogin(username, password);
        }
    }

    /**
     * Sends the credentials as form values. The listener's callbacks decide whether the screen
     * closes or stays open with an error.
     */
    private void adminCenterLogin(String username, String password) {
        Map<String, String> values = new HashMap<>();
        values.put("username", username);
        values.put("password", password);
        NetUtils.foodPost("https://api.app.example/admin/api.login/login", values, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                UnionResult result = JSON.parseObject(response, UnionResult.class);
                if (result.getCode() == 200) {
                    // The token is saved before finish(), so the screen that regains focus can use
                    // it immediately.
                    NetUtils.setAdminToken(AdminLoginActivity.this, result.getData().getToken());
                    finish();
                } else {
                    UnionError.showError(AdminLoginActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(AdminLoginActivity.this, code);
            }

        });
    }

    private boolean verifyUsername(String username) {
        return true;
    }

    private boolean verifyTooShort(String password) {
        // A six-character password passes and a five-character one fails.
        return password.length() < 6;
    }

    @Override
    public void onClick(View v) {
        // Only the login button registers this listener, so this is the single entry point to
        // attemptLogin.
        switch (v.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
        }
    }

}
