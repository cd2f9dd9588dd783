// Stand-in for the game/offer wall SDK (com.xianwan.sdklibrary), which no registry serves: opening it does nothing visible.
package com.xianwan.sdklibrary.helper;

import android.app.Application;

public class XWAdSdk {

    public static void init(Application application, String appId, String appKey) {
    }

    public static void showLOG(boolean show) {
    }
}
