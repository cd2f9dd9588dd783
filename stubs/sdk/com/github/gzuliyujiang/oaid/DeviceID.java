// Stand-in for the device id service (com.github.gzuliyujiang.oaid), which no registry serves: the id is the Android id.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

public class DeviceID {

    /**
     * Hands over the Android id, on the calling thread, instead of the OAID the library reads.
     */
    public static void getOAID(Context context, IGetter getter) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            getter.onOAIDGetError(new IllegalStateException("no device id"));
        } else {
            getter.onOAIDGetComplete(id);
        }
    }
}
