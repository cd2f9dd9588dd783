/*
 * Shows the screen where a user picks which kind of task to publish, and sends the chosen kind on
 * to the next editor screen. On creation it wires the toolbar rule menu, fills the posting-rule
 * text from the application's shared common data, and starts fetching the list of available task
 * types from the server. Every tile tap first requires the rule checkbox to be ticked. It then
 * maps the tile to a type id string, which nextStep looks up in the fetched list. If that list has
 * not arrived yet, nextStep asks the user to wait and fetches it again.
 */
package com.telsalia.fish.activity.editor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.union.TaskTypeData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.CommonToolbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PostTaskTypeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One clickable tile per publishable kind; all share this activity as their click listener and
     * are told apart by view id in onClick.
     */
    private LinearLayout download, verify, game, business, register, follow, share, vote, deposit, flow, other, extract;
    private CheckBox checkRule;
    /**
     * Stays null until the type request succeeds with code 200; nextStep treats null as "not
     * loaded yet" and refetches.
     */
    private List<TaskTypeData.TypeBean> taskTypeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_type);
        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("选择发布类型");

        // Captured once as a final local, so if it is null here the menu listener keeps showing
        // the loading toast for the life of this activity.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);

        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // The position indexes menuList, so items 0, 1 and 2 map to the post, join and
                // credit rule paths; any other position gives an empty path, which opens the bare
                // site root.
                if (commonData != null) {
                    String ruleUrl;
                    switch (position) {
                        case 0:
                            ruleUrl = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            ruleUrl = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            ruleUrl = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            ruleUrl = "";
                            break;
                    }
                    Jump.browser(PostTaskTypeActivity.this, menuList.get(position), "https://www.taskhub.example/" + ruleUrl, null);
                } else {
                    Toast.makeText(PostTaskTypeActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        download = findViewById(R.id.download);
        verify = findViewById(R.id.verify);
        game = findViewById(R.id.game);
        business = findViewById(R.id.business);
        register = findViewById(R.id.register);
        follow = findViewById(R.id.follow);
        share = findViewById(R.id.share);
        vote = findViewById(R.id.vote);
        deposit = findViewById(R.id.deposit);
        flow = findViewById(R.id.flow);
        other = findViewById(R.id.other);
        extract = findViewById(R.id.extract);

        download.setOnClickListener(this);
        verify.setOnClickListener(this);
        game.setOnClickListener(this);
        business.setOnClickListener(this);
        register.setOnClickListener(this);
        follow.setOnClickListener(this);
        share.setOnClickListener(this);
        vote.setOnClickListener(this);
        deposit.setOnClickListener(this);
        flow.setOnClickListener(this);
        other.setOnClickListener(this);
        extract.setOnClickListener(this);

        checkRule = findViewById(R.id.checkRule);

        // Each rule entry's reason is joined with two HTML line breaks and rendered through
        // Html.fromHtml; if the list is absent the view keeps its layout text.
        if (commonData != null && commonData.getRulePost() != null) {
            TextView postRule = findViewById(R.id.postRule);
            StringBuilder rule = new StringBuilder();
            for (int i = 0; i < commonData.getRulePost().size(); i++) {
                rule.append(((CommonBean) commonData.getRulePost().get(i)).getReason()).append("<br><br>");
            }
            postRule.setText(Html.fromHtml(rule.toString()));
        }

        getTypeData();
    }

    private void getTypeData() {
        String typeUrl = "https://www.taskhub.example/plugin.php?id=yz_api:task&ac=type";

        // The empty parameter map goes through Function.setTaskSign before posting, so the request
        // carries whatever signing fields that helper adds.
        NetUtils.post(typeUrl, Function.setTaskSign(new HashMap<>()), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                UnionError.showError(PostTaskTypeActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                TaskTypeData bean = JSON.parseObject(response, TaskTypeData.class);
                // Only code 200 stores the list; any other code shows the server's code and
                // message and leaves taskTypeData unchanged.
                if (bean.getCode() == 200) {
                    taskTypeData = bean.getData();
                } else {
                    UnionError.showError(PostTaskTypeActivity.this, bean.getCode(), bean.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // This gate runs before every branch, including the extract tile, so nothing proceeds
        // while the rule box is unticked.
        if (!checkRule.isChecked()) {
            Function.toast(this, "请阅读发布规则，并勾选同意！");
            return;
        }

        // This tile needs an extra confirmation; type "10" is sent only after the user accepts the
        // dialog, which is hidden first.
        if (view.getId() == R.id.flow) {
            Dialog.showConfirmDialog(PostTaskTypeActivity.this, "同类试玩服务费高，确认发布？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog.hideConfirmDialog();
                    nextStep("10");
                }
            });
        } else if (view.getId() == R.id.extract) {
            // This tile skips the type lookup and opens its own screen directly, so it works even
            // before the type list has loaded.
            startActivity(new Intent(PostTaskTypeActivity.this, PostExtractActivity.class));
        } else {
            // Each remaining tile maps to a fixed type id string; for example, tapping the
            // download tile calls nextStep("1"). An id with no case does nothing.
            switch (view.getId()) {
                case R.id.download:
                    nextStep("1");
                    break;
                case R.id.verify:
                    nextStep("3");
                    break;
                case R.id.game:
                    nextStep("2");
                    break;
                case R.id.business:
                    nextStep("4");
                    break;
                case R.id.register:
                    nextStep("5");
                    break;
                case R.id.follow:
                    nextStep("8");
                    break;
                case R.id.share:
                    nextStep("7");
                    break;
                case R.id.vote:
                    nextStep("6");
                    break;
                case R.id.deposit:
                    nextStep("9");
                    break;
                case R.id.other:
                    nextStep("11");
                    break;
            }
        }
    }

    /**
     * Matches the id by string equality against each fetched TypeBean; a bean with a null id is
     * skipped rather than compared.
     */
    private void nextStep(String type) {
        if (taskTypeData != null) {
            boolean isExist = false;
            for (TaskTypeData.TypeBean bean : taskTypeData) {
                if (bean.getTask_type_id() != null && bean.getTask_type_id().equals(type)) {
                    isExist = true;

                    // The whole matching bean is serialized to JSON and passed as the "taskType"
                    // extra, so the next screen receives the server's type record rather than just
                    // the id.
                    Intent nextIntent = new Intent(this, PostTaskBaseActivity.class);
                    nextIntent.putExtra("taskType", JSON.toJSONString(bean));
                    startActivity(nextIntent);
                }
            }
            // Reached when the fetched list has no bean with this id, for example when the server
            // no longer offers that kind.
            if (!isExist) Dialog.toast(this, "该类型已不存在，请选择其它类型发布！");
        } else {
            Dialog.toast(this, "正在获取任务分类信息，请稍后！");
            getTypeData();
        }
    }
}
