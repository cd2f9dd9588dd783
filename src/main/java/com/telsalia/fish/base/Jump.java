/*
 * Navigation helpers, each building an explicit Intent to one of the app's screens (or an
 * ACTION_VIEW Intent for an external browser) and starting it from the given Context. Optional
 * arguments become string extras that the target activities read by key. None of the helpers adds
 * FLAG_ACTIVITY_NEW_TASK, so they expect an Activity context.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.admin.AdminLoginActivity;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.miner.MinerActivity;
import com.telsalia.fish.activity.share.ShareRankingActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.ImageEnlargeActivity;
import com.telsalia.fish.activity.tool.ShareActivity;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.activity.user.UserFromActivity;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.activity.user.UserRegisterActivity;

public class Jump {

    public static void login(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        context.startActivity(intent);
    }

    public static void adminLogin(Context context) {
        Intent intent = new Intent(context, AdminLoginActivity.class);
        context.startActivity(intent);
    }

    public static void profile(Context context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        context.startActivity(intent);
    }

    /**
     * The "touid" extra is added only for a non-null uid, so the shop screen sees no extra at all
     * rather than a null value.
     */
    public static void shop(Context context, String uid) {
        Intent intent = new Intent(context, UserShopActivity.class);
        if (uid != null) {
            intent.putExtra("touid", uid);
        }
        context.startActivity(intent);
    }

    /**
     * Each extra is set only when its argument is non-null, so either may be absent in
     * ChatActivity.
     */
    public static void chat(Context context, String uid, String nickname) {
        Intent intent = new Intent(context, ChatActivity.class);
        if (uid != null) {
            intent.putExtra("uid", uid);
        }
        if (nickname != null) {
            intent.putExtra("nickname", nickname);
        }
        context.startActivity(intent);
    }

    public static void taskView(Context context, String tid) {
        Intent intent = new Intent(context, TaskViewActivity.class);
        if (tid != null) {
            intent.putExtra("tid", tid);
        }
        context.startActivity(intent);
    }

    /**
     * The url is put even when null, unlike the optional extras elsewhere.
     */
    public static void enlargeImage(Context context, String url) {
        Intent intent = new Intent(context, ImageEnlargeActivity.class);
        intent.putExtra("imageUrl", url);
        context.startActivity(intent);
    }

    public static void share(Context context) {
        Intent intent = new Intent(context, ShareRankingActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity for the transition call, so any other Context type throws
     * ClassCastException after the launch. The screen fades in and the exit animation is 0,
     * meaning none.
     */
    public static void shareTools(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    public static void contacts(Context context) {
        Intent intent = new Intent(context, UserFromActivity.class);
        context.startActivity(intent);
    }

    public static void miner(Context context) {
        Intent intent = new Intent(context, MinerActivity.class);
        context.startActivity(intent);
    }

    /**
     * address must be non-null because startsWith is called on it. Values not starting with "http"
     * are treated as paths on the site's base address, and a null type is sent as "default".
     */
    public static void browser(Context context, String title, String address, String type) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra("browserTitle", title);
        if (address.startsWith("http")) {
            intent.putExtra("browserAddress", address);
        } else {
            intent.putExtra("browserAddress", "https://www.fish-app.example/" + address);
        }
        if (type != null) {
            intent.putExtra("browserType", type);
        } else {
            intent.putExtra("browserType", "default");
        }
        context.startActivity(intent);
    }

    /**
     * Hands the url to whatever app handles ACTION_VIEW. Any exception, such as no handler for the
     * scheme, becomes a toast that includes the url.
     */
    public static void systemBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            Dialog.toast(context, "打开失败：" + url);
        }
    }

    public static void register(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        context.startActivity(intent);
    }

    public static void assets(Context context) {
        Intent intent = new Intent(context, AssetsActivity.class);
        context.startActivity(intent);
    }
}
