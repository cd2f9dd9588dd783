// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: init succeeds, every ad request answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * Calls success at once on the calling thread and ignores the config, unlike the SDK's real
     * setup.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
