/*
 * Shows the user's account balances and drives recharge, balance conversion and withdrawal from
 * them. Balances reload from the server on every resume and on pull-to-refresh. getBankVars stores
 * both the raw JSON and the parsed AssetsData; setAssetsData renders them as one row per coin, and
 * the recharge dialog, the amount check and the withdrawal screen read them later. Recharge goes
 * through attemptNext, which validates the amount and then places a WeChat order, an Alipay app
 * order or an Alipay web-page order. The Alipay app result comes back from a worker thread through
 * MyHandler to the main thread, while conversion posts an amount and reloads balances on success.
 */
package com.telsalia.fish.activity.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.activity.user.UserCardActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.bean.PayResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.data.WeChatData;
import com.telsalia.fish.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener for the log rows and for the conversion and recharge tiles
 * registered in onCreate; the per-coin rows get their own anonymous listeners.
 */
@SuppressWarnings("ALL")
public class AssetsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tags the message that the Alipay worker thread posts with its result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @SuppressLint("HandlerLeak")
    private final MyHandler mHandler = new MyHandler(this);
    private IWXAPI api;
    /**
     * Raw balance response, kept so it can be handed unchanged to ExtractActivity; it stays null
     * until the first successful load, which the withdrawal paths check.
     */
    private String bankVarsJson;
    /**
     * Parsed form of bankVarsJson; it stays null until loaded, which is why the recharge tile
     * refuses to open its dialog before then.
     */
    private AssetsData bankVars;
    private MyApplication mApp;
    private TextView allMoney;
    private LinearLayout linearLayoutAssets;
    private SwipeRefreshLayout swipeRefresh;
    private UserProfileData userProfile;
    /**
     * Each dialog is created on its first show and reused afterwards.
     */
    private AlertDialog rechargeDialog, transferDialog;
    /**
     * Content view of transferDialog, kept in a field because showTransferDialog finds and
     * reconfigures its widgets on every show.
     */
    private View dialogView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);

        ShareSDK.register(this); //在app注册到微信
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 沉浸式状态栏、适配状态栏白色文字
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("账户资产", Gravity.START);
        toolbar.setMenuText("卡 包");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int itemId) {
                Intent intent = new Intent(AssetsActivity.this, UserCardActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
            }
        });

        // The application holds the current user profile; a null profile is how the paid actions
        // decide to send the user to login.
        mApp = (MyApplication) getApplication();
        allMoney = findViewById(R.id.allMoney);
        linearLayoutAssets = findViewById(R.id.linearLayoutAssets);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.appStyleColor));
        swipeRefresh.setProgressViewOffset(false, 100, 300);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the same load as onResume.
                getBankVars();
            }
        });

        // Each log row opens its own history screen through onClick.
        LinearLayout rechargeLogs = findViewById(R.id.rechargeLogs);
        LinearLayout incomeLogs = findViewById(R.id.incomeLogs);
        LinearLayout extractLogs = findViewById(R.id.extractLogs);
        rechargeLogs.setOnClickListener(this);
        incomeLogs.setOnClickListener(this);
        extractLogs.setOnClickListener(this);

        LinearLayout assetsChange = findViewById(R.id.assetsChange);
        LinearLayout assetsRecharge = findViewById(R.id.assetsRecharge);
        assetsChange.setOnClickListener(this);
        assetsRecharge.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here keeps balances current after returning from the withdrawal, recharge or
        // browser screens.
        getBankVars();
    }

    /**
     * 获取账户资产
     */
    private void getBankVars() {
        // GET with no parameters; on success the response replaces both cached forms of the
        // balance data and the rows are rebuilt.
        NetUtils.get("https://www.app-service.example/plugin.php?id=yz_bank:index&ac=vars", null, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {
                // Stops the refresh spinner as soon as the request starts, not when it finishes.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(AssetsActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responseJson) {
                bankVarsJson = responseJson;
                // A null parse result leaves the previous rows and total on screen.
                bankVars = JSON.parseObject(bankVarsJson, AssetsData.class);
                if (bankVars != null) {
                    setAssetsData();
                }
            }
        });
    }

    /**
     * 设置和构造余额
     */
    private void setAssetsData() {
        // Rows are rebuilt from scratch only when a coin list is present; without one, the old
        // rows and total remain.
        if (bankVars.getCoin() != null) {
            linearLayoutAssets.removeAllViews();
            // Starts with the first coin's amount as the total, which is what shows when there is
            // just one coin.
            allMoney.setText(bankVars.getCoin().get(0).getNum());

            if (bankVars.getCoin().size() >= 2) {
                // With two or more coins, the headline total is the sum of the first two only,
                // formatted to two decimals. For example, "12.5" and "3.25" give 15.75, shown as
                // "15.75"; coins from index 2 on are not counted.
                float all = Float.parseFloat(bankVars.getCoin().get(0).getNum()) + Float.parseFloat(bankVars.getCoin().get(1).getNum());
                allMoney.setText(String.format(Locale.CHINA, "%.2f", all));
            }

            // One inflated row per coin is appended in list order, so index i decides both the
            // action label and the tap behaviour below.
            for (int i = 0; i < bankVars.getCoin().size(); i++) {
                View itemAssets = View.inflate(this, R.layout.item_my_assets, null);
                TextView coinNum = itemAssets.findViewById(R.id.coinNum);
                TextView coinName = itemAssets.findViewById(R.id.coinName);
                TextView coinDesc = itemAssets.findViewById(R.id.coinDesc);
                TextView coinUnit = itemAssets.findViewById(R.id.coinUnit);
                TextView assetsAction = itemAssets.findViewById(R.id.assetsAction);
                coinName.setText(bankVars.getCoin().get(i).getTitle());
                coinDesc.setText(bankVars.getCoin().get(i).getDesc());
                coinNum.setText(bankVars.getCoin().get(i).getNum());
                coinUnit.setText(bankVars.getCoin().get(i).getUnit());
                assetsAction.setVisibility(View.VISIBLE);

                // Indices 0 and 1 are labelled for withdrawal, index 2 for collecting dividends,
                // and later coins show no action.
                switch (i) {
                    case 0:
                    case 1:
                        assetsAction.setText("申请提现");
                        break;
                    case 2:
                        assetsAction.setText("领取分红");
                        break;
                    default:
                        assetsAction.setVisibility(View.GONE);
                        break;
                }

                // Copied to a final local so the anonymous listener captures this row's index.
                final int finalI = i;
                LinearLayout itemBox = itemAssets.findViewById(R.id.itemBox);
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (finalI) {
                            case 0:
                            case 1:
                                // The profile is re-read at tap time, so a login or logout since
                                // the rows were built is honoured.
                                userProfile = mApp.getUserProfile();
                                if (userProfile != null) {
                                    if (bankVarsJson == null) {
                                        Toast.makeText(AssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent intent = new Intent(AssetsActivity.this, ExtractActivity.class);
                                        intent.putExtra("bankVar", bankVarsJson);
                                        startActivity(intent);
                                    }
                                } else {
                                    Jump.login(AssetsActivity.this);
                                }
                                break;

                            case 2:
                                // Index 2 opens the screen reached through Jump.miner without a
                                // login check.
                                Jump.miner(AssetsActivity.this);
                                break;

                            default:
                                break;
                        }
                    }
                });

                linearLayoutAssets.addView(itemAssets);
            }
        }
    }

    /**
     * 显示充值对话框
     */
    private void showRechargeDialog() {
        // Built only once, so the hint's minimum amount and the WeChat option's visibility reflect
        // bankVars as it was at first show, even after later refreshes.
        if (rechargeDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_recharge, null);
            ImageView negative = dialogView.findViewById(R.id.negativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeDialog.dismiss();
                }
            });
            final EditText rechargeMoney = dialogView.findViewById(R.id.rechargeMoney);
            // The minimum shown comes from the server's rechargeLeast value, which attemptNext
            // also enforces.
            rechargeMoney.setHint("请输入充值金额（" + bankVars.getRechargeLeast() + "元起）");
            LinearLayout modeWeChat = dialogView.findViewById(R.id.modeWeChat);
            LinearLayout modeAliPay = dialogView.findViewById(R.id.modeAliPay);
            modeWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The WeChat path runs only when ShareSDK.canNotShare returns false for this
                    // activity.
                    if (!ShareSDK.canNotShare(AssetsActivity.this)) {
                        attemptNext(rechargeMoney, "weChat");
                    }
                }
            });
            modeAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An aliPayType of "1" selects the in-app SDK order; any other value uses the
                    // web-page flow, which converts the amount by coinRate.
                    if (bankVars.getAliPayType().equals("1")) {
                        attemptNext(rechargeMoney, "aliPayApp");
                    } else {
                        attemptNext(rechargeMoney, "aliPayWeb");
                    }
                }
            });

            // 控制微信支付渠道的显示和隐藏
            if (bankVars.getWeChatRecharge() != null && bankVars.getWeChatRecharge().equals("1")) {
                modeWeChat.setVisibility(View.VISIBLE);
            } else {
                modeWeChat.setVisibility(View.GONE);
            }
            // Not cancelable, so the dialog closes only through the close button or a successful
            // order.
            rechargeDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowStyle(this, rechargeDialog);
    }

    /**
     * 微信支付下单
     */
    private void getWeChatOrder(int money) {
        // Login is checked again because the profile may have changed since the dialog opened.
        userProfile = mApp.getUserProfile();
        if (userProfile == null) {
            Jump.login(this);
            return;
        }

        // The signature is the MD5 of the member uid, the amount and a fixed suffix, concatenated
        // as strings; for example, uid 42 with amount 10 hashes "4210" followed by the suffix.
        String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + money + "PAY_SIGN_SALT_PLACEHOLDER");
        Map<String, String> param = new HashMap<>();
        param.put("money", String.valueOf(money));
        param.put("sign", sign);
        Log.d("tag", "getWeChatOrder: money=" + money);
        NetUtils.post("https://www.app-service.example/plugin.php?id=yz_bank:wxrecharge&ac=pre", param, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {
                Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(AssetsActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responseJson) {
                WeChatData weChatData = JSON.parseObject(responseJson, WeChatData.class);
                // Both codes must be exactly the uppercase SUCCESS; otherwise the server's return
                // code and message are shown and the dialog stays open.
                if (weChatData.getReturn_code().equals("SUCCESS") && weChatData.getResult_code().equals("SUCCESS")) {
                    // Only a fully successful order closes the recharge dialog, before the order
                    // is handed to the WeChat SDK.
                    rechargeDialog.dismiss();
                    ShareSDK.weChatPay(AssetsActivity.this, weChatData);
                } else {
                    NetError.showMsg(AssetsActivity.this, weChatData.getReturn_code(), weChatData.getReturn_msg());
                }
            }
        });
    }

    /**
     * 支付宝充值下单，返回 orderInfo
     *
     * @param money 充值金额
     */
    private void getAliPayOrder(int money) {
        userProfile = mApp.getUserProfile();
        if (userProfile == null) {
            Jump.login(this);
            return;
        }
        String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + money + "PAY_SIGN_SALT_PLACEHOLDER");
        Map<String, String> param = new HashMap<>();
        param.put("money", String.valueOf(money));
        param.put("sign", sign);
        NetUtils.post("https://www.app-service.example/plugin.php?id=yz_bank:alirecharge&ac=pre", param, new NetUtils.onDisposeListener() {

            @Override
            public void onBefore(String url) {
                Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(AssetsActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responseJson) {
                // The Alipay response reuses the WeChatData shape: return_code holds a lowercase
                // status, and result_code carries the order string passed to the SDK.
                WeChatData weChatData = JSON.parseObject(responseJson, WeChatData.class);
                if (weChatData.getReturn_code().equals("success")) {
                    final String orderInfo = weChatData.getResult_code();
                    // payV2 waits until the user finishes in the Alipay UI, so it runs on a new
                    // thread and posts its result map back through mHandler for display on the
                    // main thread.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask aliPay = new PayTask(AssetsActivity.this);
                            Map<String, String> result = aliPay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    rechargeDialog.dismiss();
                } else {
                    // A login status sends the user to login and still shows the failure toast
                    // with the server's message.
                    if (weChatData.getReturn_code().equals("login")) {
                        Jump.login(AssetsActivity.this);
                    }
                    Toast.makeText(AssetsActivity.this, "下单失败：" + weChatData.getReturn_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 支付宝网页版充值
     *
     * @param money 充值金额
     */
    private void getRechargeUrl(String money) {
        userProfile = mApp.getUserProfile();
        if (userProfile == null) {
            Jump.login(this);
            return;
        }
        String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + money + "PAY_SIGN_SALT_PLACEHOLDER");
        Map<String, String> bankParam = new HashMap<>();
        bankParam.put("bank_type", "alipay");
        bankParam.put("addfundamount", money);
        bankParam.put("addfundssubmit", "true");
        bankParam.put("handlekey", "true");
        // The formhash from the profile is sent along with the form-style purchase post.
        bankParam.put("formhash", userProfile.getVariables().getFormhash());
        // Here money is the converted amount from attemptNext, not what the user typed.
        NetUtils.post("https://www.app-service.example/home.php?mod=spacecp&ac=credit&op=buy", bankParam, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(AssetsActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responseJson) {
                // The response body is parsed as a JSON string holding the page address, which
                // opens in the in-app browser in recharge mode.
                String rechargeUrl = JSON.parseObject(responseJson, String.class);
                Intent intent = new Intent(AssetsActivity.this, WebBrowserActivity.class);
                intent.putExtra("browserType", "Recharge");
                intent.putExtra("browserAddress", rechargeUrl);
                startActivity(intent);
                rechargeDialog.dismiss();
            }
        });
    }

    /**
     * 校验充值金额
     */
    private void attemptNext(EditText rechargeMoney, String payType) {
        // Reset errors.
        rechargeMoney.setError(null);
        String money = rechargeMoney.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(money)) {
            rechargeMoney.setError("充值金额不能为空");
            focusView = rechargeMoney;
            cancel = true;
        }

        // A non-numeric or too-large entry leaves moneyInt at 0, which fails the minimum check
        // below whenever that minimum is above 0; for example, "12.5" fails parseInt and is
        // rejected.
        int moneyInt = 0;
        try {
            moneyInt = Integer.parseInt(rechargeMoney.getText().toString());
        } catch (Exception e) {
            //
        }
        // Skipped when the empty-field error already applies, so only one message is shown. For
        // example, with rechargeLeast "10", an entry of 5 is rejected and 10 passes.
        if (!cancel && moneyInt < Integer.parseInt(bankVars.getRechargeLeast())) {
            rechargeMoney.setError("最少充值" + bankVars.getRechargeLeast() + "元");
            focusView = rechargeMoney;
            cancel = true;
        }

        if (cancel) {
            // focusView is set on every path that sets cancel, so it is non-null here.
            focusView.requestFocus();
        } else {
            switch (payType) {
                case "weChat":
                    getWeChatOrder(moneyInt);
                    break;

                case "aliPayApp":
                    getAliPayOrder(moneyInt);
                    break;

                case "aliPayWeb":
                    // The web flow sends the amount multiplied by coinRate, as a string; for
                    // example, 10 with a rate of 10 sends "100". The two app paths send the
                    // entered amount unchanged.
                    getRechargeUrl(String.valueOf(moneyInt * bankVars.getCoinRate()));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 显示资金转换对话框
     */
    private void showTransferDialog() {
        if (transferDialog == null) {
            // The add-account layout is reused; its widgets are hidden or relabelled below to
            // serve as the conversion form.
            dialogView = View.inflate(this, R.layout.dialog_add_account, null);
            transferDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        }

        // Widgets are reconfigured on every show, and the new click listener replaces the previous
        // one, so repeated opens do not stack handlers.
        final EditText dialogNumber = dialogView.findViewById(R.id.dialogNumber);
        EditText dialogName = dialogView.findViewById(R.id.dialogName);
        dialogName.setVisibility(View.GONE);
        dialogNumber.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        dialogNumber.setHint("请输入转换金额");
        TextView title = dialogView.findViewById(R.id.title);
        TextView tips = dialogView.findViewById(R.id.tips);
        TextView positive = dialogView.findViewById(R.id.positive);

        title.setText("资金转换");
        tips.setGravity(Gravity.CENTER);
        tips.setText("将余额转换为充值，用于发布任务等消费！");
        positive.setBackgroundResource(R.drawable.red_radius20);
        positive.setText("立即转换");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset errors.
                dialogNumber.setError(null);
                String money = dialogNumber.getText().toString();
                boolean cancel = false;
                View focusView = null;

                // Input is set to numbers only, so a non-empty value normally parses; values below
                // 1, such as 0, are rejected.
                if (TextUtils.isEmpty(money)) {
                    dialogNumber.setError("转换金额不能为空");
                    focusView = dialogNumber;
                    cancel = true;
                } else if (Integer.valueOf(dialogNumber.getText().toString()) < 1) {
                    dialogNumber.setError("转换金额1元起");
                    focusView = dialogNumber;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // The typed text is sent unchanged as the amount.
                    transferAction(dialogNumber.getText().toString());
                }
            }
        });

        Dialog.dialogShowBottom(this, transferDialog);
    }

    /**
     * 余额转换为充值
     *
     * @param money 转换的金额
     */
    private void transferAction(String money) {
        Map<String, String> param = new HashMap<>();
        param.put("money", money);
        // GET with the amount as a parameter; on success the server message is toasted, the dialog
        // closes and the balances reload to show the new values.
        NetUtils.get("https://www.app-service.example/plugin.php?id=yz_bank:index&ac=transfer&mobile=2", param, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(AssetsActivity.this, errorCode);
            }

            @Override
            public void onSuccess(String responseJson) {
                AppResult appResult = JSON.parseObject(responseJson, AppResult.class);
                // Any other code is passed with its message to NetError.showMsg, and the dialog
                // stays open.
                if (appResult.getCode().equals("success")) {
                    Function.toast(AssetsActivity.this, appResult.getMsg());
                    transferDialog.dismiss();
                    getBankVars();
                } else {
                    NetError.showMsg(AssetsActivity.this, appResult.getCode(), appResult.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the views that were given this listener.
        switch (v.getId()) {
            // Withdrawal follows the same login and loaded-data checks as the per-coin rows for
            // indices 0 and 1.
            case R.id.extract:
                userProfile = mApp.getUserProfile();
                if (userProfile != null) {
                    if (bankVarsJson == null) {
                        Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, ExtractActivity.class);
                        intent.putExtra("bankVar", bankVarsJson);
                        startActivity(intent);
                    }
                } else {
                    Jump.login(this);
                }
                break;

            case R.id.rechargeLogs:
                startActivity(new Intent(this, RechargeLogsActivity.class));
                break;

            case R.id.incomeLogs:
                startActivity(new Intent(this, CreditActivity.class));
                break;

            case R.id.extractLogs:
                startActivity(new Intent(this, ExtractLogsActivity.class));
                break;

            case R.id.assetsChange:
                showTransferDialog();
                break;

            case R.id.assetsRecharge:
                // The recharge dialog reads bankVars for its hint and options, so it is blocked
                // until the first load has succeeded.
                if (bankVars != null) {
                    showRechargeDialog();
                } else {
                    Toast.makeText(this, "请求数据中...", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 自定义静态 Handler 防止内存泄露
     */
    private static class MyHandler extends Handler {

        /**
         * Held weakly so a payment thread that finishes after the screen is gone does not keep the
         * activity alive.
         */
        private final WeakReference<AssetsActivity> mActivity;

        private MyHandler(AssetsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public void handleMessage(Message msg) {
            // A cleared reference means the activity is gone, and the result is ignored.
            AssetsActivity activity = mActivity.get();
            if (activity != null) {
                // msg.obj is the result map from payV2, wrapped so its status and memo can be
                // read.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                Log.d("tag", "handleMessage: payStatus: " + msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。
                 * 同步通知仅作为支付结束的通知。
                 */
                String resultStatus = payResult.getResultStatus();
                // Only status "9000" shows the success toast; any other status shows the memo from
                // the result.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
