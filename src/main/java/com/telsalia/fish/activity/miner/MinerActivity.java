/*
 * Shows the signed-in user's miner count, dividend balance and a paged log of miner records, and
 * lets the user claim a pending dividend. getData posts the current page, parses the reply into
 * minerData and passes it to setData, which fills the header and hands the log to setAdapter. A
 * tap on getMoney decides from minerData whether to start a reward video, whose RESULT_OK triggers
 * the join request, or to post a claim request directly. After either request succeeds, page goes
 * back to 1 and the data is fetched again. The fields page and minerData are shared by the refresh
 * listener, the click handler and the network callbacks.
 */
package com.telsalia.fish.activity.miner;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.activity.splash.RewardVideoActivity;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.user.UserNewActivity;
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
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 矿工 页面
 * */

public class MinerActivity extends AppCompatActivity implements View.OnClickListener {

    // 全局声明
    private UserProfileData userProfile;              // 用户资料
    /**
     * Stays null until the first successful fetch, so every reader checks it or runs only after
     * setData.
     */
    private MinerData minerData;                      // 矿工数据
    private View confirmView;                         // 规则说明
    private AlertDialog confirmDialog;                // 主弹窗
    private ActivityResultLauncher<Intent> videoLauncher;// 激励视频
    /**
     * A 1-based page number: refresh sets it to 1, load-more raises it before fetching, and
     * setAdapter lowers it again when a later page comes back empty.
     */
    private int page = 1;                             // 日志页数
    private MinerAdapter minerAdapter;                // 日志列表
    /**
     * The same list instance is handed to the adapter, and later pages are appended to it in
     * place.
     */
    private List<MinerData.LogBean> minerLogs;        // 日志数据
    private MediaPlayer mediaPlayer;                  // 音频
    private LinearLayout doubleBox;                   // 翻倍提示框

    // 全局组件
    private TextView getMoney, minerName, minerNum, bonusMoney;
    private SwipeRefreshView swipeRefresh;
    private ListView minerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The result launcher is registered here because the activity-result API requires
        // registration before the activity reaches STARTED; calling it later from a click would
        // throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner);

