/*
 * Shows the launch screen and decides which screen the app opens next. onCreate wires the views,
 * loads a background web page and calls getHomeData. getHomeData posts for shared app data, stores
 * it on the application object and then calls getTaskData. Whether the task request succeeds or
 * fails, it ends in attemptNext, which picks the next screen and finishes this one. commonData is
 * shared along this chain; when it is missing after the first request, attemptNext shows the retry
 * overlay instead, and that overlay's retry button restarts the chain from getHomeData.
 */
package com.telsalia.fish.activity.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.food.FoodActivity;
import com.telsalia.fish.activity.main.MainActivity;
import com.telsalia.fish.activity.splash.SplashAdsActivity;
import com.telsalia.fish.activity.splash.SplashTaskActivity;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.union.TaskListData;

import java.util.HashMap;
import java.util.Map;

/**
 * 欢迎页
 * <p>
 * 启动图片，网络请求公共信息
 *
 */
public class WelcomeActivity extends AppCompatActivity {

    private TextView positive;
    private TextView negative;
    private TextView tips;
    private TextView name;
    private TextView desc;
    private LinearLayout confirmDialog;
    private ProgressBar progress;
    private WebView mWebView;
    private CommonData commonData;
    private MyApplication mApp;
    private ImageView imageFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // alert dialog
        confirmDialog = (LinearLayout) findViewById(R.id.confirmDialog);
        // Registering a listener, even an empty one, makes the overlay clickable, so taps on it
        // are consumed instead of reaching the views underneath it.
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tips = (TextView) findViewById(R.id.tips);
        name = (TextView) findViewById(R.id.name);
        desc = (TextView) findViewById(R.id.desc);
        progress = (ProgressBar) findViewById(R.id.progress);
        negative = (TextView) findViewById(R.id.negative);
        positive = (TextView) findViewById(R.id.positive);

        mWebView = (WebView) findViewById(R.id.mWebView);
        imageFirst = (ImageView) findViewById(R.id.imageFirst);

        // The cast reaches the application's own setters, which this screen uses to publish
        // CommonData to the rest of the app.
        mApp = (MyApplication) getApplication();

        // webView
        initWebView();
        // get home data
        getHomeData();


    }


    /**
     * 全局数据
     * <p>
     * 获取公共信息后再获取任务列表
     */
    public void getHomeData() {

        Map<String, String> params = new HashMap<>();
        params.put("packet", "huawei");

        final String url = "https://www.app-host.example/plugin.php?id=yz_base:common&ac=home&version=392";
        // On failure the numeric code is passed to showErrorDialog as text. On success the parsed
        // result replaces commonData and is published to the application before the task request
        // starts, so getTaskData can read the uid from it.
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                showErrorDialog(String.valueOf(code));
            }

            @Override
            public void onSuccess(String s) {
                // If parsing yields null, getTaskData sends no uid, and attemptNext later shows
                // the "empty" error.
                commonData = JSON.parseObject(s, CommonData.class);
                mApp.setCommonData(commonData);
                // get task
                getTaskData();
            }

            @Override
            public void onBefore(String url) {
            }
        });

    }


    /**
     * 任务列表
     */
    private void getTaskData() {

        Map<String, String> params = new HashMap<>();
        params.put("sort", "top");
        if (commonData != null) {
            params.put("uid", commonData.getUid());
        }

        final String url = "https://api.task-host.example/api/task/pageList";
        // Both outcomes call attemptNext, so the task list is optional. A failed or non-200
        // response only leaves commonData without tasks.
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                Log.d("Api", "WelcomeActivity: onFailure-code:" + code);
                attemptNext();
            }

            @Override
            public void onSuccess(String s) {
                TaskListData taskData = JSON.parseObject(s, TaskListData.class);
                // Tasks are attached only when the response code is 200 and home data exists. The
                // application copy is set again so that it carries the task list.
                if (taskData != null && taskData.getCode() == 200 && commonData != null) {
                    commonData.setTask(taskData.getData());
                    mApp.setCommonData(commonData); // 更新任务列表
                }
                attemptNext();
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }


    /**
     * 尝试跳转
     */
    private void attemptNext() {
        // Null here means the home request returned nothing usable, so the user gets the retry
        // overlay instead of a new screen.
        if (commonData == null) {
            showErrorDialog("empty");
            return;
        }



        // first slider image
        if(commonData .getSlider()!=null && commonData .getSlider().size()>0){
            // The first slider entry is loaded into the launch image while the next screen starts.
            Picasso.with(this).load(((CommonBean) commonData .getSlider().get(0)).getPic()).into(imageFirst);
        }

        // 跳转详情页

        Uri data = getIntent().getData();
        // The checks run in order, and the first match wins. A launch URI goes straight to
        // MainActivity with its taskid query value, even when the packet is "food" or a splash is
        // set. For example, a URI carrying taskid=12 starts MainActivity with the extra taskId
        // "12", and a URI without taskid passes null.
        if (data != null) {
            String taskId = data.getQueryParameter("taskid");
            Intent intentDetail = new Intent(this, MainActivity.class);
            intentDetail.putExtra("taskId", taskId);
            startActivity(intentDetail);
            finish();
            return;
        }

        // food form
        if (commonData != null && commonData.getPacket() != null && commonData.getPacket().equals("food")) {
            startActivity(new Intent(this, FoodActivity.class));
            finish();
            return;
        }

        ((MyApplication) getApplication()).initAfterAgreed();


        // splash
        if (commonData.getSplash() != null) {
            // This point is reached only after initAfterAgreed has run, which the deep-link and
            // food paths skip. A non-null splash takes precedence over the splash ad, and
            // overridePendingTransition(0, 0) removes the switch animation.
            startActivity(new Intent(this, SplashTaskActivity.class));
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        // splash ad
        if (commonData.getSplashAD() != null && commonData.getSplashAD().equals("1")) {
            // The ad screen opens only when splashAD is exactly "1". Any other value, or null,
            // falls through to MainActivity.
            startActivity(new Intent(this, SplashAdsActivity.class));
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        // main activity
        startActivity(new Intent(this, MainActivity.class));
        finish();


    }


    /**
     * 全局提示框
     *
     * @param type crime/update 或错误码
     */
    private void showErrorDialog(String type) {

        // The overlay is reset each time it is shown, because the retry handler below changes its
        // state.
        name.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        positive.setEnabled(true);
        positive.setText("重 试");

        // Within this class, callers pass either a numeric code or "empty", and both take the
        // default branch.
        switch (type) {

            case "crime":
                // A ban clears stored cookies and the user profile before the notice is shown.
                CookieStore.getInstance(this).getCookieStore().removeAll();
                mApp.clearUserProfile();
                tips.setText("封号提示");
                desc.setText("你因违规操作，已被禁止访问！");
                positive.setText("确 认");
                break;

            case "update":
                tips.setText("升级维护");
                desc.setText("升级维护");
                break;

            default:
                tips.setText("访问异常");
                desc.setText("点击重试，或者重启，更换网络！");
                break;
        }

        // The button is disabled while the request runs, so repeated taps do not start parallel
        // requests. A later failure calls this method again, which re-enables the button.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positive.setEnabled(false);
                desc.setText("正在重新请求...");
                getHomeData();
            }
        });

        confirmDialog.setVisibility(View.VISIBLE);

    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setInitialScale(100);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("https://www.app-host.example/");

    }


}
