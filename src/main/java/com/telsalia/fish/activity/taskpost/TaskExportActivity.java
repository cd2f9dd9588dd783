/*
 * Lets the user export the data of the task given by the "tid" extra. If there is no tid, it shows
 * a toast and closes. The output button posts mode=excel to the export endpoint, and on success
 * the link returned in msg goes into dataUrl. The open button launches that link in the system
 * browser. The copy button builds a signed export URL for the signed-in user, copies it to the
 * clipboard and opens it.
 */
package com.telsalia.fish.activity.taskpost;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.forum.ForumAttachData;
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

import java.util.HashMap;
import java.util.Map;

public class TaskExportActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView dataImage;
    private TextView dataUrl;
    private TextView output;
    /**
     * Required. Every export request carries it, and without it the views are never wired.
     */
    private String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_export);

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white","");
        toolbar.setTitle("数据导出");

        tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            dataImage = findViewById(R.id.dataImage);
            dataUrl = findViewById(R.id.dataUrl);
            output = findViewById(R.id.output);
            TextView open = findViewById(R.id.open);
            TextView copy = findViewById(R.id.copy);

            open.setOnClickListener(this);
            copy.setOnClickListener(this);
            output.setOnClickListener(this);
        } else {
            Dialog.toast(this, "任务ID获取失败，返回重试！");
            finish();
        }
    }

    /**
     * Posts only the tid to the export endpoint and parses the reply as ForumAttachData. Network
     * failures are reported through NetError.
     */
    private void getExportInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid);
        NetUtils.post("https://www.workboard.example/plugin.php?id=yz_api:export", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(TaskExportActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String result) {
                ForumAttachData resultBean = JSON.parseObject(result, ForumAttachData.class);
                if (resultBean != null) {
                    resultBean.getList();
                }
            }
        });
    }

    private void dataExport() {
        Map<String, String> params = new HashMap<>();
        params.put("mode","excel");
        params.put("tid", tid);
        // The current label is saved before onBefore overwrites it, so a non-success reply can
        // restore it.
        final CharSequence outputLabel = output.getText();

        NetUtils.post("https://www.workboard.example/plugin.php?id=yz_api:export", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The button stays disabled while the file is generated, so repeated taps send no
                // extra requests.
                output.setEnabled(false);
                output.setText("文件生成中");
            }

            @Override
            public void onFailure(int errorCode) {
                output.setEnabled(true);
                NetError.showError(TaskExportActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String result) {
                AppResult resultBean = JSON.parseObject(result, AppResult.class);
                // Success is the string "success", and msg then holds the file link. The button
                // stays disabled afterwards, so the export runs once per visit.
                if (resultBean.getCode().equals("success")) {
                    output.setText("成功导出");
                    dataUrl.setVisibility(View.VISIBLE);
                    dataUrl.setText(resultBean.getMsg());
                    dataImage.setImageResource(R.drawable.task_manage_output);
                } else {
                    output.setEnabled(true);
                    output.setText(outputLabel);
                    NetError.showMsg(TaskExportActivity.this, resultBean.getCode(), resultBean.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.open) {
            // Opening needs text in dataUrl, which is only set by a successful export.
            if (dataUrl.getText() != null && !dataUrl.getText().toString().isEmpty()) {
                Jump.systemBrowser(TaskExportActivity.this, dataUrl.getText().toString());
            } else {
                Dialog.toast(TaskExportActivity.this, "没有链接，请先生成");
            }
        } else if (id == R.id.copy) {
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            // A null profile, or a uid of "0", sends the user to login instead.
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                Map<String, String> params = new HashMap<>();
                params.put("mode", "url");
                params.put("task_id", tid);
                params.put("uid", userProfile.getVariables().getMember_uid());
                // Only the signature is taken from the signed map. The query string below must
                // carry the same mode, task_id and uid values that were signed.
                Map<String, String> signedMap = Function.setTaskSign(params);
                String url = "https://www.workboard.example/plugin.php?id=yz_api:export&mode=url" +
                        "&task_id=" + tid
                        + "&uid=" + userProfile.getVariables().getMember_uid()
                        + "&signature=" + signedMap.get("signature");
                // The URL is copied to the clipboard first and then opened in the browser.
                Tools.copyData(TaskExportActivity.this, url);

                Jump.systemBrowser(TaskExportActivity.this, url);
            } else {
                Jump.login(TaskExportActivity.this);
            }
        } else if (id == R.id.output) {
            dataExport();
        }
    }
}