        // 获取用户资料
        userProfile = Function.getUserProfile(this);
        // 检查用户登录
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 授权
            TTAdSdk.getAdManager().requestPermissionIfNecessary(MinerActivity.this);
        }
        // 回调
        videoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        int resultCode = result.getResultCode();
                        Intent data = result.getData();
                        // Only a RESULT_OK return from the video screen sends the join request;
                        // any other code, including a back press, just shows a toast.
                        if (resultCode == RESULT_OK) {
                            // 成功
                            minerJoinAction();
                        } else {
                            Dialog.toast(MinerActivity.this, "无视频？");
                        }
                    }
                });
        // 状态栏着色
        Function.setStatusBarColor(MinerActivity.this, "FULLSCREEN");
        // 注入标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // Sets a white style with a fully transparent background, so the toolbar overlays the
        // full-screen layout.
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("全民分红");

        // 注入UI组件
        TextView getMinerOne, getMinerTwo, ruleMiner, ruleCredit;
        ImageView doubleClose;
        TextView doubleAction;
        getMinerOne = findViewById(R.id.getMinerOne);
        getMinerTwo = findViewById(R.id.getMinerTwo);
        ruleMiner = findViewById(R.id.ruleMiner);
        ruleCredit = findViewById(R.id.ruleCredit);
        getMinerOne.setOnClickListener(this);
        getMinerTwo.setOnClickListener(this);
        ruleMiner.setOnClickListener(this);
        ruleCredit.setOnClickListener(this);
        // 翻倍对话框
        doubleClose = findViewById(R.id.doubleClose);
        doubleAction = findViewById(R.id.doubleAction);
        doubleClose.setOnClickListener(this);
        doubleAction.setOnClickListener(this);
        doubleBox = findViewById(R.id.doubleBox);
        // The double-reward box starts hidden; only the doubleAction and doubleClose taps change
        // its visibility.
        doubleBox.setVisibility(View.GONE);
        // 音频
        mediaPlayer = android.media.MediaPlayer.create(this, R.raw.voice_mining_click);
        // 提现动画
        getMoney = findViewById(R.id.getMoney);
        getMoney.setOnClickListener(this);
        // 缩放动画
        ScaleAnimation scaleAnim = new ScaleAnimation(0.96f, 1.05f, 0.96f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The button scales between 96% and 105% around its centre, 700 ms each way, reversing
        // forever, so it keeps pulsing.
        scaleAnim.setDuration(700);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        getMoney.startAnimation(scaleAnim);

        // 组件
        minerName = findViewById(R.id.minerName);
        minerNum = findViewById(R.id.minerNum);
        bonusMoney = findViewById(R.id.bonusMoney);
        // 日志列表
        minerList = findViewById(R.id.minerList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Both refresh and load-more reuse getData; setAdapter tells them apart by whether page is
        // 1.
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData(true);
            }

            @Override
            public void onLoadMore() {
                page++;
                getData(true);
            }
        });
        swipeRefresh.setColorSchemeColors(Color.parseColor("#ff5d00"));

        // 获取数据
        getData(true);
    }

    // 获取数据
    private void getData(boolean doubled) {
        // 提交额外数据列表
        Map<String, String> dataMap = new HashMap<>();
        // 发送数据
        dataMap.put("page", String.valueOf(page));
        // 发送请求
        NetUtils.post("https://www.bonus.example/plugin.php?id=yz_miner:index&ac=logs", dataMap, new NetUtils.onDisposeListener() {
            // getData sends only the page number; the boolean it takes is passed through to
            // setData, and on a network failure the list is still set up through setAdapter(null).
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                // 通过JSON转换
                minerData = JSON.parseObject(response, MinerData.class);
                // A null parse result leaves the screen unchanged, so a refresh or load indicator
                // that is running is not stopped on this path.
                if (minerData != null) {
                    // 设置数据
                    setData(doubled);
                }
            }

            @Override
            public void onFailure(int code) {
                // 提示网络错误
                NetError.showError(MinerActivity.this, code);
                // 本地设置
                setAdapter(null);
            }
        });
    }

    // 设置组件
    private void setData(boolean doubled) {
        // The header message follows a fixed priority: a pending join reward first, then a non-"0"
        // output amount, then the countdown, then the prompt to earn more. The claim tap in
        // onClick checks the same order.
        minerName.setText("我的" + minerData.getMinerName());
        minerNum.setText(minerData.getMinerCount());
        bonusMoney.setText(minerData.getBonusMoney());
        // 识别状态
        if (minerData.getJoinReward() > 0) {
            String info = "你有 <font color='#FF3838'><b>" + minerData.getJoinReward() + "</b></font> 元分红待领取";
            getMoney.setText(Tools.htmlText(info));
        } else if (!minerData.getOutputNum().equals("0")) {
            String info = "你有 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红待领取";
            getMoney.setText(Tools.htmlText(info));
        } else if (minerData.getTimer() > 0) {
            // The timer is in seconds. For example, 5400 gives 5400/3600 % 60 = 1 hour and 5400/60
            // % 60 = 30 minutes, shown as 1 时 30 分.
            String info = "距离分红时间："
                    + "<font color='#FF3838'>" + minerData.getTimer() / 3600 % 60 + "</font> 时 "
                    + "<font color='#FF3838'>" + minerData.getTimer() / 60 % 60 + "</font> 分";
            getMoney.setText(Tools.htmlText(info));
        } else {
            getMoney.setText(minerData.getMinerName() + "太低，请努力赚取吧");
        }
        // 翻倍显示
        if (doubled) {
            // This only updates the text inside the double-reward box; it does not make the box
            // visible.
            TextView doubleText = findViewById(R.id.doubleText);
            String info = "恭喜获得 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红";
            doubleText.setText(Tools.htmlText(info));
        }
        // 设置列表
        setAdapter(minerData.getLog());
    }

    // 设置列表
    private void setAdapter(List<MinerData.LogBean> logs) {
        // The first call creates the adapter with whatever list arrives, even null after a failed
        // first fetch. On that first call the refresh and load indicators are not touched.
        if (minerAdapter == null) {
            minerLogs = logs;
            minerAdapter = new MinerAdapter(MinerActivity.this, minerLogs);
            minerList.setAdapter(minerAdapter);
        } else {
            // Page 1 replaces the list, but a null result keeps the previous list so a failed
            // refresh does not clear the screen.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (logs != null) {
                    minerLogs = logs;
                    minerAdapter.updateAdapter(minerLogs);
                }
            } else {
                swipeRefresh.setLoading(false);
                // An empty or null later page marks the end of the list and undoes the increment.
                // For example, if page 3 comes back empty, page returns to 2 and the next
                // load-more asks for page 3 again.
                if (logs != null && logs.size() > 0) {
                    if (minerLogs == null) {
                        minerLogs = logs;
                    } else {
                        minerLogs.addAll(logs);
                    }
                    minerAdapter.updateAdapter(minerLogs);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty state is shown whenever no entries are held, whichever branch ran above.
        swipeRefresh.setEmpty(minerLogs == null || minerLogs.size() == 0);
    }

    // 主弹窗
    private void showConfirmDialog() {
        // The dialog and its view are built once and reused. Because the dialog cannot be
        // cancelled, the positive button is the only way to dismiss it.
        if (confirmDialog == null) {
            // 提交按钮
            TextView positive;
            confirmView = View.inflate(MinerActivity.this, R.layout.dialog_miner_tips, null);
            positive = confirmView.findViewById(R.id.positive);
            positive.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(MinerActivity.this)
                    .setView(confirmView)
                    .setCancelable(false).create();
        }
        TextView title, tips;
        title = confirmView.findViewById(R.id.title);
        tips = confirmView.findViewById(R.id.tips);
        // The title and the HTML rules text are refreshed on every show; if no data has loaded
        // yet, the layout's own defaults stay.
        if (minerData != null) {
            title.setText("规则说明");
            tips.setText(Html.fromHtml(minerData.getBuyTips()));
        }
        Dialog.dialogShowStyle(MinerActivity.this, confirmDialog);
    }

    // 组件点击
    @Override
    public void onClick(View view) {
        // The profile is re-read on every tap, so a login completed on another screen counts here.
        // A user is treated as signed in when the profile exists and member_uid is not "0".
        userProfile = Function.getUserProfile(MinerActivity.this);
        switch (view.getId()) {
            case R.id.getMinerOne:
                // 获取积分
                getMoreCredit();
                break;
            case R.id.getMinerTwo:
                // 功能暂未开放
                Dialog.toast(this, "功能暂未开放！");
                break;
            case R.id.doubleClose:
                // 取消 翻倍
                doubleBox.setVisibility(View.GONE);
                break;
            case R.id.doubleAction:
                // 显示翻倍框
                doubleBox.setVisibility(View.VISIBLE);
                break;
            case R.id.ruleMiner:
                // 规则说明
                showConfirmDialog();
                break;
            case R.id.ruleCredit:
                // 积分明细
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent intent = new Intent(this, CreditActivity.class);
                    intent.putExtra("order", "credit");
                    startActivity(intent);
                } else {
                    Jump.login(this);
                }
                break;
            // Checks run in order: sign-in, loaded data, a pending join reward, a zero output, the
            // remaining dividend pool, then the minimum amount. The first check that fails decides
            // the outcome.
            case R.id.getMoney:
                // 识别用户账号
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    // 识别数据
                    if (minerData != null) {

                        // 检查是否满资
                        if (minerData.getJoinReward() > 0) {
                            // 播放激励视频
                            Intent intent = new Intent(MinerActivity.this, RewardVideoActivity.class);
                            // The "miner" mode extra goes to the video screen; the join request
                            // runs only when that screen returns RESULT_OK through videoLauncher.
                            intent.putExtra("mode", "miner");
                            videoLauncher.launch(intent);
                        } else {

                            // 识别是否有收益
                            if (minerData.getOutputNum().equals("0")) {
                                // 识别是否还不到时间
                                if (minerData.getTimer() > 0) {
                                    // 等等再来
                                    Dialog.toast(MinerActivity.this, "尚未结算分红！");
                                } else {
                                    // 提示赚钱
                                    getMoreCredit();
                                }
                            } else {

                                // 检查分红余量
                                if (minerData.getBonusSurplus() != null && !minerData.getBonusSurplus().equals("0")) {

                                    // 检查金额大于一分！
                                    if (Float.parseFloat(minerData.getOutputNum()) < 0.01) {
                                        // Amounts under one fen are refused before any request is
                                        // sent. For example, an output of "0.005" parses to 0.005
                                        // < 0.01, so the method returns after the toast.
                                        Dialog.toast(this, "金额大于0.01元，才能分红！");
                                        return;
                                    }
                                    // 开始分红
                                    getIncomeAction(false);

                                } else {
                                    // This branch runs when bonusSurplus is null or "0".
                                    Dialog.toast(MinerActivity.this, "资金已分完，明天请赶早！");
                                }
                            }
                        }
                    } else {
                        // Reached while the first fetch has not finished or has failed, since
                        // minerData is still null.
                        Toast.makeText(MinerActivity.this, "数据请求中...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Jump.login(this);
                }
                break;
        }
    }

    // 入场操作
    private void minerJoinAction() {
        // 用户接口
        MyApplication application = (MyApplication) getApplication();
        // The profile comes from the application object here rather than from
        // Function.getUserProfile as in onClick.
        UserProfileData userProfile = application.getUserProfile();
        // 检查用户
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 发送数据
            Map<String, String> params = null;
            // 发送请求
            NetUtils.post("https://www.bonus.example/plugin.php?id=yz_miner:index&ac=join", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String response) {
                    // 通过JSON转换
                    AppResult result = JSON.parseObject(response, AppResult.class);
                    if (result.getCode().equals("success")) {
                        // 播放音频
                        mediaPlayer.start();
                        // On success, the click sound created in onCreate plays, the server
                        // message is shown, and the screen reloads from page 1 with the
                        // double-reward text left alone.
                        Dialog.toast(MinerActivity.this, result.getMsg());
                        page = 1;
                        getData(false);
                    } else {
                        // 错误代码
                        NetError.showMsg(MinerActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    // 明确通知用户
                    NetError.showError(MinerActivity.this, code);
                }
            });
        } else {
            // 去登录
            Jump.login(MinerActivity.this);
        }
    }

    // 开采收益
    private void getIncomeAction(boolean doubled) {
        // 用户接口
        MyApplication application = (MyApplication) getApplication();
        UserProfileData userProfile = application.getUserProfile();
        // 检查用户
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // 发送数据
            Map<String, String> dataMap = new HashMap<>();
            // 发送数据
            dataMap.put("subGet", "true");
            // The formhash from the profile is sent with every claim, doubled or not.
            dataMap.put("formhash", userProfile.getVariables().getFormhash());
            // Only the doubled variant adds the flag and signature; the claim tap in onClick
            // always passes false.
            if (doubled) {
                // 签名md5为: uid+秘钥+日期
                String eKey = userProfile.getVariables().getMember_uid() +
                        "YOUR_SIGN_SALT" + Function.getDayTime();
                // The signature is the MD5 of the uid, the fixed key and the current day string
                // joined in that order, so it changes each day.
                String sign = Function.getMd5(eKey);
                // 加入请求
                dataMap.put("doubleAction", "true");
                dataMap.put("sign", sign);
            }
            // 发送请求
            NetUtils.post("https://www.bonus.example/plugin.php?id=yz_miner:index&ac=get&mobile=2", dataMap, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String response) {
                    // 通过JSON转换
                    AppResult result = JSON.parseObject(response, AppResult.class);
                    if (result.getCode().equals("success")) {
                        // 播放音频
                        mediaPlayer.start();
                        Dialog.toast(MinerActivity.this, result.getMsg());
                        page = 1;
                        // A successful claim reloads from page 1 so the header and log show the
                        // new balance.
                        getData(false);
                    } else {
                        // 错误代码
                        NetError.showMsg(MinerActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    // 明确通知用户
                    NetError.showError(MinerActivity.this, code);
                }
            });
        } else {
            // 去登录
            Jump.login(MinerActivity.this);
        }
    }

    // 获赚积分
    private void getMoreCredit() {
        // 根据用户类型分发
        if (minerData != null && minerData.getNewUser() != null && minerData.getNewUser().equals("2")) {
            // 老用户
            Intent intent = new Intent(MinerActivity.this, TaskListActivity.class);
            // Only a newUser value of "2" opens the task list. Any other value, a null value or
            // missing data sends the user to the new-user screen.
            startActivity(intent);
        } else {
            // 新用户
            Intent intent = new Intent(MinerActivity.this, UserNewActivity.class);
            startActivity(intent);
        }
    }

}
