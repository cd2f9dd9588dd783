// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: init succeeds, every ad request answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    public static final int NO_AD = 20001;

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String msg);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Each load here only posts a NO_AD failure to the main thread and never requests an ad; the
     * slot and timeout are ignored.
     */
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        later(() -> listener.onError(NO_AD, "no ad"));
    }

    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        later(() -> listener.onSplashLoadFail(new CSJAdError(NO_AD, "no ad")));
    }

    public void loadExpressDrawFeedAd(AdSlot slot, final NativeExpressAdListener listener) {
        later(() -> listener.onError(NO_AD, "no ad"));
    }
}
