/*
 * Turns a chat error code into a toast. Three known codes have their own message, and any other
 * shows a generic text with the number. Every code is also logged under "tips".
 */
package com.telsalia.fish.base;

import android.content.Context;
import android.util.Log;

// 聊天接口的错误码（result_status，或 code 非 200）
public class ChatError {

    public static void showError(Context context, int code) {
        switch (code) {
            case 2009:
                Dialog.toast(context, "您还不是TA的好友！");
                break;
            case 2029:
                Dialog.toast(context, "TA还不是您的好友！");
                break;
            case 2999:
                Dialog.toast(context, "没有任务往来！");
                break;
            default:
                Dialog.toast(context, "聊天服务异常（" + code + "）");
                break;
        }
        Log.d("tips", "ChatError: code=" + code);
    }
}
