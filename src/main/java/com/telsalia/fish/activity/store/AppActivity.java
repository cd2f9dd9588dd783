/*
 * Shows one store app's detail page, built from an app JSON passed in the Intent, and runs its
 * join, download, install and daily sign-in requests. onCreate parses the header item, fills the
 * list and pull-to-refresh, and, unless mode is "update", checks the install state and fetches
 * details with getAppData. A tap on the download button either installs, reports a running
 * download, or checks storage permission and calls joinAction; a successful join calls
 * downloadApk, whose success calls installApk, possibly after the install permission (request code
 * 102) is granted. The flags alreadyDown and downloading, with savePath and apkName, are shared by
 * these steps, and finish removes the APK file if a download is still running.
 */
package com.telsalia.fish.activity.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts as an empty StoreData so the adapter and click handler have an object before any
     * response; getAppData replaces it with the parsed response, which may be null.
     */
    private StoreData appData = new StoreData();
    /**
     * dateInstall stays "0" unless isInstall finds the package, after which it holds the
     * first-install time in seconds.
     */
    private String oaid, dateInstall = "0";
    private UserProfileData userProfile;
    private TextView btnDown;
    private ProgressBar progress;
    private String savePath;
    private String apkName;
    /**
     * True once the package is installed or its APK file exists or finished downloading; it makes
     * the button install instead of download and adds dateInstall and oaid to the view request.
     */
    private boolean alreadyDown = false;
    /**
     * Set by the download callbacks; onClick uses it to refuse a second download and finish uses
     * it to delete the file.
     */
    private boolean downloading = false;
    private StoreData.DataBean headerData;
    private String mode;  //为 update 时不请求接口，直接下载安装
    private AppAdapter appAdapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        Function.setStatusBarColor(this, "FULLSCREEN");

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        progress = findViewById(R.id.progress);
        btnDown = findViewById(R.id.btnDown);
        btnDown.setOnClickListener(this);

        // Without appJson there is nothing to show, so the else branch toasts and closes the page.
        String appJson = getIntent().getStringExtra("appJson");
        if (appJson != null) {
            mode = getIntent().getStringExtra("mode");
            oaid = Function.getDeviceId(this);
            Log.d("tips", "AppActivity: oaid=" + this.oaid);
            headerData = JSON.parseObject(appJson, StoreData.DataBean.class);
            // A null parse returns before the header image, refresh listener and list are set up.
            if (headerData == null) return;

            // The header item goes into appData so the adapter can draw it before the server
            // answers.
            appData.setApp(headerData);

            userProfile = ((MyApplication) getApplication()).getUserProfile();

            ImageView bgHeader = findViewById(R.id.bgHeader);
            Picasso.with(this)
                    .load(headerData.getIcon())
                    .placeholder(R.drawable.empty_avatar)
                    .into(bgHeader);

            swipeRefresh = findViewById(R.id.swipeRefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // In update mode no request is made, so a pull only stops the spinner.
                    if (mode == null || !mode.equals("update")) {
                        getAppData();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });

            // Sets the header's num to "0" on the shared object before the adapter first reads it.
            headerData.setNum("0");

            appAdapter = new AppAdapter(this, appData);
            RecyclerView appRecycle = findViewById(R.id.appRecycle);
            // A span count of 1 makes the grid a single column.
            GridLayoutManager manager = new GridLayoutManager(this, 1);
            appRecycle.setLayoutManager(manager);
            appRecycle.setAdapter(appAdapter);

            // Update mode skips both the install check and the request, so alreadyDown stays false
            // and the button leads through joinAction straight to downloadApk.
            if (mode == null || !mode.equals("update")) {
                isInstall();
                getAppData();
            }
        } else {
            Dialog.toast(this, "数据丢失，请返回重试！");
            finish();
        }
    }

    /**
     * An installed package wins; otherwise an existing file named packageName.dateline.apk in the
     * save directory counts as downloaded, e.g. package com.x with dateline 1700 gives
     * "com.x.1700.apk".
     */
    private void isInstall() {
        PackageInfo packageInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (packageInfo != null) {
            btnDown.setText("已安装");
            alreadyDown = true;
            // firstInstallTime is in milliseconds, so 1700000000123 becomes "1700000000".
            dateInstall = String.valueOf(packageInfo.firstInstallTime / 1000);
        } else {
            // The file check only runs with storage write permission; without it the button keeps
            // its layout label.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                savePath = ImageTools.getSavePath(this);
                apkName = headerData.getPackageName() + "." + headerData.getDateline() + ".apk";
                Log.d("tag", "isInstall: path=" + savePath);
                Log.d("tag", "isInstall: name=" + apkName);
                if (headerData.getPackageName() != null && !headerData.getPackageName().isEmpty()) {
                    File fileTemp = new File(savePath, apkName);
                    if (fileTemp.exists()) {
                        btnDown.setText("安 装");
                        alreadyDown = true;
                    }
                }
            }
        }
    }

    /**
     * Posts aid plus optional install and user fields, then replaces appData with the parsed
     * response and redraws the list.
     */
    public void getAppData() {
        if (mode != null && mode.equals("update")) return;

        Map<String, String> params = new HashMap<>();
        params.put("aid", headerData.getAid());
        if (alreadyDown) {//已下载或已安装时附带安装时间和OAID
            params.put("dateInstall", dateInstall);
            params.put("oaid", oaid);
        }
        if (userProfile != null) {
            // Here the token is the MD5 of the uid alone, while signAction and joinAction hash the
            // uid joined with oaid.
            String token = Function.getMd5(userProfile.getVariables().getMember_uid());
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("token", token);
        }
        NetUtils.post("https://www.taskhub.example/plugin.php?id=yz_task:store&ac=view&appid=", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                swipeRefresh.setRefreshing(false);
                // Replaces the object the adapter was built with; if parsing yields null, onClick
                // ignores button taps.
                appData = JSON.parseObject(response, StoreData.class);
                // A nonzero server install time earlier than the server dateline changes the
                // label, e.g. dateInstall "100" and dateline "200" match, while "0" is skipped
                // before either is parsed.
                if (appData != null && appData.getLog() != null && !appData.getLog().getDateInstall().equals("0")) {
                    if (Integer.valueOf(appData.getLog().getDateInstall()) < Integer.valueOf(appData.getLog().getDateline())) {
                        btnDown.setText("已安装（其它渠道安装，无签到奖励）");
                    }
                }
                appAdapter.updateRecycler(appData);

            }

            @Override
            public void onFailure(int error) {
                swipeRefresh.setRefreshing(false);
                NetError.showError(AppActivity.this, error);
            }
        });
    }

    /**
     * Needs the package installed and a logged-in uid other than "0"; otherwise it toasts or opens
     * login, and no request is sent.
     */
    public void signAction(String day) {
        PackageInfo packageInfo = Tools.getAppByPackageName(this, headerData.getPackageName());
        if (packageInfo != null) {
            userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                String token = Function.getMd5(userProfile.getVariables().getMember_uid() + oaid);

                Map<String, String> params = new HashMap<>();
                params.put("day", day);
                params.put("aid", headerData.getAid());
                // Reads firstInstallTime fresh instead of the dateInstall field, so it does not
                // depend on isInstall having run.
                params.put("dateInstall", String.valueOf(packageInfo.firstInstallTime / 1000));
                params.put("uid", userProfile.getVariables().getMember_uid());
                params.put("oaid", oaid);
                params.put("token", token);

                NetUtils.post("https://www.taskhub.example/plugin.php?id=yz_task:store&ac=sign&appid=", params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        AppResult result = JSON.parseObject(response, AppResult.class);
                        if (result.getCode().equals("success")) {
                            if (appData != null && appData.getLog() != null) {
                                // On success the local signTimes count goes up by one and the list
                                // is redrawn without a new request, e.g. "3" becomes "4".
                                int times = Integer.valueOf(appData.getLog().getSignTimes()) + 1;
                                appData.getLog().setSignTimes(String.valueOf(times));
                                appAdapter.updateRecycler(appData);
                            }
                            // A day of "1" signs in without launching the app; any other day
                            // launches it after success.
                            if (!day.equals("1"))
                                Tools.startApp(AppActivity.this, headerData.getPackageName());// 默认打开直接打开
                        }
                        // The server message is shown for every code, success included.
                        NetError.showMsg(AppActivity.this, result.getCode(), result.getMsg());
                    }

                    @Override
                    public void onFailure(int error) {
                        NetError.showError(AppActivity.this, error);
                    }
                });
            } else {
                Jump.login(this);
            }
        } else {
            Dialog.toast(this, "请先安装APP！");
        }
    }

    /**
     * In update mode it downloads straight away; otherwise it needs oaid and a logged-in user,
     * sends the join request, then downloads.
     */
    private void joinAction() {
        if (mode != null && mode.equals("update")) {
            downloadApk();
        } else {
            // oaid is only set in onCreate from the device id lookup, so null here means that
            // lookup gave nothing.
            if (oaid == null) {
                Dialog.toast(this, "手机设备识别失败，请重试！");
                return;
            }
            userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                String token = Function.getMd5(userProfile.getVariables().getMember_uid() + oaid);

                Map<String, String> params = new HashMap<>();
                params.put("aid", headerData.getAid());
                params.put("uid", userProfile.getVariables().getMember_uid());
                params.put("oaid", oaid);
                params.put("token", token);

                NetUtils.get("https://www.taskhub.example/plugin.php?id=yz_task:store&ac=join&appid=", params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                        Dialog.toast(AppActivity.this, "报名中");
                    }

                    @Override
                    public void onSuccess(String response) {
                        AppResult result = JSON.parseObject(response, AppResult.class);
                        // Any code other than "success" shows its message, but only "failure"
                        // stops the download, so other codes both show a message and download.
                        if (!result.getCode().equals("success")) {
                            NetError.showMsg(AppActivity.this, result.getCode(), result.getMsg());
                        }
                        if (!result.getCode().equals("failure")) downloadApk();
                    }

                    @Override
                    public void onFailure(int error) {
                        NetError.showError(AppActivity.this, error);
                    }
                });
            } else {
                Jump.login(this);
            }
        }
    }

    private void downloadApk() {//下载
        try {
            savePath = ImageTools.getSavePath(this);
            // Builds the same name pattern as isInstall but from appData.getApp(), which after
            // getAppData is the server's app rather than headerData.
            apkName = appData.getApp().getPackageName() + "." + appData.getApp().getDateline() + ".apk";
            NetUtils.down(appData.getApp().getDownUrl(), savePath, apkName, new NetUtils.onDownListener() {
                @Override
                public void onBefore(String url) {
                    downloading = true;
                }

                @Override
                public void onSuccess(String response) {
                    downloading = false;
                    alreadyDown = true;
                    // From Android 8 (API 26) installing needs this app's unknown-sources grant;
                    // asking with code 102 continues in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 102);
                        } else {
                            installApk();
                        }
                    } else {
                        installApk();
                    }
                }

                @Override
                public void onFailure(int error) {
                    downloading = false;
                    btnDown.setText("下载失败error=" + error);
                }

                @Override
                public void onProgress(int percent) {
                    // The same percent drives the bar and the label, e.g. 42 gives "42 %".
                    progress.setProgress(percent);
                    btnDown.setText(percent + " %");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            btnDown.setText("下载失败，点击重试！");
        }
    }

    private void installApk() {//安装
        // Returns quietly when no name is known or the file is missing, so an
        // installed-but-not-downloaded app produces no install screen.
        if (apkName == null || apkName.isEmpty()) {
            Log.d("tag", "installApk: apkName isEmpty");
            return;
        }
        File apkFile = new File(savePath, apkName);
        if (!apkFile.exists()) {
            Log.d("tag", "installApk: apkFile isEmpty");
            return;
        }

        Log.d("tag", "installApk: path=" + savePath);
        Log.d("tag", "installApk: name=" + apkName);
        Intent install;
        // API 26 and up use ACTION_INSTALL_PACKAGE; older versions use ACTION_VIEW with the APK
        // MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            install = new Intent(Intent.ACTION_VIEW);
        }
        install.addCategory("android.intent.category.DEFAULT");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= 24) {//增加provider权限
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(this, "com.telsalia.fish.fileprovider", apkFile);
        } else {
            apkUri = Uri.parse("file://" + apkFile.toString());
        }
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        install.addCategory("android.intent.category.DEFAULT");
        startActivity(install);
        if (mode != null && mode.equals("update")) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 101 is the storage request from onClick; a first result of 0, which is
        // PERMISSION_GRANTED, resumes joinAction.
        if (requestCode == 101) {
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == 0) {
                joinAction();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // If a rationale can still be shown only a toast appears; otherwise the user
                    // is sent to this app's details settings to grant storage.
                    if (showRequestPermission) {
                        Dialog.toast(this, "需要获取储存权限！");
                    } else {
                        Dialog.toast(this, "请开启存储权限！");
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }
        // Code 102 is the install-packages request; on denial the unknown-sources settings screen
        // for this app opens, and its return arrives in onActivityResult with 102.
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 102);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 101 result rechecks storage and calls downloadApk directly, skipping joinAction and
        // its join request.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canWrite = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                if (canWrite) {
                    downloadApk();
                }
            }
        }

        // Back from the unknown-sources screen it checks the grant again, asking once more with
        // 102 if still missing and installing otherwise.
        if (requestCode == 102) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!getPackageManager().canRequestPackageInstalls()) {
                    requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 102);
                } else {
                    installApk();
                }
            } else {
                installApk();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnDown:
                // After a null parse in getAppData the button does nothing.
                if (appData == null) break;
                // The order is: downloaded or installed first, then a running download, then
                // starting one; an installed app with no local file reaches installApk, which
                // returns without action.
                if (alreadyDown) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 102);
                        } else {
                            installApk();
                        }
                    } else {
                        installApk();
                    }
                } else if (downloading) {
                    Dialog.toast(AppActivity.this, "正在下载...");
                } else {
                    // Below Android 6 (API 23) permissions are granted at install, so joinAction
                    // runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean canWrite = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                        if (canWrite) {
                            joinAction();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        joinAction();
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // downloading only becomes true after the download's onBefore, by which point downloadApk
        // has set savePath and apkName for this file; the download is told to stop through
        // NetUtils.setDownLoad(false) before the file is deleted.
        if (downloading) {
            NetUtils.setDownLoad(false);
            File fileTemp = new File(savePath, apkName);
            if (fileTemp.exists()) fileTemp.delete();
            Log.d("tips", "AppActivity: finish delete:" + apkName);
        }
    }
}
