/*
 * Verifies a phone number by SMS code for three flows chosen by the "mode" extra: binding a
 * number, replacing a bound number ("update"), or resetting the account password ("password").
 * Both buttons route through onClick into attemptNext, which validates the fields and dispatches
 * to one of three POST requests against the same plugin endpoint, each with a different mode
 * parameter. A successful send starts a Timer whose CountDownTask posts one message per second to
 * MyHandler, which updates the send button on the main thread until the count reaches zero. A
 * successful bind or password change hands a result Intent back to the caller and finishes, and
 * finish stops any running timer.
 */
package com.telsalia.fish.activity.tool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for both the send-code and positive buttons; the layout must supply
 * toolbar, mobile, code, password, sendCode and positive views.
 */
public class SmsVerifyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Re-read from the application on each send or bind attempt rather than once at creation, so a
     * login made in the meantime is picked up; a member_uid of "0" counts as not logged in.
     */
    private UserProfileData userInfo;
    /**
     * Created on the thread that constructs the activity, so its messages are handled on the main
     * looper, which lets the timer thread update the button through it.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Null until the first successful send; cancelled when the count reaches zero and again in
     * finish.
     */
    private Timer mTimer;

    private EditText mobile, code, password;
    private TextView sendCode;
    /**
     * Taken once from the launching Intent; a null value makes the screen close immediately in
     * onCreate.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        password = findViewById(R.id.password);
        sendCode = findViewById(R.id.sendCode);
        sendCode.setOnClickListener(this);

        // Any value other than "update" or "password" falls to the default bind labels; the
        // password field is shown only in "password" mode.
        mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            TextView positiveButton = findViewById(R.id.positive);
            positiveButton.setOnClickListener(this);
            password.setVisibility(View.GONE);
            switch (mode) {
                case "update":
                    toolbar.setTitle("更换手机号");
                    positiveButton.setText("确认绑定");
                    break;
                case "password":
                    toolbar.setTitle("修改账户密码");
                    positiveButton.setText("确认修改");
                    password.setVisibility(View.VISIBLE);
                    break;
                default:
                    toolbar.setTitle("绑定手机号");
                    positiveButton.setText("立即绑定");
                    break;
            }
        } else {
            // The positive button gets its listener only when a mode is present, so this branch
            // just reports the error and closes.
            Toast.makeText(this, "验证模式错误！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Disables the button before posting so repeated taps cannot send again while the request is
     * in flight; template "1" is used for binding and "2" for password reset, as chosen in
     * attemptNext.
     */
    private void sendCodeAction(String phone, String template) {
        sendCode.setText("发送中...");
        sendCode.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("template", template);
        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_api:sms&mode=send", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // A network failure restores the original label and re-enables the button so the
                // user can retry.
                sendCode.setText("发送验证码");
                sendCode.setEnabled(true);
                NetError.showError(SmsVerifyActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                if (result != null) {
                    if (result.getCode().equals("success")) {
                        // Starts after 1 ms and then fires every 1000 ms: the task posts 60, 59,
                        // and so on down to 0, so the button counts down for about a minute before
                        // the zero message resets it.
                        mTimer = new Timer();
                        mTimer.schedule(new CountDownTask(60), 1, 1000);
                    } else {
                        sendCode.setText("发送验证码");
                        sendCode.setEnabled(true);
                    }
                    // The server message is shown whether the send succeeded or not.
                    Dialog.toast(SmsVerifyActivity.this, result.getMsg());
                }
            }
        });
    }

    /**
     * Repeats the login check because the positive-button path in onClick does not check before
     * calling; a guest is sent to login instead of posting.
     */
    private void bindMobileAction(final String phone, String code) {
        userInfo = ((MyApplication) getApplication()).getUserProfile();
        if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            NetUtils.post("https://www.app-server.example/plugin.php?id=yz_api:sms&mode=bind", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(SmsVerifyActivity.this, code);
                }

                @Override
                public void onSuccess(String json) {
                    AppResult result = JSON.parseObject(json, AppResult.class);
                    if (result != null) {
                        if (result.getCode().equals("success")) {
                            // The new number goes back in the "phone" extra with RESULT_OK, for
                            // whichever activity started this screen for a result to read.
                            Intent intent = new Intent(SmsVerifyActivity.this, UserProfileActivity.class);
                            intent.putExtra("phone", phone);
                            SmsVerifyActivity.this.setResult(RESULT_OK, intent);
                            SmsVerifyActivity.this.finish();
                        }
                        Dialog.toast(SmsVerifyActivity.this, result.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * No login check is made here, so this path can run for a user who is signed out.
     */
    private void changePassword(String phone, String code, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("password", password);

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_api:sms&mode=pass", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // Hides the soft keyboard just before the request goes out.
                Tools.hideInput(SmsVerifyActivity.this);
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(SmsVerifyActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                if (result != null) {
                    if (result.getCode().equals("success")) {
                        Dialog.toast(SmsVerifyActivity.this, "修改成功");
                        Intent intent = new Intent(SmsVerifyActivity.this, UserLoginActivity.class);
                        // On success the response message is passed back as the "username" extra
                        // rather than displayed; the fixed success toast is shown instead.
                        intent.putExtra("username", result.getMsg());
                        SmsVerifyActivity.this.setResult(RESULT_OK, intent);
                        SmsVerifyActivity.this.finish();
                    } else {
                        Dialog.toast(SmsVerifyActivity.this, result.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Checks the fields in the order password, code, mobile, and each failing check overwrites
     * focusView, so the last failure wins focus. For example, with mobile and code both empty,
     * both fields show errors and focus goes to mobile. The send actions check only the mobile
     * field.
     */
    private void attemptNext(String action) {
        // Clears stale errors from the previous attempt before checking again.
        password.setError(null);
        code.setError(null);
        mobile.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (action.equals("actionForPass") && TextUtils.isEmpty(password.getText().toString().trim())) {
            password.setError("新密码不能为空");
            focusView = password;
            cancel = true;
        }

        // The code is required only for the two submit actions, never for sending.
        if ((action.equals("actionFroBind") || action.equals("actionForPass")) && TextUtils.isEmpty(code.getText().toString().trim())) {
            code.setError("验证码不能为空");
            focusView = code;
            cancel = true;
        }

        if (TextUtils.isEmpty(mobile.getText().toString().trim())) {
            mobile.setError("手机号不能为空");
            focusView = mobile;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Action strings must match exactly those passed from onClick; an action not listed
            // here does nothing after validation.
            switch (action) {
                case "sendForBind":
                    sendCodeAction(mobile.getText().toString(), "1");
                    break;
                case "sendForPass":
                    sendCodeAction(mobile.getText().toString(), "2");
                    break;
                case "actionFroBind":
                    bindMobileAction(mobile.getText().toString(), code.getText().toString());
                    break;
                case "actionForPass":
                    changePassword(mobile.getText().toString(), code.getText().toString(), password.getText().toString());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendCode:
                // Password mode sends without a login check; every other mode needs a logged-in
                // user.
                if (mode != null && mode.equals("password")) {
                    attemptNext("sendForPass");
                } else {
                    userInfo = ((MyApplication) getApplication()).getUserProfile();
                    if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
                        attemptNext("sendForBind");
                    } else {
                        Jump.login(this);
                    }
                }
                break;

            case R.id.positive:
                if (mode != null && mode.equals("password")) {
                    attemptNext("actionForPass");
                } else {
                    attemptNext("actionFroBind");
                }
                break;
        }
    }

    /**
     * Static and holding only a weak reference to the activity, so messages still queued after the
     * screen closes do not keep it reachable, and they are dropped once it has been collected.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SmsVerifyActivity> mActivity;

        private MyHandler(SmsVerifyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SmsVerifyActivity activity = mActivity.get();
            // Only what == 0 is handled, which is the value CountDownTask sets.
            if (activity != null && msg.what == 0) {
                if (msg.arg1 == 0) {
                    // Zero ends the countdown: the timer is cancelled so no negative counts are
                    // posted, and the button is reset for another send.
                    activity.mTimer.cancel();
                    activity.sendCode.setText("发送验证码");
                    activity.sendCode.setEnabled(true);
                } else {
                    activity.sendCode.setText(msg.arg1 + " S");
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown when the screen closes, so the timer thread does not keep posting to
        // the handler.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * An inner class rather than a static one so it can reach mHandler; the count lives in the
     * task, so each new Timer starts from a fresh 60.
     */
    public class CountDownTask extends TimerTask {
        private int i;

        private CountDownTask(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            Log.d("tag", "run: limitSec" + i);
            Message message = Message.obtain();
            message.what = 0;
            // Post-decrement sends the current value and then lowers it, so the first run sends 60
            // and the sixty-first sends 0.
            message.arg1 = i--;
            mHandler.sendMessage(message);
        }
    }
}
