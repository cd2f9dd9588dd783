/*
 * Turns error signals into user feedback. showError maps local failure codes and HTTP status codes
 * to fixed toast texts. showMsg maps string codes from the server to a screen to open, then toasts
 * any remaining non-empty message.
 */
package com.telsalia.fish.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.user.UserGroupActivity;
import com.telsalia.fish.activity.user.UserNewActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;

public class NetError {

    /**
     * Local failure codes are negative so they cannot clash with the positive HTTP statuses
     * handled in the same switch.
     */
    public final static int NET_ERROR = -1;
    public final static int JSON_ERROR = -2;
    public final static int DOWN_ERROR = -3;

    /**
     * Passes an empty message, so a code without a case of its own has an empty toast text.
     */
    public static void showError(Context context, int error) {
        showError(context, error, "");
    }

    public static void showError(Context context, int error, String message) {
        switch (error) {
            case NET_ERROR:
                Dialog.toast(context, "网络请求失败！");
                break;
            case 404:
                Dialog.toast(context, "请求页面不存在！");
                break;
            case JSON_ERROR:
                Dialog.toast(context, "数据解析错误！");
                break;
            case DOWN_ERROR:
                Dialog.toast(context, "文件下载失败！");
                break;
            case 500:
                Dialog.toast(context, "出现程序错误！");
                break;
            case 503:
            case 502:
                Dialog.toast(context, "服务器繁忙，请稍后再试！");
                break;
            default:
                Dialog.toast(context, message);
                break;
        }
        Log.d("tips", "showError: code=" + error);
    }

    /**
     * code must be non-null, because a switch on a String throws NullPointerException for null.
     * Navigation cases still fall through to the final toast, so "login" with a message both opens
     * the login screen and shows that message.
     */
    public static void showMsg(Context context, String code, String message) {
        switch (code) {
            case "login":
            case "failOpenId":
                Jump.login(context);
                break;
            case "newUser":
                Intent intent1 = new Intent(context, UserNewActivity.class);
                context.startActivity(intent1);
                break;
            case "profile":
            case "alipay":
            case "openid":
                Intent intent2 = new Intent(context, UserProfileActivity.class);
                context.startActivity(intent2);
                break;
            case "url":
                if (message != null) {
                    try {
                        Uri uri = Uri.parse(message);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("tips", "showMsg: no app can open the url");
                    }
                }
                // Here message held the address to open. It is cleared so the address is not
                // toasted.
                message = "";
                break;
            case "credit":
                Intent intent4 = new Intent(context, UserGroupActivity.class);
                context.startActivity(intent4);
                break;
            case "money":
                Intent intent5 = new Intent(context, AssetsActivity.class);
                context.startActivity(intent5);
                break;
            default:
                if (message == null || message.isEmpty()) {
                    // For example, code "x" with no message toasts "未知错误（x）", so an unknown code
                    // is always reported.
                    message = "未知错误（" + code + "）";
                }
                break;
        }
        if (message != null && !message.isEmpty()) {
            Dialog.toast(context, message);
        }
    }
}
