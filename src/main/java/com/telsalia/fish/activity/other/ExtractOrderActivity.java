/*
 * Shows one withdrawal order and lets the user react to it. The order arrives as JSON in the
 * "orderJson" extra; its oid, amount, time and payout platform fill the screen. The order details
 * are then requested again from the server using that oid. The user can switch the payout
 * platform, or mark the payout as failed through a confirmation dialog that posts the choice. Each
 * server-confirmed change stores RESULT_OK on the shared result intent, so the list screen that
 * opened this one knows to refresh. The oid field, the reused dialog and that result intent are
 * the state the methods share.
 */
package com.telsalia.fish.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.ExtractLogsActivity;
import com.telsalia.fish.activity.account.ExtractLogsData;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.view.CommonToolbar;

public class ExtractOrderActivity extends AppCompatActivity implements View.OnClickListener
{
    //全局变量 ------------------------------------------------------------------
    private String oid;

    //控件变量 ------------------------------------------------------------------
    private CommonToolbar toolbar;
    private FrameLayout infoReasonBox;
    private TextView infoTime, infoReason;
    private ImageView platformPicture;
    private TextView extractPlatform, btnFailure;
    private Intent intent;

    /**
     * Built lazily on the first showConfirmDialog call and then reused, so its button listeners
     * and tip text are re-set on every show.
     */
    private AlertDialog reasonDialog;
    private View reasonView;
    //数据变量 ------------------------------------------------------------------
    private ExtractLogsData extractLogsData;

