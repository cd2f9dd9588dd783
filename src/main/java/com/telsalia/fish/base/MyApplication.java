/*
 * Process-wide state for the app: the signed-in user profile, common data and the device's OAID,
 * held in fields that other screens reach through getters and setters. onCreate always sets up the
 * network and chat singletons, but device ID lookup, the game singleton and the ad SDK wait for
 * the stored privacy consent. When there is no consent yet, initAfterAgreed is public so it can
 * run later in the same process once consent is recorded. The device ID arrives asynchronously, so
 * deviceId can be null for a while after start.
 */
package com.telsalia.fish.base;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.telsalia.fish.R;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

// 程序全局数据
public class MyApplication extends Application {
    private UserProfileData userProfile;
    private CommonData commonData;
    private String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        // These two are set up on every start, before the consent check, so they must not need the
        // gated permissions.
        NetUtils.getInstance(this);
        ChatUtils.getInstance(this);
        // 需要用户同意隐私政策之后才可以初始化
        SharedPreferences settings = getSharedPreferences("agreed_Prefs", MODE_PRIVATE);
        String agreed = settings.getString("privacy", null);
        // Only the exact stored value "yes" counts as consent; a missing or other value returns
        // early and skips all of initAfterAgreed.
        if (agreed == null || !agreed.equals("yes")) {
            Log.d("myApp", "MyApplication: not agree privacy");
            return;
        }
        // 初始化，调用读取设备ID权限，需要先请求用户同意隐私政策
        initAfterAgreed();
    }

    public void initAfterAgreed() {
        DeviceIdentifier.register(this);
        // The lookup is asynchronous: deviceId stays null until onOAIDGetComplete runs, and on
        // error it keeps its old value.
        DeviceID.getOAID(this, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                deviceId = result;
                Log.d("myApp", "MyApplication: deviceId=" + deviceId);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                Log.d("myApp", "MyApplication 设备ID获取失败: " + error.toString());
            }
        });
        // 初始化游戏
        Game.getInstance(this);
        //广告初始化
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId("YOUR_AD_APP_ID")
                        .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .directDownloadNetworkType(4) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)//是否支持多进程，true支持
                        .customController(new TTCustomController() {
                            @Override
                            public boolean isCanUsePhoneState() {
                                // Phone-state access is offered to the ad SDK only below Android
                                // 10 (Q).
                                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
                            }
                        })
                        .build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.d("myApp", "MyApplication: TTAdSDK init success");
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.d("myApp", "MyApplication: TTAdSDK init fail");
                    }
                }
        );
    }

    /**
     * Returns the cached device ID. When it is still null, it starts another asynchronous lookup
     * and returns null for this call; a later call sees the result once the callback has stored
     * it.
     */
    public String getOaid() {
        if (deviceId == null) {
            DeviceID.getOAID(this, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    deviceId = result;
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    Log.d("myApp", "设备ID获取失败: " + error.toString());
                }
            });
        }
        return deviceId;
    }

    public UserProfileData getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileData userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * After this, getUserProfile returns null until setUserProfile is called again.
     */
    public void clearUserProfile() {
        userProfile = null;
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public void setCommonData(CommonData commonData) {
        this.commonData = commonData;
    }
}
