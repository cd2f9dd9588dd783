/*
 * Logs a digest of the app's first signing certificate under "tips". The algorithm named by alg
 * hashes the certificate; an unknown name or failed lookup is logged instead.
 */
package com.telsalia.fish.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.MessageDigest;

public class AppSign {

    // 应用签名证书的摘要（alg: MD5 / SHA1）写入日志
    public static void getSignInfo(Context context, String alg) {
        try {
            byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(alg).digest(cert)) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff", two digits each.
                sb.append(String.format("%02x", b & 0xff));
            }
            Log.d("tips", "AppSign " + alg + ": " + sb);
        } catch (Exception e) {
            Log.d("tips", "AppSign " + alg + ": " + e);
        }
    }
}
