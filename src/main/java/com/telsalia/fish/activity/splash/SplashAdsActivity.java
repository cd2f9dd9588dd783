/*
 * Shows a full-screen splash ad at launch and then moves on to MainActivity. onCreate sizes the
 * request from the screen and loads the ad with a 3000 ms timeout. Every failure path and the ad's
 * close callback call openMainActivity, which starts MainActivity and finishes this screen.
 * forceGoMain is set once the activity stops, so a later resume goes straight to MainActivity.
 * onKeyDown consumes Back and Home key events.
 */
package com.telsalia.fish.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.main.MainActivity;
import com.telsalia.fish.base.Function;

/**
 * 预加载页 - 穿山甲SDK
 */

public class SplashAdsActivity extends Activity {

    /**
     * Becomes true in onStop. If this screen returns to the foreground after being hidden,
     * onResume skips waiting for the ad and opens the main screen.
     */
    private boolean forceGoMain = false;

    private LinearLayout mSplashFooter;
    private FrameLayout mSplashContainer;
    /**
     * Milliseconds passed to loadSplashAd as the load timeout.
     */
    private static final int AD_TIME_OUT = 3000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // Returning true marks the event as consumed, so the default Back handling that would
            // finish the activity does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ads);
        Function.setStatusBarColor(this, "#222222");

        mSplashFooter = (LinearLayout) findViewById(R.id.splashFooter);
        mSplashContainer = (FrameLayout) findViewById(R.id.splashContainer);

        int width = Function.getScreenSize(this)[0]; // 屏幕宽度
        int height = Function.getScreenSize(this)[1] - Function.getStatusBarHeight(this); // 需要从屏幕高度中减去状态栏/手机顶部导航栏
        // Integer arithmetic truncates, e.g. 2260 px available gives 2260 * 6 / 7 = 1937 px for
        // the image request.
        int splashHeight = height * 6 / 7; // 开屏广告高度

        // 创建开屏广告请求参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setImageAcceptedSize(width, splashHeight)
                .setExpressViewAcceptedSize(Function.pxToDp(this, width), Function.pxToDp(this, height))
                .setAdLoadType(TTAdLoadType.LOAD) // 标注此次广告请求为实时加载
                .build();

        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess() {
                //开屏广告请求成功
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadSuccess");
            }
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                //开屏广告请求失败
                Log.d("myLogs", "SplashAdsActivity: onSplashLoadFail error" + error.getMsg());
                // A failed load must not leave the user stuck on the splash screen, so it
                // continues to the main screen.
                openMainActivity();
            }
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                //开屏广告渲染成功
                if (csjSplashAd == null) {
                    openMainActivity();
                    return;
                }
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        //广告显示
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        //广告关闭
                        openMainActivity();
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        //广告点击
                    }
                });
                View view = csjSplashAd.getSplashView();
                // The ad is not attached if there is no view to attach, the container is missing,
                // or the activity is already finishing; each case moves on to the main screen.
                if (view == null || mSplashContainer == null || SplashAdsActivity.this.isFinishing()) {
                    openMainActivity();
                } else {
                    mSplashFooter.setVisibility(View.VISIBLE); // 显示底部栏
                    mSplashContainer.setVisibility(View.VISIBLE);
                    mSplashContainer.setBackgroundColor(ContextCompat.getColor(SplashAdsActivity.this, R.color.whiteColor)); // 广告区域设置白色背景色
                    // Clears the container first so it holds only this ad view.
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                }

            }
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                //开屏广告渲染失败
                Log.d("myLogs", "SplashAdsActivity: onSplashRenderFail");
                openMainActivity();
            }
        }, AD_TIME_OUT);
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume. On the first resume the flag is still false, so a normal
        // launch waits for the ad.
        if (forceGoMain) {
            openMainActivity();
        }
        super.onResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        forceGoMain = true;
    }


    /**
     * Finishing after the start removes the splash from the back stack, so Back from MainActivity
     * does not return here.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
