/*
 * Wraps the WeChat open SDK in static calls for login, web page sharing, mini program launch and
 * payment. All of them share one static IWXAPI, which canNotShare creates on first use. Every
 * entry point returns early when the WeChat app is not installed. The platform value, set
 * beforehand through setPlatform, picks the share scene.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.telsalia.fish.data.WeChatData;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// 微信开放平台：登录、分享、小程序、支付
public class ShareSDK {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static IWXAPI api;
    // 0 好友，1 朋友圈
    private static int platform;

    public static void register(Context context) {
        // The application context keeps the long-lived static api from holding on to an Activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void setPlatform(int type) {
        platform = type;
    }

    // 未安装微信时提示并返回 true
    public static boolean canNotShare(Context context) {
        // Registers lazily, so callers need not call register first; without this line api would
        // be null below.
        if (api == null) register(context);
        if (!api.isWXAppInstalled()) {
            Dialog.toast(context, "请先安装微信客户端！");
            return true;
        }
        return false;
    }

    // mode 作为 state 带回授权结果：bind / login / update
    public static void weChatLogin(Activity activity, String mode) {
        if (canNotShare(activity)) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = mode;
        api.sendReq(req);
    }

    public static void weChatShareWebpage(Context context, String title, String description, String url, Bitmap thumb) {
        if (canNotShare(context)) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // The thumbnail is always scaled to 120×120 before it is attached.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current millis keeps transaction ids distinct between sends.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any platform value other than 1, including the default 0, shares to a chat session.
        req.scene = platform == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void weChatMinApp(Context context, String miniProgramId, String path) {
        if (canNotShare(context)) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        // Always launches the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    public static void weChatPay(Activity activity, WeChatData data) {
        if (canNotShare(activity)) return;
        PayReq req = new PayReq();
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        // The package value is fixed; every other field is copied unchanged from data.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        api.sendReq(req);
    }
}
