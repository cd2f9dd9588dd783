/*
 * Opens XWADPage screens and a local assets screen. Creating the singleton initializes XWAdSdk
 * with the application context, so getInstance must be called before the page methods are used;
 * the volatile field lets other threads see the instance once set. Both page methods open the same
 * styled page, type 0 for the list and type 1 for the single game chosen by gameId.
 */
package com.telsalia.fish.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xianwan.sdklibrary.helper.XWAdSdk;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.data.UserProfileData;

public class Game {

    public static volatile Game instance;

    private Game(Context context) {
        XWAdSdk.init((Application) context.getApplicationContext(), "YOUR_XW_APP_ID", "YOUR_XW_APP_KEY");
        XWAdSdk.showLOG(false);//是否显示日志
    }

    public static Game getInstance(Context context) {
        if (instance == null) {
            synchronized (Game.class) {
                instance = new Game(context);
            }
        }
        return instance;
    }

    public void xwGameList(String xwUserId, String msaOAID) {
        XWADPage.jumpToAD(new XWADPageConfig.Builder(xwUserId)
                .pageType(0)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(msaOAID)
                .build());
    }

    /**
     * Needs an Activity context because the profile and device id are read through Function's
     * casts; without a loaded profile it sends the user to login instead.
     */
    public void xwGameView(Context context, String gameId) {
        UserProfileData userData = Function.getUserProfile(context);
        if(userData != null) {
            XWADPage.jumpToAD(new XWADPageConfig.Builder(userData.getVariables().getMember_uid())
                    .pageType(1)
                    .actionBarBgColor("#FA6B24")
                    .actionBarBackImageRes(R.drawable.arrow_left_white)
                    .actionBarTitle("游戏赚钱")
                    .actionBarTitleColor("#FFFFFF")
                    .msaOAID(Function.getDeviceId(context))
                    .advertID(gameId)
                    .build());
        } else {
            Jump.login(context);
        }
    }

    /**
     * Static and independent of the SDK, so it works without getInstance.
     */
    public static void dyGameList(Context context) {
        context.startActivity(new Intent(context, AssetsActivity.class));
    }

}
