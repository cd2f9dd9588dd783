/*
 * Lets a signed-in user request a withdrawal from one of two balances described by the "bankVar"
 * JSON extra. onCreate parses that extra, shows the fee tips and links the radio group to
 * vipExtract. onResume calls setData each time, which reloads the profile, shows the account hint,
 * computes the amount available after fees and wires the confirm button. Confirm opens a dialog to
 * choose the payout channel, and doExtract posts the request with the entered amount. On success,
 * autoExtract sends a second request whose response is ignored, and a confirmation dialog then
 * leads to the logs screen. The profile held in userInfo is shared by these steps and checked
 * again before each request.
 */
package com.telsalia.fish.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.editor.PostExtractActivity;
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

import java.util.HashMap;
import java.util.Map;

public class ExtractActivity extends AppCompatActivity implements View.OnClickListener {

    private UserProfileData userInfo;
    /**
     * Parsed from the "bankVar" extra. Index 0 of its coin list is the coin balance and index 1
     * the cash balance, so code that reads them first checks for at least two entries.
     */
    private AssetsData bankVars;
    private RadioButton extractCoin;
    private RadioButton extractCash;
    private TextView mAccount;
    private EditText extractMoney;
    private LinearLayout btnConfirm;

    /**
     * Sent as the "vipExtract" parameter: "true" when the coin option is checked and "false" for
     * cash. It stays null if onCreate found the bank data incomplete.
     */
    private String vipExtract;
    private AlertDialog extractDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extract);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("申请提现");

        mAccount = findViewById(R.id.mAccount);
        extractCoin = findViewById(R.id.extractCoin);
        extractCash = findViewById(R.id.extractCash);
        extractMoney = findViewById(R.id.extractMoney);
        btnConfirm = findViewById(R.id.btnConfirm);

        bankVars = JSON.parseObject(getIntent().getStringExtra("bankVar"), AssetsData.class);
        // With missing or short bank data only a toast is shown; the hint, tips and radio listener
        // are not set up, and the screen stays open.
        if (bankVars == null || bankVars.getCoin() == null || bankVars.getCoin().size() < 2) {
            Function.toast(this, "数据遗漏，请返回重试！");
        }
        else {
            extractMoney.setHint("请输入提现金额（" + bankVars.getExtractLeast() +"元起提）");

            // The tip shows the normal coin fee as twice coinTax; for example, coinTax "5" reads
            // as 10%, with 5% for VIP. coinTax must be an integer string or parseInt throws.
            String coinTip = bankVars.getCoin().get(0).getTitle()
                    + "（手续费 " + Integer.parseInt(bankVars.getCoinTax()) * 2 + "%，VIP会员 " + bankVars.getCoinTax() + "%）<br><br>";
            String cashTip = bankVars.getCoin().get(1).getTitle()
                    + "（手续费 " + bankVars.getCashTax() + "%，VIP会员 免费）";
            TextView mDescribe = findViewById(R.id.describe);
            mDescribe.setText(Tools.htmlText(coinTip + cashTip));

            RadioGroup extractGroup = findViewById(R.id.extractGroup);
            extractGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Checking extractCoin at the end of onCreate fires this listener, so
                    // vipExtract starts as "true".
                    if (i == extractCoin.getId()) {
                        vipExtract = "true";
                        Log.d("tag", "onCheckedChanged: vipExtract" + vipExtract);
                    } else if (i == extractCash.getId()) {
                        vipExtract = "false";
                        Log.d("tag", "onCheckedChanged: vipExtract" + vipExtract);
                    }
                }
            });

            // 默认选中
            extractCoin.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setData runs on every resume, so returning from UserProfileActivity refreshes the
        // account hint and the balances.
        setData();
    }

    private void setData() {
        userInfo = ((MyApplication) getApplication()).getUserProfile();

        // A stored profile whose member uid is "0" is handled the same as having no profile.
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
        }
        else {
            String account = userInfo.getVariables().getSpace().get(0).getAlipay();
            String name = userInfo.getVariables().getSpace().get(0).getRealname();
            String phone = userInfo.getVariables().getSpace().get(0).getMobile();

            // Only an incomplete profile makes the hint clickable; onClick then opens
            // UserProfileActivity.
            if (account.isEmpty() || name.isEmpty() || phone.isEmpty()) {
                mAccount.setText("请先完善提现资料！");
                mAccount.setOnClickListener(this);
            } else {
                String tips = "（帐户姓名必须为：" + name + "，并且已实名认证）";
                mAccount.setText(tips);
            }

            if (bankVars != null && bankVars.getCoin() != null && bankVars.getCoin().size() >= 2) {
                // Non-VIP example: coin 100 with coinTax 5 gives a fee of 100*5/100*2 = 10, so
                // 90.00 is shown; cash 50 with cashTax 3 gives 1.5, so 48.50 is shown. With a
                // non-zero avatarstatus the cash fee is 0 and the coin fee is coinTax once, 5
                // here, so 95.00 is shown.
                float coinSum = Float.parseFloat(bankVars.getCoin().get(0).getNum());
                float cashSum = Float.parseFloat(bankVars.getCoin().get(1).getNum());
                float coinExtract;
                float payExtract;
                float coinBalance;
                float cashBalance;

                // avatarstatus 非 0 的用户按 VIP 费率提现
                if (userInfo.getVariables().getSpace() != null
                        && !userInfo.getVariables().getSpace().get(0).getAvatarstatus().equals("0")) {
                    payExtract = 0;
                    if (userInfo.getVariables().getSpace().get(0).getAvatarstatus().equals("2")) {
                        coinExtract = coinSum * (Integer.parseInt(bankVars.getCoinTax())) / 100;
                    } else {
                        coinExtract = coinSum * (Integer.parseInt(bankVars.getCoinTax())) / 100;
                    }
                }
                // 非VIP等正常用户提现
                else {
                    payExtract = cashSum * Integer.parseInt(bankVars.getCashTax()) / 100;
                    coinExtract = coinSum * Integer.parseInt(bankVars.getCoinTax()) / 100 * 2;
                }
                coinBalance = coinSum - coinExtract;
                cashBalance = cashSum - payExtract;
                // Balances are clamped at zero so a fee larger than the balance never shows a
                // negative amount.
                if (coinBalance < 0) {
                    coinBalance = 0 ;
                }
                if (cashBalance < 0) {
                    cashBalance = 0;
                }
                extractCoin.setText(bankVars.getCoin().get(0).getTitle() + "  可提（" + String.format("%.2f", coinBalance) + "元）");
                extractCash.setText(bankVars.getCoin().get(1).getTitle() + "  可提（" + String.format("%.2f", cashBalance) + "元）");
            }

            // The confirm button is wired only here, past the profile check, so without a valid
            // profile the payout dialog cannot be opened from it.
            btnConfirm.setOnClickListener(this);
        }
    }

    private void showExtractDialog() {
        // The dialog is built once and reused. setCancelable(false) means only the close button or
        // a successful request dismisses it.
        if (extractDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_recharge, null);

            ImageView btnClose = dialogView.findViewById(R.id.negativeButton);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extractDialog.dismiss();
                }
            });

            LinearLayout weChat = dialogView.findViewById(R.id.modeWeChat);
            LinearLayout aliPay = dialogView.findViewById(R.id.modeAliPay);

            weChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the bank data marks WeChat payouts as "0", the sorry dialog points to
                    // the reward-post flow instead. With no bank data, the request is sent anyway.
                    if (bankVars != null && bankVars.getWeChatExtract().equals("0")) {
                        showConfirmDialog("sorry");
                    } else {
                        // Platform "2" is the WeChat channel and "1" the Alipay channel;
                        // autoExtract picks its URL from the same code.
                        doExtract("2");
                    }
                }
            });

            aliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doExtract("1");
                }
            });

            EditText mMoney = dialogView.findViewById(R.id.rechargeMoney);
            TextView mTitle = dialogView.findViewById(R.id.dialogTitle);
            TextView mWeChatTips = dialogView.findViewById(R.id.weChatTips);
            TextView mAliPayTips = dialogView.findViewById(R.id.aliPayTips);
            TextView mTipsText = dialogView.findViewById(R.id.rechargeTips);

            mMoney.setVisibility(View.GONE);
            mTitle.setText("提现方式");
            mWeChatTips.setText("微信提现");
            mAliPayTips.setText("支付宝提现");
            mTipsText.setText("24小时内到账，请耐心等待!");

            extractDialog = new AlertDialog.Builder(ExtractActivity.this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowStyle(this, extractDialog);
    }

    private void doExtract(final String platform) {
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
        }
        else {
            Map<String, String> param = new HashMap<>();
            param.put("platform", platform);
            param.put("vipExtract", vipExtract);
            // The amount is sent as typed. The only local check, made in onClick, is that it is
            // not empty.
            param.put("money", extractMoney.getText().toString());
            param.put("subtx", "true");
            param.put("formhash", userInfo.getVariables().getFormhash());

            NetUtils.post("https://www.app-server.example/plugin.php?id=yz_bank:index&ac=txing", param, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}
                @Override
                public void onFailure(int error) {
                    NetError.showError(ExtractActivity.this, error);
                }
                @Override
                public void onSuccess(String response) {
                    final AppResult appResult = JSON.parseObject(response, AppResult.class);

                    String result = appResult.getCode();

                    // On success autoExtract is fired first, then the dialog is closed and the
                    // thank-you dialog is shown. Any other code is shown together with the
                    // server's message.
                    if (result.equals("success")) {
                        autoExtract(platform);
                        extractDialog.dismiss();
                        showConfirmDialog("thank");
                    } else {
                        NetError.showMsg(ExtractActivity.this, appResult.getCode(), appResult.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Sends a follow-up POST to the channel's pay endpoint with only subAuto and the form hash;
     * its outcome, success or failure, is ignored.
     */
    private void autoExtract(String platform) {
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
        }
        else {
            String url;
            if (platform.equals("2")) {
                url = "https://www.app-server.example/plugin.php?id=yz_bank:wxpay&ac=pay";
            } else {
                url = "https://www.app-server.example/plugin.php?id=yz_bank:alipay&ac=pay";
            }

            Map<String, String> param = new HashMap<>();
            param.put("subAuto", "true");
            param.put("formhash", userInfo.getVariables().getFormhash());

            NetUtils.post(url, param, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}
                @Override
                public void onFailure(int error) {}
                @Override
                public void onSuccess(String response) {}
            });
        }
    }

    private void showConfirmDialog(final String mode) {
        String text;
        // Any mode other than "sorry" is treated as the success message.
        if (mode.equals("sorry")) {
            text = "抱歉，不支付微信提现！<br><br>请选择支付宝提现<br><br>或者发布悬赏提现";
        } else {
            text = "恭喜您，提现成功<br><br>24小时内到账，请耐心等待";
        }

        Dialog.showConfirmDialog(this, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.hideConfirmDialog();

                // The sorry path keeps this screen open under PostExtractActivity, while success
                // opens ExtractLogsActivity and finishes this one.
                if (mode.equals("sorry")) {
                    Intent intent = new Intent(ExtractActivity.this, PostExtractActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ExtractActivity.this, ExtractLogsActivity.class);
                    startActivity(intent);

                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAccount:
                // The profile is reloaded here so a login made since the last resume is picked up.
                userInfo = ((MyApplication) getApplication()).getUserProfile();

                if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
                    Jump.login(this);
                } else {
                    startActivity(new Intent(ExtractActivity.this, UserProfileActivity.class));
                }
                break;
            case R.id.btnConfirm:
                // Clears any earlier error before validating, so a corrected amount no longer
                // shows the old message.
                extractMoney.setError(null);

                String moneyText = extractMoney.getText().toString();
                if (moneyText.isEmpty()) {
                    extractMoney.setError("提现金额不能为空");
                    extractMoney.requestFocus();
                } else {
                    showExtractDialog();
                }
                break;
        }
    }
}
