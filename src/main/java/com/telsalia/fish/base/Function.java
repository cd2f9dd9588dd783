/*
 * Static helpers used across the app: toasts, access to the profile, config and device id held by
 * MyApplication, dp/px conversion, screen and status bar metrics, view styling, request signing,
 * and time and number formatting. The signing methods sort the map keys, build a query-like
 * string, add the sign secret and store an MD5 hex digest back into the same map, which they
 * return. The getters cast the context to Activity, so they need an Activity rather than an
 * application or service context.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Function {

    public static void toast(Context context, String msg) {
        if(context == null)
            return;
        Toast toast= Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 获取设备ID
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        return ((MyApplication)((Activity)context).getApplication()).getOaid();
    }

    /**
     * 获取用户资料
     */
    public static UserProfileData getUserProfile(Context context) {
        return ((MyApplication)((Activity)context).getApplication()).getUserProfile();
    }

    /**
     * 获取配置
     */
    public static CommonData getCommonData(Context context) {
        return ((MyApplication)((Activity)context).getApplication()).getCommonData();
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest, e.g. 11 dp at density
        // 1.5 is 16.5 + 0.5 = 17.0, giving 17.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static int pxToDp(Context context, float px){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static int[] getScreenSize(Context context) {
        int[] res = {0, 0};
        if(context == null)
            return res;
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null)
            return res;
        Display display = wm.getDefaultDisplay();
        // getRealMetrics includes the areas of system bars, so the height can exceed the app's
        // usable height; {0, 0} comes back when there is no context or window manager.
        display.getRealMetrics(metric);
        res[0] = metric.widthPixels;// 屏幕宽度（像素）
        res[1] = metric.heightPixels;// 屏幕高度（像素）
        return res;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context){
        //获取status_bar_height资源的ID
        int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform dimen was not found, and the height is then reported as 0.
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            return context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Context context, String color) {
        Window window = ((Activity) context).getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FULLSCREEN, full and an empty string all mean laying out behind the status bar with a
        // transparent color; any other value goes to Color.parseColor, which throws
        // IllegalArgumentException for an unknown format.
        if (Objects.equals(color, "FULLSCREEN") || Objects.equals(color, "full") || Objects.equals(color, "")) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            color = "#00000000";
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // translucent status was cleared above because it overrides the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * 设置视图圆角
     */
    public static void setViewCornerRadius(final Context context, View view, int radius) {
        if(view == null) return;
        if(radius <= 0) return;
        // radius is in dp; the outline reads the view's current size each time it is queried, so
        // the rounding follows later resizes.
        final int cornerRadius = dpToPx(context, radius);
        view.setOutlineProvider(new ViewOutlineProvider() { // 圆角轮廓
            @Override public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true); // 剪切
    }

    /**
     * 聊天签名
     */
    public static Map<String, String> setChatSign(Map<String, String> data) {
        // Keys are sorted so the signed string does not depend on map order. The sign key and
        // values whose text is empty are left out, while a null value becomes the text null and is
        // included. For {b=2, a=1} the string is a=1&b=2&secret=… before encoding.
        Set<String> keySet = data.keySet();
        String[] keyArr = keySet.toArray(new String[0]);
        Arrays.sort(keyArr);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keyArr.length; ++i) {
            if (!"sign".equals(keyArr[i])) {
                if (String.valueOf(data.get(keyArr[i])).length() > 0) {
                    sb.append(keyArr[i]).append("=").append(data.get(keyArr[i]));
                    if (i < keyArr.length - 1)
                        sb.append("&");
                }
            }
        }
        sb.append("&secret=" + "YOUR_SIGN_SECRET");
        try {
            // Encoding the whole string and then restoring = and & escapes only characters inside
            // keys and values; an encoding failure returns null instead of the map.
            String sign = URLEncoder.encode(sb.toString(), "UTF-8").replace("%3D", "=").replace("%26", "&");
            sign = getMd5(sign);
            data.put("sign", sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * 任务签名
     */
    public static Map<String, String> setTaskSign(Map<String, String> data) {
        // The map is changed in place: app_code is added, null or empty entries are removed, and
        // the digest is stored under signature, not sign. Because app_code is always present, sb
        // is never empty when substring(1) drops the leading &.
        data.put("app_code", "niubang");
        String[] keySet = data.keySet().toArray(new String[0]);
        Arrays.sort(keySet);
        StringBuilder sb = new StringBuilder();
        // Looping over the copied key array lets entries be removed from the map without
        // disturbing the loop.
        for (String key : keySet) {
            if (!"sign".equals(key)) {
                if (data.get(key) == null || String.valueOf(data.get(key)).length() <= 0) {
                    data.remove(key);
                } else {
                    String k = specialUrlEncode(key);
                    String v = specialUrlEncode(data.get(key));
                    sb.append("&").append(k).append("=").append(v);
                }
            }
        }
        sb = new StringBuilder(sb.substring(1));
        String toUrlEncodeKey = "YOUR_SIGN_SECRET";
        // The encoded secret wraps the sorted pairs on both sides, giving
        // secret&k1=v1&k2=v2&secret.
        String toSign = specialUrlEncode(toUrlEncodeKey) + "&" + sb + "&" + specialUrlEncode(toUrlEncodeKey);
        String signature = getMd5(toSign);
        data.put("signature", signature);
        return data;
    }

    /**
     * Turns form encoding into plain percent encoding: "a b*~" becomes a+b*%7E from URLEncoder and
     * then a%20b%2A~.
     */
    public static String specialUrlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
            value = value.replace("+", "%20");
            value = value.replace("*", "%2A");
            value = value.replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getMd5(String toSign) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset. Each byte becomes two lowercase hex digits,
        // with a 0 added when the high nibble is zero, e.g. 0x0a gives 0a, so the result is always
        // 32 characters.
        byte[] bs = digest.digest(toSign.getBytes());
        StringBuilder val = new StringBuilder(40);
        for (byte b : bs) {
            if (((int) b & 0xff) >> 4 == 0) {
                val.append("0").append(Integer.toHexString((int) b & 0xff));
            } else {
                val.append(Integer.toHexString((int) b & 0xff));
            }
        }
        return val.toString();
    }

    public static long getCurrentTime() {
        // Seconds since the epoch, the unit timeFormat expects.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    public static long getDayTime() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.setTime(new Date());
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        // Milliseconds are not reset, but dividing by 1000 drops them, so this is local midnight
        // in whole seconds.
        return todayStart.getTime().getTime() / 1000;
    }

    public static String timeFormat(String format, String time) {
        // time is epoch seconds as text; null formats the current moment, and an invalid pattern
        // falls back to yyyy-MM-dd HH:mm:ss.
        Date date = time != null ? new Date(Long.parseLong(time) * 1000L) : new Date();
        SimpleDateFormat simpleDateFormat;
        try {
            simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        return simpleDateFormat.format(date);
    }

    public static String dateFormat(String format, String time) {
        SimpleDateFormat simpleDateFormat, format2;
        Date date;
        String res;
        try {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Input must match yyyy-MM-dd HH:mm:ss; unparseable text is returned unchanged.
            date = simpleDateFormat.parse(time);
            format2 = new SimpleDateFormat(format, Locale.getDefault());
            res = format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            res = time;
        }
        return res;
    }

    public static Integer diffSecond(String time1, String time2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long diff;
        try {
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);
            // Positive when time1 is later than time2; any parse failure gives 0, and the seconds
            // are cast to int.
            diff = (date1.getTime() - date2.getTime()) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            diff = 0;
        }
        return (int) diff;
    }

    public static String decimalFormat(double value) {
        // Zero prints as 0 rather than 0.00; other values get exactly two decimals, e.g. 2 gives
        // 2.00 and 3.14159 gives 3.14.
        if(value == 0) return "0";
        try {
            DecimalFormat formater = new DecimalFormat("0.00");
            return formater.format(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    public static boolean isNumeric(String str) {
        // Only digit characters pass, so signs and decimal points fail, and an empty string
        // returns true.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getStarString(String content, int frontNum, int endNum) {
        int strLength = content.length();
        // Masks indexes frontNum up to but not including endNum; both must lie inside the string
        // with frontNum smaller, otherwise the text is returned as is. E.g. abcdefgh with 2 and 5
        // gives ab***fgh.
        if (frontNum >= strLength || frontNum < 0)
            return content;
        if (endNum >= strLength || endNum < 0)
            return content;
        if (frontNum >= endNum)
            return content;
        String starStr = "";
        for (int i = frontNum; i < endNum; ++i) {
            starStr += "*";
        }
        return content.substring(0, frontNum) + starStr + content.substring(endNum, strLength);
    }
}
