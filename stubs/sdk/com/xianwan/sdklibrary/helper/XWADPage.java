// Stand-in for the game/offer wall SDK (com.xianwan.sdklibrary), which no registry serves: opening it does nothing visible.
package com.xianwan.sdklibrary.helper;

import android.util.Log;

public class XWADPage {

    /**
     * Only logs the user id; the SDK opens its offer wall page.
     */
    public static void jumpToAD(XWADPageConfig config) {
        Log.d("XWADPage", "offer wall for " + config.getUserId());
    }
}
