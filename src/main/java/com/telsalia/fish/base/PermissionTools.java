/*
 * Checks one runtime permission and requests it from an Activity when it is missing. The
 * Activity's onRequestPermissionsResult then hands its arrays to verifyPermission, which reports
 * each result to the listener.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionTools {

    // 已有权限返回 true，否则向用户申请（结果回到 Activity 的 onRequestPermissionsResult）
    public static boolean requestPermission(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A non-Activity context cannot launch the request dialog, so it just gets false and
        // nothing is asked.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        }
        return false;
    }

    public static void verifyPermission(Activity activity, String[] permissions, int[] grantResults, onVerifyListener listener) {
        // Stops at the shorter of the two arrays, so mismatched lengths never index out of range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                listener.onSuccess(permissions[i]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                // Reached when the permission was denied but a rationale may still be shown; a
                // denial without one falls through to onDoNotAsk.
                listener.onRefuse(permissions[i]);
            } else {
                listener.onDoNotAsk(permissions[i]);
            }
        }
    }

    public interface onVerifyListener {
        void onSuccess(String permission);

        void onRefuse(String permission);

        void onDoNotAsk(String permission);
    }
}
