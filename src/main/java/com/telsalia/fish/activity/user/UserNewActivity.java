/*
 * Shows the new-user reward page. It fetches the new-user data from the server, then renders the
 * reward total, either an invite-code field or the inviter box, and one row per reward task with a
 * button styled by its state. All methods share newUserData, which getNewUserData replaces after
 * each successful fetch; initView, the click handlers and both dialogs read it, so they depend on
 * a fetch having succeeded first. Each claim goes through newUserAction, which posts a mode plus
 * the typed code and refetches on success so the rows redraw. The share task chains two launchers:
 * a reward video, then the share screen, then the "share" claim.
 */
package com.telsalia.fish.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.miner.MinerActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.activity.splash.RewardVideoActivity;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.tool.ShareActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.NewUserData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新人专区
 */
public class UserNewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView rewardCount;
    private LinearLayout masterBox;
    private TextView masterText;
    private TextView masterButton;
    private LinearLayout linearLayoutTask;
    private EditText code;
    /**
     * Last parsed server response. It is null until the first fetch parses, and a fresh object
     * replaces it after every successful newUserAction.
     */
    private NewUserData newUserData;
    /**
     * Built on the first showPacketDialog call and reused afterwards. Only its text, visibility
     * and open-button listener are refreshed on each showing.
     */
    private View packetView;
    private AlertDialog packetDialog;
    /**
     * Lazily built by showMasterDialog together with masterDialog. Its close listener is attached
     * once, while its other buttons are rebound on each showing.
     */
    private View masterView;
    private AlertDialog masterDialog;

    /**
     * Result of the share screen. RESULT_OK claims the "share" reward; any other result only shows
     * a toast.
     */
    private ActivityResultLauncher<Intent> shareLauncher;
    /**
     * Result of the reward video. RESULT_OK moves on to the share screen, so the share reward
     * needs both screens to return OK in turn.
     */
    private ActivityResultLauncher<Intent> videoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_new);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // "#00000000" is ARGB with zero alpha, a fully transparent toolbar background over the
        // full-screen layout.
        toolbar.setStyle("white", "#00000000");
        toolbar.setTitle("新人专区");

        rewardCount = findViewById(R.id.rewardCount);
        masterBox = findViewById(R.id.masterBox);
        masterText = findViewById(R.id.masterText);
        masterButton = findViewById(R.id.masterButton);
        // Only masterButton is wired to this activity's onClick here. The task buttons get their
        // own listeners inside initView.
        masterButton.setOnClickListener(this);
        linearLayoutTask = findViewById(R.id.linearLayoutTask);
        code = findViewById(R.id.code);

        // The fetch starts before the launchers are registered. No launcher is used until initView
        // has drawn rows and the user taps a task button.
        getNewUserData();

        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the activity reaches STARTED.
        shareLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == Activity.RESULT_OK) {
                            newUserAction("share");
                        } else {
                            Dialog.toast(UserNewActivity.this, "未分享？");
                        }
                    }
                });

        videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        if (resultCode == Activity.RESULT_OK) {
                            showShareDialog();
                        } else {
                            Dialog.toast(UserNewActivity.this, "无视频？");
                        }
                    }
                });

    }

    /**
     * Posts with no parameters and parses the whole response body into NewUserData with fastjson.
     * If parsing yields null, the current views are left untouched. A failure passes only the
     * numeric code to NetError. Runs once at creation and again after every successful claim.
     */
    private void getNewUserData() {
        String url = "https://www.taskapp.example/plugin.php?id=yz_user:user&ac=new";
        Map<String, String> params = null;
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                newUserData = JSON.parseObject(response, NewUserData.class);
                if (newUserData != null) {
                    initView();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserNewActivity.this, code);
            }
        });
    }

    private void initView() {
        // Example: a reward count of "68" shows as 价值68元新人奖励.
        rewardCount.setText("价值" + newUserData.getRewardCount() + "元新人奖励");
        // getCode() chooses between two layouts. When it is true, the invite-code field and a
        // confirm button are shown and the inviter box is hidden, so a tap submits the code. When
        // it is false, the inviter box is shown instead.
        if (newUserData.getCode()) {
            code.setVisibility(View.VISIBLE);
            masterBox.setVisibility(View.GONE);
            masterButton.setVisibility(View.VISIBLE);
            masterButton.setText("请确认");
        } else {
            code.setVisibility(View.GONE);
            masterBox.setVisibility(View.VISIBLE);
            // The contact button appears only when the master exists and has a non-empty uid.
            // Otherwise the box shows a placeholder and the button is hidden, although its text is
            // still set.
            if (newUserData.getMaster() != null && newUserData.getMaster().getUid() != null && !newUserData.getMaster().getUid().isEmpty()) {
                masterText.setText("（ID: " + newUserData.getMaster().getUid() + "）");
                masterButton.setVisibility(View.VISIBLE);
                masterButton.setText("联系TA");
            } else {
                masterText.setText("（无）");
                masterButton.setVisibility(View.GONE);
                masterButton.setText("已绑定");
            }
        }

        // When the task list is null, the rows from an earlier fetch stay on screen unchanged.
        final List<NewUserData.TaskBean> taskList = newUserData.getTask();
        if (taskList != null) {
            // The rows are rebuilt from scratch on every call. Without this clear, each refetch
            // after a claim would append a second set of rows.
            linearLayoutTask.removeAllViews();
            for (int i = 0; i < taskList.size(); i++) {
                @SuppressLint("InflateParams") final View lv = View.inflate(this, R.layout.item_new_task, null);
                ImageView step = lv.findViewById(R.id.step);
                TextView stepNumber = lv.findViewById(R.id.stepNumber);
                TextView title = lv.findViewById(R.id.title);
                TextView desc = lv.findViewById(R.id.desc);
                TextView btn = lv.findViewById(R.id.btn);

                // Step numbers are 1-based: the row at i=0 shows "1".
                stepNumber.setText(String.valueOf(i+1));

                // Only the first five rows get a step image. A sixth row or later keeps whatever
                // image the item layout defines.
                switch (i) {
                    case 0:
                        step.setImageResource(R.drawable.step1);
                        break;
                    case 1:
                        step.setImageResource(R.drawable.step2);
                        break;
                    case 2:
                        step.setImageResource(R.drawable.step3);
                        break;
                    case 3:
                        step.setImageResource(R.drawable.step4);
                        break;
                    case 4:
                        step.setImageResource(R.drawable.step5);
                        break;
                }

                title.setText(taskList.get(i).getTitle());
                // The row text is built as HTML so the amount appears bold in orange. Example:
                // reward "5" and unit "X" produce 奖励 +5 X.
                desc.setText(Tools.htmlText("奖励 <font color='#fc7946'><b>+" + taskList.get(i).getReward() + "</b></font> " + taskList.get(i).getUnit()));

                NewUserData.FlagBean flagBean = newUserData.getFlag();
                // Without a flag bean, every button keeps the item layout's default look and gets
                // no click listener at all.
                if (flagBean != null) {
                    // Each mode reads its own flag: share uses NewUserShare, task uses
                    // NewUserPackage, all uses NewUserHigh and extract uses NewUserExtract. A flag
                    // of "1" greys the button out as done. A mode not listed here keeps the
                    // default look.
                    switch (taskList.get(i).getMode()) {
                        case "share":
                            // The share row has no claimable style. It shows either done or the
                            // layout default.
                            if (flagBean.getNewUserShare() != null && flagBean.getNewUserShare().equals("1")) {
                                btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                                btn.setTextColor(Color.parseColor("#a2a2a2"));
                                btn.setText("已完成");
                            }
                            break;
                        case "task":
                            if (flagBean.getNewUserPackage() != null && flagBean.getNewUserPackage().equals("1")) {
                                btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                                btn.setTextColor(Color.parseColor("#a2a2a2"));
                                btn.setText("已完成");
                            } else {
                                // Both values are parsed as decimal ints, and the user's task
                                // count is compared with this row's own threshold. With taskCount
                                // "3", a row needing "3" shows as claimable, while a row needing
                                // "5" keeps the default look.
                                if (newUserData.getTaskCount() != null && Integer.parseInt(newUserData.getTaskCount()) >= Integer.parseInt(taskList.get(i).getCount())) {
                                    btn.setBackgroundResource(R.drawable.app_style_border);
                                    btn.setTextColor(ContextCompat.getColor(this, R.color.appStyleColor));
                                    btn.setText("待领取");
                                }
                            }
                            break;
                        case "all":
                            if (flagBean.getNewUserHigh() != null && flagBean.getNewUserHigh().equals("1")) {
                                btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                                btn.setTextColor(Color.parseColor("#a2a2a2"));
                                btn.setText("已完成");
                            } else {
                                if (newUserData.getTaskCount() != null && Integer.parseInt(newUserData.getTaskCount()) >= Integer.parseInt(taskList.get(i).getCount())) {
                                    btn.setBackgroundResource(R.drawable.app_style_border);
                                    btn.setTextColor(ContextCompat.getColor(this, R.color.appStyleColor));
                                    btn.setText("待领取");
                                }
                            }
                            break;
                        case "extract":
                            if (flagBean.getNewUserExtract() != null && flagBean.getNewUserExtract().equals("1")) {
                                btn.setBackgroundResource(R.drawable.border_gray1_radius20);
                                btn.setTextColor(Color.parseColor("#a2a2a2"));
                                btn.setText("已完成");
                            } else {
                                // The extract row compares the separate extract count, not the
                                // task count, against its threshold.
                                if (newUserData.getExtractCount() != null && Integer.parseInt(newUserData.getExtractCount()) >= Integer.parseInt(taskList.get(i).getCount())) {
                                    btn.setBackgroundResource(R.drawable.app_style_border);
                                    btn.setTextColor(ContextCompat.getColor(this, R.color.appStyleColor));
                                    btn.setText("待领取");
                                }
                            }
                            break;
                    }

                    // Copies the loop index into a final local so the anonymous listener captures
                    // this row's index rather than the changing i.
                    final int position = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flags are re-read from newUserData at tap time. A flag other than
                            // null or "0" makes the tap do nothing, so finished tasks ignore
                            // clicks.
                            switch (taskList.get(position).getMode()) {
                                case "share":
                                    if (newUserData.getFlag().getNewUserShare() == null || newUserData.getFlag().getNewUserShare().equals("0")) {
                                        // The share task starts with the reward video in mode
                                        // "user". videoLauncher carries the flow on to the share
                                        // screen.
                                        Intent intent = new Intent(UserNewActivity.this, RewardVideoActivity.class);
                                        intent.putExtra("mode", "user");
                                        videoLauncher.launch(intent);
                                    }
                                    break;
                                case "task":
                                    if (newUserData.getFlag().getNewUserPackage() == null || newUserData.getFlag().getNewUserPackage().equals("0")) {
                                        // Once the threshold is met, the task reward is claimed
                                        // through the packet dialog. Before that, the tap opens
                                        // the task list so the user can do more tasks.
                                        if (newUserData.getTaskCount() != null && Integer.parseInt(newUserData.getTaskCount()) >= Integer.parseInt(taskList.get(position).getCount())) {
                                            showPacketDialog();
                                        } else {
                                            Intent i = new Intent(UserNewActivity.this, TaskListActivity.class);
                                            startActivity(i);
                                        }
                                    }
                                    break;
                                case "all":
                                    if (newUserData.getFlag().getNewUserHigh() == null || newUserData.getFlag().getNewUserHigh().equals("0")) {
                                        if (newUserData.getTaskCount() != null && Integer.parseInt(newUserData.getTaskCount()) >= Integer.parseInt(taskList.get(position).getCount())) {
                                            // The "all" reward is claimed directly, with no
                                            // dialog.
                                            newUserAction("all");
                                        } else {
                                            Intent i = new Intent(UserNewActivity.this, TaskListActivity.class);
                                            startActivity(i);
                                        }
                                    }
                                    break;
                                case "extract":
                                    if (newUserData.getFlag().getNewUserExtract() == null || newUserData.getFlag().getNewUserExtract().equals("0")) {
                                        if (newUserData.getExtractCount() != null && Integer.parseInt(newUserData.getExtractCount()) >= Integer.parseInt(taskList.get(position).getCount())) {
                                            newUserAction("extract");
                                        } else {
                                            MyApplication application = (MyApplication) getApplication();
                                            UserProfileData userProfile = application.getUserProfile();
                                            // A member uid of "0" counts as not logged in.
                                            // Logged-in users are sent to the assets screen to
                                            // reach the extract threshold; others go to login.
                                            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                                                Intent intent = new Intent(UserNewActivity.this, AssetsActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Jump.login(UserNewActivity.this);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                }

                linearLayoutTask.addView(lv);
            }
        }
    }

    /**
     * Despite its name, this opens ShareActivity rather than a dialog. It passes the app name, a
     * fixed text, the download URL from newUserData and mode "new". It is reached only after the
     * video returns RESULT_OK, and shareLauncher claims "share" when the share screen returns OK.
     */
    private void showShareDialog() {
        String title = getString(R.string.app_name);
        String shareUrl = newUserData.getDownUrl();
        String content = "新人赠送68元，每天免费分红！";

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", content);
        intent.putExtra("url", shareUrl);
        intent.putExtra("mode", "new");
        shareLauncher.launch(intent);
        // Replaces the default opening animation with a fade-in; 0 leaves the outgoing activity
        // without an exit animation.
        this.overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    private void newUserAction(final String mode) {
        MyApplication application = (MyApplication) getApplication();
        UserProfileData userProfile = application.getUserProfile();
        // A present profile whose member uid is not "0" is treated as logged in. Anyone else is
        // sent to login without any request.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params = new HashMap<>();
            params.put("mode", mode);
            // The code field's text is sent with every mode, not just "code", so other claims send
            // whatever is typed, possibly an empty string.
            params.put("code", code.getText().toString());

            String url;
            // Only mode "packet" with a WeChat flag of "1" goes to the payment endpoint. Every
            // other combination posts to the flag endpoint.
            if (mode.equals("packet") && newUserData != null && newUserData.getWeChat().equals("1")) {
                // 微信抢红包
                url = "https://www.taskapp.example/plugin.php?id=yz_base:wxpay&ac=packet&mobile=2";
            } else {
                url = "https://www.taskapp.example/plugin.php?id=yz_user:user&ac=flag";
            }
            NetUtils.post(url, params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String response) {
                    AppResult result = JSON.parseObject(response, AppResult.class);
                    // "success" triggers a refetch, which rebuilds the rows with the new flags. A
                    // "task" claim shows its message in a confirm dialog the user must dismiss;
                    // other modes use a toast.
                    if (result.getCode().equals("success")) {
                        getNewUserData();
                        if (mode.equals("task")) {
                            Dialog.showConfirmDialog(UserNewActivity.this, result.getMsg(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Dialog.hideConfirmDialog();
                                }
                            });
                        } else {
                            Dialog.toast(UserNewActivity.this, result.getMsg());
                        }
                    } else {
                        // For any other result code, the server's code and message are passed to
                        // NetError.showMsg instead of refetching.
                        NetError.showMsg(UserNewActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(UserNewActivity.this, code);
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * Expects newUserData.getMaster() to be non-null, which onClick checks before calling this.
     * The button listeners and labels are reapplied on each call so they read the current
     * newUserData.
     */
    private void showMasterDialog() {
        if (masterDialog == null) {
            masterView = View.inflate(this, R.layout.dialog_master, null);
            final ImageView close = masterView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    masterDialog.dismiss();
                }
            });
            masterDialog = new AlertDialog.Builder(this).setView(masterView).setCancelable(false).create();
        }

        final TextView qqBtn = masterView.findViewById(R.id.qqBtn);
        final TextView appBtn = masterView.findViewById(R.id.appBtn);

        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either of the two package names counts as the chat app being installed. The chat
                // deep link is then built from the inviter's number and started only if
                // Tools.isValidIntent accepts it.
                if (Tools.getAppByPackageName(UserNewActivity.this, "com.tencent.mobileqq") != null
                        || Tools.getAppByPackageName(UserNewActivity.this, "com.tencent.qqlite") != null) {
                    if (newUserData.getMaster().getQq() != null && !newUserData.getMaster().getQq().isEmpty()) {
                        String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + newUserData.getMaster().getQq();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                        if (Tools.isValidIntent(UserNewActivity.this, intent)) {
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(UserNewActivity.this, "对方没有完善QQ信息！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserNewActivity.this, "没有安装手机QQ!", Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on every path: after launching, after the missing-number
                // toast, or after the not-installed toast.
                masterDialog.dismiss();
            }
        });

        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserNewActivity.this, UserShopActivity.class);
                // Opens the in-app contact screen for the inviter, passing their uid as "touid".
                intent.putExtra("touid", newUserData.getMaster().getUid());
                startActivity(intent);
                masterDialog.dismiss();
            }
        });

        ImageView avatar = masterView.findViewById(R.id.avatar);
        TextView username = masterView.findViewById(R.id.username);
        TextView qqNumber = masterView.findViewById(R.id.qqNumber);

        // The avatar URL is keyed by the inviter's uid. The placeholder shows until Picasso
        // finishes loading.
        Picasso.with(this).load("https://www.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + newUserData.getMaster().getUid()).placeholder(R.drawable.empty_avatar).into(avatar);
        appBtn.setText("APP内联系");
        username.setText("UID：" + newUserData.getMaster().getUid());
        if (newUserData.getMaster().getQq() != null && !newUserData.getMaster().getQq().isEmpty()) {
            qqNumber.setText("Q Q：" + newUserData.getMaster().getQq());
        } else {
            qqNumber.setText("Q Q：未提供");
        }

        Dialog.dialogShowStyle(this, masterDialog);
    }

    /**
     * Shows the package-reward dialog, which is reached from the task row once its threshold is
     * met. The dialog and its close button are set up only once; the content is refreshed on every
     * showing.
     */
    private void showPacketDialog() {
        if (packetDialog == null) {
            packetView = View.inflate(this, R.layout.dialog_package_code, null);
            packetDialog = new AlertDialog.Builder(this).setView(packetView).setCancelable(false).create();

            final LinearLayout btnClose = packetView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packetDialog.dismiss();
                }
            });
        }

        TextView codeText = packetView.findViewById(R.id.codeText);
        TextView openMoneyButton = packetView.findViewById(R.id.openMoney);
        codeText.setTextColor(Color.parseColor("#ffffff"));
        ImageView userAvatar = packetView.findViewById(R.id.userAvatar);

        // Any package flag other than null or "0" counts as received: the open button is hidden
        // and the avatar is shown.
        if (newUserData.getFlag().getNewUserPackage() != null && !newUserData.getFlag().getNewUserPackage().equals("0")) {
            codeText.setText("已成功领取");
            openMoneyButton.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
        } else {
            // A WeChat flag of "1" says the money goes to the WeChat wallet; any other value says
            // it goes to the account balance.
            if (newUserData != null && newUserData.getWeChat().equals("1")) {
                codeText.setText("发放到微信，注意查收零钱明细");
            } else {
                codeText.setText("发放到余额");
            }
            openMoneyButton.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
            // Opening claims "task" and closes the dialog at once. The result then appears through
            // newUserAction's confirm dialog after the refetch.
            openMoneyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newUserAction("task");
                    packetDialog.dismiss();
                }
            });
        }

        packetDialog.show();
    }

    /**
     * Handles the invite-code area's button. In code mode, it clears the old error and then blocks
     * an empty code with an inline error and focus; otherwise it posts "code".
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.packetBox) {
            Intent intent = new Intent(this, MinerActivity.class);
            startActivity(intent);
        } else if (id == R.id.masterButton) {
            if (newUserData.getCode()) {
                code.setError(null);
                if (code.getText().toString().isEmpty()) {
                    code.setError("邀请码不能为空");
                    code.requestFocus();
                } else {
                    newUserAction("code");
                }
            } else {
                // Outside code mode, the inviter dialog opens only when a master object exists;
                // otherwise a toast says there is no inviter.
                if (newUserData.getMaster() != null) {
                    showMasterDialog();
                } else {
                    Toast.makeText(UserNewActivity.this, "您没有推荐人！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
