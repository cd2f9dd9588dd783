// Stand-in for the device id service (com.github.gzuliyujiang.oaid), which no registry serves: the id is the Android id.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {

    public static void register(Application application) {
    }
}
