// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: init succeeds, every ad request answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int type);

        void onSplashAdClick(CSJSplashAd ad);
    }

    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();
}
