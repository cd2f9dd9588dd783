/*
 * A collection of static Android helpers: HTML text, the app's own version info, settings and chat
 * links, clipboard, soft keyboard, and launching other apps. Intents built here go through
 * startIntent. It checks that some activity resolves the intent and shows a toast instead of
 * starting one that does not.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Tools {

    public static CharSequence htmlText(String html) {
        // Null becomes an empty string, so the result can go straight into a TextView.
        return html == null ? "" : Html.fromHtml(html);
    }

    public static int getAppVersion(Context context) {
        PackageInfo info = getAppByPackageName(context, context.getPackageName());
        // Falls back to 0 when the app's own package info cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getAppByPackageName(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    // 未安装返回 null
    public static PackageInfo getAppByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // mode: notification 通知设置，其它为应用详情（权限）
    public static void openPermissionSetting(Context context, String mode) {
        Intent intent;
        if ("notification".equals(mode)) {
            // Notification settings take the package as an extra, while app details take it as a
            // package: URI.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        startIntent(context, intent);
    }

    public static void copyData(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Overwrites the current primary clip and always shows a confirmation toast.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        Dialog.toast(context, "复制成功");
    }

    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void showInput(Activity activity, EditText editText) {
        // Focus is requested first so the keyboard has a view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidIntent(Context context, Intent intent) {
        // Flag 0 queries all matching activities; an empty list means startActivity would have
        // nothing to open.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void joinQQGroup(Context context, String key) {
        // The key is appended to the end of the link without encoding.
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)));
    }

    public static void startQQChat(Context context, String qq) {
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
    }

    public static void startApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity; nothing happens then, and
        // no toast is shown.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void setStatusBarColor(Activity activity, String color) {
        Function.setStatusBarColor(activity, color);
    }

    private static void startIntent(Context context, Intent intent) {
        if (isValidIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            Dialog.toast(context, "未找到可打开的应用！");
        }
    }
}
