/*
 * Shows one report's message thread and lets the viewer act on it according to the "status" extra
 * of the launching Intent. onCreate wires the views and picks the label text and click action from
 * that status, where a missing value counts as "5". It then loads the thread through the user
 * endpoint, or through the admin endpoint when the "mode" extra equals "admin"; both paths feed
 * setAdapter, which owns the single ReportViewAdapter. A user can ask for customer service, while
 * an admin can take the case and then rule on it with three buttons, and the admin actions pass
 * the new status back to the caller through setResult. A RESULT_OK return from the image screen
 * (request 101) reloads the thread through the same mode branch.
 */
package com.telsalia.fish.activity.taskreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.admin.AdminReportActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskReportData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportViewActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView msgList;
    private LinearLayout actionBox;
    private TextView reportCustomer;

    /**
     * Created by the first setAdapter call and reused afterwards, so the ListView keeps one
     * adapter for the life of the screen.
     */
    private ReportViewAdapter reportViewAdapter;
    /**
     * Read once in onCreate. Any value other than "admin", including null, selects the user
     * endpoints both at first load and at the reload in onActivityResult.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("举报详情");

        msgList = findViewById(R.id.msgList);

        TextView reportPlea = findViewById(R.id.reportPlea);
        reportPlea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the report id on to the image picker in "adminPlea" mode; request code
                // 101 is the value onActivityResult matches to reload the thread.
                Intent imageSelect = new Intent(ReportViewActivity.this, ImageSelectActivity.class);
                imageSelect.putExtra("mode", "adminPlea");
                imageSelect.putExtra("reportID", getIntent().getStringExtra("reportID"));
                startActivityForResult(imageSelect, 101);
            }
        });
        actionBox = findViewById(R.id.actionBox);
        reportCustomer = findViewById(R.id.reportCustomer);

        String status = getIntent().getStringExtra("status");
        // A missing status falls into case "5", so the label shows the finished text and neither a
        // click action nor the action box is set up.
        if (status == null) {
            status = "5";
        }
        // Only "3" and the default branch attach a click listener to the label, while "4" instead
        // reveals the ruling buttons. An unlisted value, e.g. "1", lands in default and lets a
        // user apply for service.
        switch (status) {
            case "3"://待介入
                reportCustomer.setText("等待客服介入");
                reportCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog.showConfirmDialog(ReportViewActivity.this, "确认介入？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog is hidden before the request is sent, so a
                                // slow network leaves no dialog on screen.
                                Dialog.hideConfirmDialog();
                                joinCustomer();
                            }
                        });
                    }
                });
                break;
            case "4"://待裁决
                reportCustomer.setText("等待客服裁决");
                actionBox.setVisibility(View.VISIBLE);
                break;
            case "5"://已结束
                reportCustomer.setText("已经结束");
                break;
            default://申请客服介入
                reportCustomer.setText("申请客服介入");
                reportCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog.showConfirmDialog(ReportViewActivity.this, "申请客服介入？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Dialog.hideConfirmDialog();
                                applyCustomer();
                            }
                        });
                    }
                });
                break;
        }

        TextView businessWin = findViewById(R.id.businessWin);
        TextView userWin = findViewById(R.id.userWin);
        TextView noWin = findViewById(R.id.noWin);
        // The three ruling buttons share this activity's onClick, which maps each view id to a
        // rule code for whoWin.
        businessWin.setOnClickListener(this);
        userWin.setOnClickListener(this);
        noWin.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        if (mode == null || !mode.equals("admin")) {
            getReportData();
        } else {
            getAdminReportData();
        }
    }

    /**
     * Loads the thread as the logged-in user. With no stored profile it opens login and sends
     * nothing; otherwise it posts uid and report_id, signed by Function.setTaskSign, and hands the
     * data list to setAdapter.
     */
    private void getReportData() {
        UserProfileData profileData = Function.getUserProfile(this);
        if (profileData == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", profileData.getVariables().getMember_uid());
        params.put("report_id", getIntent().getStringExtra("reportID"));

        NetUtils.post("https://api.service.example/api/report/info", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // On network failure an empty adapter is installed if none exists yet; an existing
                // adapter keeps its rows because updateAdapter ignores null.
                setAdapter(null);
                UnionError.showError(ReportViewActivity.this, code);
            }

            @Override
            public void onSuccess(String s) {
                TaskReportData taskReportData = JSON.parseObject(s, TaskReportData.class);

                // Only code 200 counts as success. Any other code is shown together with the
                // server message, and the list is left as it was.
                if (taskReportData.getCode() == 200) {
                    setAdapter(taskReportData.getData());
                } else {
                    UnionError.showError(ReportViewActivity.this, taskReportData.getCode(), taskReportData.getMsg());
                }
            }
        });
    }

    /**
     * Admin variant that sends only report_id through adminPost, with no uid or profile check.
     * Code 20001 sends the admin to the admin login screen instead of showing an error.
     */
    private void getAdminReportData() {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", getIntent().getStringExtra("reportID"));

        NetUtils.adminPost("https://api.service.example/admin/api.report/info", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                UnionError.showError(ReportViewActivity.this, code);
            }

            @Override
            public void onSuccess(String s) {
                TaskReportData taskReportData = JSON.parseObject(s, TaskReportData.class);

                if (taskReportData.getCode() == 200) {
                    setAdapter(taskReportData.getData());
                } else if (taskReportData.getCode() == 20001) {
                    Jump.adminLogin(ReportViewActivity.this);
                } else {
                    UnionError.showError(ReportViewActivity.this, taskReportData.getCode(), taskReportData.getMsg());
                }
            }
        });
    }

    /**
     * Creates the adapter on the first call and binds it to msgList; later calls swap the data in
     * place. Null gives an empty list the first time and no change afterwards.
     */
    private void setAdapter(List<TaskReportData.ReportBean> reportBeans) {
        if (reportViewAdapter == null) {
            reportViewAdapter = new ReportViewAdapter(this, reportBeans);
            msgList.setAdapter(reportViewAdapter);
        } else {
            reportViewAdapter.updateAdapter(reportBeans);
        }
    }

    /**
     * Asks for customer service as the user. On code 200 it toasts the server message and switches
     * the label to the waiting-for-intervention text without reloading the thread.
     */
    private void applyCustomer() {
        UserProfileData profileData = Function.getUserProfile(this);
        if (profileData == null) {
            Jump.login(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", profileData.getVariables().getMember_uid());
        params.put("report_id", getIntent().getStringExtra("reportID"));

        NetUtils.post("https://api.service.example/api/report/callCenter", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                UnionError.showError(ReportViewActivity.this, code);
            }

            @Override
            public void onSuccess(String s) {
                Dialog.hideConfirmDialog();

                UnionResult result = JSON.parseObject(s, UnionResult.class);
                if (result.getCode() == 200) {
                    Dialog.toast(ReportViewActivity.this, result.getMsg());
                    reportCustomer.setText("等待客服介入");
                } else {
                    UnionError.showError(ReportViewActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }

    /**
     * Lets an admin take the case. On success the ruling buttons appear, the label moves to the
     * awaiting-ruling text, and "newStatus"="4" is set for the caller without finishing, so the
     * admin can rule straight away.
     */
    private void joinCustomer() {
        Map<String, String> params = new HashMap<>();
        params.put("report_id", getIntent().getStringExtra("reportID"));

        NetUtils.adminPost("https://api.service.example/admin/api.report/receive", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                UnionError.showError(ReportViewActivity.this, code);
            }

            @Override
            public void onSuccess(String s) {
                Dialog.hideConfirmDialog();

                UnionResult result = JSON.parseObject(s, UnionResult.class);
                if (result.getCode() == 200) {
                    actionBox.setVisibility(View.VISIBLE);
                    reportCustomer.setText("等待客服裁决");
                    Intent intent = new Intent(ReportViewActivity.this, AdminReportActivity.class);
                    intent.putExtra("newStatus", "4");
                    // setResult only records the result; the caller receives it when this activity
                    // finishes, and a later setResult from whoWin replaces it with status "5".
                    setResult(RESULT_OK, intent);
                } else if (result.getCode() == 20001) {
                    Jump.adminLogin(ReportViewActivity.this);
                } else {
                    UnionError.showError(ReportViewActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }

    /**
     * who is the rule_status sent to the server. Through the onClick mapping, "1" comes from
     * noWin, "2" from businessWin and "3" from userWin; any other value leaves the prompt text
     * empty.
     */
    private void whoWin(final String who) {
        String tipString = "";
        switch (who) {
            case "1":
                tipString = "确认结束工单？";
                break;
            case "2":
                tipString = "确认商家胜诉？";
                break;
            case "3":
                tipString = "确认用户胜诉？";
                break;
        }
        // The request is sent only after the admin confirms in the dialog. who is final so the
        // nested callbacks can read it.
        Dialog.showConfirmDialog(this, tipString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("report_id", getIntent().getStringExtra("reportID"));
                params.put("rule_status", who);

                NetUtils.adminPost("https://api.service.example/admin/api.report/rule", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    }

                    @Override
                    public void onFailure(int code) {
                        setAdapter(null);
                        UnionError.showError(ReportViewActivity.this, code);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Dialog.hideConfirmDialog();

                        UnionResult result = JSON.parseObject(s, UnionResult.class);
                        if (result.getCode() == 200) {
                            Dialog.toast(ReportViewActivity.this, result.getMsg());
                            // Sends status "5" and the rule code back to the caller, then finishes
                            // so the caller receives the result at once.
                            Intent intent = new Intent(ReportViewActivity.this, AdminReportActivity.class);
                            intent.putExtra("newStatus", "5");
                            intent.putExtra("whoWin", who);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (result.getCode() == 20001) {
                            Jump.adminLogin(ReportViewActivity.this);
                        } else {
                            UnionError.showError(ReportViewActivity.this, result.getCode(), result.getMsg());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 from the image picker is handled, and only RESULT_OK triggers a reload;
        // a cancelled pick leaves the thread as it is.
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    if (mode == null || !mode.equals("admin")) {
                        getReportData();
                    } else {
                        getAdminReportData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views other than the three ruling buttons fall through with no action.
        switch (v.getId()) {
            case R.id.noWin:
                whoWin("1");
                break;
            case R.id.businessWin:
                whoWin("2");
                break;
            case R.id.userWin:
                whoWin("3");
                break;
        }
    }
}
