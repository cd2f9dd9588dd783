/*
 * Static helpers that forward an error code and text to NetError.showError, building a default
 * text from the code when the text is null or empty.
 */
package com.telsalia.fish.union;

import android.content.Context;

import com.telsalia.fish.base.NetError;

// 任务接口的错误：本地与 HTTP 错误码按 NetError 提示，其余显示接口返回的 msg
public class UnionError {

    public static void showError(Context context, int code) {
        showError(context, code, "");
    }

    public static void showError(Context context, int code, String message) {
        if (message == null || message.isEmpty()) {
            // For example, code 404 with null text passes 请求失败（404） on.
            message = "请求失败（" + code + "）";
        }
        NetError.showError(context, code, message);
    }
}