    //生命周期 ------------------------------------------------------------------
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_extract_order);
        Function.setStatusBarColor (this, "FULLSCREEN");

        //toolbar
        toolbar = findViewById(R.id.toolbar);
        // Presumably sized for the FULLSCREEN status bar style set just above, so the title is not
        // drawn under the status bar.
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("订单信息");

        //infoReason Box
        infoReasonBox = findViewById(R.id.infoReasonBox);
        // Hidden at start; nothing shown here makes it visible again.
        infoReasonBox.setVisibility(View.GONE);
        infoTime = findViewById(R.id.infoTime);
        infoReason = findViewById(R.id.infoReason);

        //ImageView
        platformPicture = findViewById(R.id.platformPicture);

        //bottom
        extractPlatform = findViewById(R.id.extractPlatform);
        extractPlatform.setOnClickListener(this);
        btnFailure = findViewById(R.id.btnFailure);
        btnFailure.setOnClickListener(this);

        //关联意图，传回状态改变
        intent = new Intent (ExtractOrderActivity.this, ExtractLogsActivity.class);

        //取数据
        String orderJson = getIntent ().getStringExtra ("orderJson");
        // Without the extra, oid stays null and getData still runs, so the query string carries
        // the text "null" for oid.
        if (orderJson != null)
        {
            ExtractLogsData data = JSON.parseObject (orderJson, ExtractLogsData.class);
            if (data != null)
            {
                // Every later request (info, platform switch, txok/txno) identifies the order by
                // this field.
                oid = data.getOid (); //赋值给全局oid
                TextView id = findViewById (R.id.orderId);
                TextView money = findViewById (R.id.orderMoney);
                TextView time = findViewById (R.id.orderTime);
                //设置静态文本
                id.setText ("提现编号 - SDM " + oid + "号");
                money.setText ("提现金额 - " + data.getMoney () + " 元");
                time.setText ("提现时间 - " + data.getTxtime ());
                //判断platform
                if (data.getPlatform ().equals ("wechat"))
                {
                    //toolbar
                    toolbar.setTitle("微信订单");
                    platformPicture.setImageResource (R.drawable.assets_wechat_extract);
                }
                else
                {
                    //toolbar
                    toolbar.setTitle("支付宝订单");
                    platformPicture.setImageResource (R.drawable.assets_alipay_extract);
                }
            }
        }
        getData ();
    }

    //数据方法 ------------------------------------------------------------------
    private void getData ()
    {
        // Fetches the order details (ac=info, m=tx) for the current oid; mobile=2 appears on every
        // request in this file.
        String url = "https://www.app-host.example/plugin.php?id=yz_bank:index" +
                "&ac=info" +
                "&m=tx" +
                "&mobile=2" +
                "&oid=" + oid;
        NetUtils.get (url, null, new NetUtils.onDisposeListener ()
        {
            @Override
            public void onBefore (String url)
            {

            }

            @Override
            public void onFailure (int code)
            {
                NetError.showError (ExtractOrderActivity.this, code);
            }

            @Override
            public void onSuccess (String response)
            {
                // Stored in a field rather than a local so setData can read it; a response that
                // does not parse to an object leaves the screen as it is.
                extractLogsData = JSON.parseObject (response, ExtractLogsData.class);
                if (extractLogsData != null)
                {
                    setData ();
                }
            }
        });
    }

    private void changeExtractPlatform ()
    {
        // Asks the server to toggle the payout platform of this order; the reply's messagestr says
        // which platform now applies.
        String url = "https://www.app-host.example/plugin.php?id=yz_bank:index&" +
                "ac=platform" +
                "&mobile=2" +
                "&oid=" + oid;

        NetUtils.get (url, null, new NetUtils.onDisposeListener ()
        {
            @Override
            public void onBefore (String url)
            {

            }

            @Override
            public void onFailure (int code)
            {
                NetError.showError (ExtractOrderActivity.this, code);
            }

            @Override
            public void onSuccess (String response)
            {
                MessageEntity entity = JSON.parseObject (response, MessageEntity.class);
                if (entity != null)
                {
                    // Defaults the toast to the server's text; the success branch below replaces
                    // it with its own fixed message.
                    String showMessage = entity.getMessagestr ();

                    // A "login" reply means the session is not valid, so the user is sent to the
                    // login screen instead of changing anything on this page.
                    if (entity.getMessageval ().equals ("login"))
                    {
                        Jump.login (ExtractOrderActivity.this);
                    }
                    else if (entity.getMessageval ().equals ("success"))
                    {
                        // A messagestr of "1" takes the first branch and any other value the
                        // second; the image and toast then report the platform switched to.
                        if (entity.getMessagestr ().equals ("1"))
                        {
                            //即当前为，微信
                            toolbar.setTitle("微信订单");
                            platformPicture.setImageResource (R.drawable.assets_alipay_extract);
                            showMessage = "已成功更换为支付宝收款，请点击申请重新支付！";
                        }
                        else
                        {
                            //即当前为，支付宝
                            toolbar.setTitle("支付宝订单");
                            platformPicture.setImageResource (R.drawable.assets_wechat_extract);
                            showMessage = "已成功更换为微信收款，请点击申请重新支付！";
                        }
                        // The raw messagestr goes back to the caller as "platform", so the list
                        // can update that row without reading the text.
                        intent.putExtra ("platform", entity.getMessagestr ());
                        setResult (RESULT_OK, intent);
                    }
                    Function.toast (ExtractOrderActivity.this, showMessage);
                }
            }
        });
    }

    /**
     * Mode "success" asks the user to confirm the money arrived; any other mode shows the
     * three-point notice about re-paying. Confirming passes the same mode to doAction.
     */
    private void showConfirmDialog (final String mode)
    {
        //检查dialog是否存在
        if (reasonDialog == null)
        {
            reasonView = View.inflate (ExtractOrderActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = reasonView.findViewById (R.id.negativeButton);

            negativeButton.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    reasonDialog.dismiss ();
                }
            });

            //标题文本 其实是是否通过
            TextView title = reasonView.findViewById (R.id.dialogTitle);
            //输入内容 其实是审核原因
            EditText content = reasonView.findViewById (R.id.auditReason);
            // The dialog layout is shared with an audit screen; its reason input is hidden because
            // this confirmation needs no text.
            content.setVisibility (View.GONE);
            title.setText ("友情提示");

            // Not cancelable, so only the two buttons can close it.
            reasonDialog = new AlertDialog.Builder (ExtractOrderActivity.this)
                    .setView (reasonView)
                    .setCancelable (false)
                    .create ();
        }
        //tips 给用户的提示
        TextView tips = reasonView.findViewById (R.id.auditTips);
        if (mode.equals ("success"))
        {
            tips.setText ("确认已经到账？");
        }
        else
        {
            // Html.fromHtml turns the <br> tags into line breaks between the three numbered
            // points.
            tips.setText (Html.fromHtml ("1，按提示已修改相应信息，确认可收款？<br><br>2，重新支付后可能没有收款通知!<br><br>3，若没有通知，请到钱包明细中查询!"));
        }
        //positiveButton
        TextView positiveButton = reasonView.findViewById (R.id.positiveButton);
        // Set again on each show so the listener captures the mode of this call rather than the
        // one the dialog was first built with.
        positiveButton.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                doAction (mode);
            }
        });
        reasonDialog.show ();
    }

    //action [success for successful extract, fail for fail extract]
    private void doAction (final String action)
    {
        // "success" maps to ac=txok and every other value to ac=txno; both send the current oid.
        String url = "https://www.app-host.example/plugin.php?id=yz_bank:index&";
        if (action.equals ("success"))
        {
            url += "ac=txok&mobile=2&oid=" + oid;
        }
        else
        {
            url += "ac=txno&mobile=2&oid=" + oid;
        }
        NetUtils.post (url, null, new NetUtils.onDisposeListener ()
        {
            @Override
            public void onBefore (String url)
            {
            }

            @Override
            public void onFailure (int code)
            {
                NetError.showError (ExtractOrderActivity.this, code);
            }

            @Override
            public void onSuccess (String response)
            {
                MessageEntity entity = JSON.parseObject (response, MessageEntity.class);
                // Only a "success" reply closes the dialog, marks the result for the caller and
                // reloads the order; the server message is shown as a toast in every case.
                if (entity.getMessageval ().equals ("success"))
                {
                    if (reasonDialog != null)
                    {
                        reasonDialog.dismiss ();
                    }
                    //intent 返回给上一页，刷新；
                    setResult (RESULT_OK, intent);
                    //刷新数据，重新绘制
                    getData ();
                }
                Function.toast (ExtractOrderActivity.this, entity.getMessagestr ());
            }
        });
    }

    private void setData ()
    {
    }

    //事件方法 ------------------------------------------------------------------
    public void onClick (View v)
    {
        switch (v.getId ())
        {
            case R.id.btnProfile:
                // A separate local intent for the profile screen; the result intent field is left
                // unchanged.
                Intent intent = new Intent (ExtractOrderActivity.this, UserProfileActivity.class);
                startActivity (intent);
                break;

            case R.id.extractPlatform:
                changeExtractPlatform ();
                break;

            case R.id.btnFailure:
                showConfirmDialog ("fail");
                break;
        }
    }
}
