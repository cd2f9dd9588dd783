/*
 * The WeChat SDK entry point. It passes its launch intent, and any later one, to
 * IWXAPI.handleIntent, which calls back onReq or onResp. A successful SendAuth response opens
 * WeChatActivity with its state as the extra type and its code. Every callback ends by finishing
 * this activity.
 */
package com.telsalia.fish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsalia.fish.activity.tool.WeChatActivity;
import com.telsalia.fish.base.ShareSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 微信回调：授权成功后带 state（bind / login / update / food）和 code 打开 WeChatActivity
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareSDK.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for the new delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types and any error code, such as a user cancel, only finish the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast is valid because the type check confirmed an auth response.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Intent intent = new Intent(this, WeChatActivity.class);
            intent.putExtra("type", authResp.state);
            intent.putExtra("code", authResp.code);
            startActivity(intent);
        }
        finish();
    }
}
