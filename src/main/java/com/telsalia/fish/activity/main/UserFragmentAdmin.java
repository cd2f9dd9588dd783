/*
 * Shows an admin panel of six buttons and a count fetched from a server. onCreateView inflates the
 * layout and stores the views, and onViewCreated then wires the clicks and starts the count
 * request, so the views must already be bound. Three buttons open their screens directly. The
 * other three first check NetUtils.getAdminToken() and, when it is null, hand off to
 * Jump.adminLogin. A dialog-based login also exists: it posts credentials and, on a 200 code,
 * passes the returned token to NetUtils.setAdminToken, which is the same holder onClick reads.
 */
package com.telsalia.fish.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.ExtractLogsActivity;
import com.telsalia.fish.activity.admin.AdminReportActivity;
import com.telsalia.fish.activity.admin.AdminWordActivity;
import com.telsalia.fish.activity.admin.AuditTaskActivity;
import com.telsalia.fish.activity.admin.CreditAuditActivity;
import com.telsalia.fish.activity.admin.TaskCloseActivity;
import com.telsalia.fish.base.AppSign;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;

import java.util.HashMap;
import java.util.Map;

public class UserFragmentAdmin extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreateView; it is used later by intents, dialogs and network
     * callbacks.
     */
    private Context mContext;
    private LinearLayout btnSearch, btnPay, btnCredit, btnAudit, btnReport, btnClose;
    private TextView dataCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is captured before any view work, because the network callbacks and click
        // handlers read mContext rather than calling getActivity() again.
        mContext = getActivity();

        View rootView = View.inflate(getActivity(), R.layout.fragment_user_admin, null);

        btnSearch = rootView.findViewById(R.id.btnSearch);
        btnPay = rootView.findViewById(R.id.btnPay);
        btnCredit = rootView.findViewById(R.id.btnCredit);
        btnAudit = rootView.findViewById(R.id.btnAudit);
        btnReport = rootView.findViewById(R.id.btnReport);
        btnClose = rootView.findViewById(R.id.btnClose);

        dataCount = rootView.findViewById(R.id.dataCount);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSearch.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnCredit.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Runs only after all listeners are set. The result arrives asynchronously through the
        // callback.
        updateCount();

        AppSign.getSignInfo(mContext, "MD5");
        AppSign.getSignInfo(mContext, "SHA1");
    }

    private void updateCount() {
        // Sends no parameters. On success the raw response body is written unchanged into
        // dataCount. On failure the existing text is left as it is.
        NetUtils.get("https://www.stats-host.example/plugin.php?id=yz_api:index&ac=count", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                dataCount.setText(response);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Routes clicks by view id. Search, pay and credit need no admin token. Audit, report and
     * close need a non-null token, and without one every such click goes to Jump.adminLogin. If a
     * token exists but the id matches none of the three, nothing happens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSearch) {
            Intent intent = new Intent(mContext, AdminWordActivity.class);
            intent.putExtra("type", "search");
            startActivity(intent);
        } else if (id == R.id.btnPay) {
            Intent intent = new Intent(mContext, ExtractLogsActivity.class);
            intent.putExtra("mode", "audit");
            startActivity(intent);
        } else if (id == R.id.btnCredit) {
            startActivity(new Intent(mContext, CreditAuditActivity.class));
        } else if (NetUtils.getAdminToken() != null) {
            if (id == R.id.btnAudit) {
                startActivity(new Intent(mContext, AuditTaskActivity.class));
            } else if (id == R.id.btnReport) {
                startActivity(new Intent(mContext, AdminReportActivity.class));
            } else if (id == R.id.btnClose) {
                startActivity(new Intent(mContext, TaskCloseActivity.class));
            }
        } else {
            Jump.adminLogin(mContext);
        }
    }

    /**
     * Built on the first showLoginDialog call and reused on later calls, so its view keeps any
     * text typed earlier.
     */
    private AlertDialog loginDialog;
    private View loginDialogView;

    /**
     * The title, tips, hints and button label are reset on every show. The positive-button
     * listener is also replaced each time, so only the latest one fires.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            loginDialogView = View.inflate(mContext, R.layout.dialog_add_account, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(loginDialogView);
            loginDialog = builder.create();
        }

        TextView dialogTitle = loginDialogView.findViewById(R.id.title);
        TextView dialogTips = loginDialogView.findViewById(R.id.tips);
        dialogTitle.setText("后台管理登录");
        dialogTips.setText("");

        final EditText dialogName = loginDialogView.findViewById(R.id.dialogName);
        final EditText dialogNumber = loginDialogView.findViewById(R.id.dialogNumber);
        dialogName.setHint("请输入账号");
        dialogNumber.setHint("请输入密码");
        TextView positiveButton = loginDialogView.findViewById(R.id.positive);
        positiveButton.setText("确认登录");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears old errors first, so a corrected field does not keep showing its previous
                // message.
                dialogName.setError(null);
                dialogNumber.setError(null);
                boolean valid = true;

                // Trimming means input made only of spaces counts as empty. For example, "  " for
                // the name fails the check below.
                String name = dialogName.getText().toString().trim();
                String password = dialogNumber.getText().toString().trim();

                // Both checks always run, so both fields can show errors together. When both are
                // empty, focus ends on the password field because its requestFocus runs last.
                if (TextUtils.isEmpty(name)) {
                    dialogName.setError("账号不能为空");
                    dialogName.requestFocus();
                    valid = false;
                }

                if (TextUtils.isEmpty(password)) {
                    dialogNumber.setError("密码不能为空");
                    dialogNumber.requestFocus();
                    valid = false;
                }

                if (valid) {
                    adminCenterLogin(dialogName.getText().toString(), dialogNumber.getText().toString());
                }
            }
        });

        Dialog.dialogShowStyle(mContext, loginDialog);
    }

    /**
     * Sends username and password as form parameters through NetUtils.foodPost.
     */
    private void adminCenterLogin(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        NetUtils.foodPost("https://api.admin-host.example/admin/api.login/login", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                UnionResult result = JSON.parseObject(response, UnionResult.class);
                // Only code 200 is treated as success. It stores the token from result.getData()
                // and closes the dialog. Any other code is passed, together with the server
                // message, to UnionError.showError.
                if (result.getCode() == 200) {
                    NetUtils.setAdminToken(mContext, result.getData().getToken());
                    loginDialog.dismiss();
                } else {
                    UnionError.showError(mContext, result.getCode(), result.getMsg());
                }
            }

            // A transport failure reports only its error code, and the dialog stays open for
            // another attempt.
            @Override
            public void onFailure(int errorCode) {
                UnionError.showError(mContext, errorCode);
            }
        });
    }
}
