/*
 * Hosts a WebView that loads the address from the launching intent, in a mode chosen by the
 * "browserType" extra: a recharge page that needs a double Back press to leave, an advertising
 * page with an eight-second countdown, or a plain titled page. setBrowser reads the extras and
 * calls initWebView, which configures the view, copies the app's stored site cookies into the
 * WebView cookie manager and loads the page. In ad mode an AdsTimerTask posts each remaining
 * second to MyHandler. At zero, MyHandler cancels the timer and calls checkAdTask, which reports
 * the view and sets an OK result for the caller. Long-pressing an image loads it with Picasso,
 * then opens a decoded QR code or saves the picture.
 */
package com.telsalia.fish.activity.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowseListActivity;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.QRCode;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;

public class WebBrowserActivity extends AppCompatActivity {

    /**
     * Applies countdown ticks from the Timer's background thread on the thread that created the
     * activity, holding the activity only weakly.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Created only in ad mode and null otherwise; finish checks for null before cancelling.
     */
    private Timer mTimer;
    private CommonToolbar toolbar;
    private ProgressBar progressBar;
    private WebView mWebView;
    private String browserAddress;
    private String browserType;

    /**
     * Reward amount for the ad. Together with aid, it must be present for the countdown to start,
     * and checkAdTask sends both.
     */
    private String price;
    private String aid;

    /**
     * Time of the last Back press in recharge mode. Starting at 0 means the first press always
     * shows the warning.
     */
    private long exitTime = 0;
    /**
     * Stays true only in plain mode, where it installs the WebView key listener that walks back
     * through history. Recharge and ad modes set it false, so Back goes straight to onBackPressed.
     */
    private Boolean lastPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        progressBar = findViewById(R.id.mBar);
        mWebView = findViewById(R.id.rechargeView);
        setBrowser();
    }

    /**
     * 配置浏览器
     */
    private void setBrowser() {
        browserType = getIntent().getStringExtra("browserType");
        // Each mode sets the toolbar title; the recharge and ad modes also show a centred toast.
        if (browserType != null && browserType.equals("Recharge")) {
            lastPage = false;
            toolbar.setTitle("在线充值");
            Toast toast = Toast.makeText(WebBrowserActivity.this, " 正在进入充值页面... ", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (browserType != null && browserType.equals("BrowseView")) {
            lastPage = false;
            toolbar.setTitle("商家广告：浏览 8 S");
            Toast toast = Toast.makeText(WebBrowserActivity.this, " 正在进入广告页面...  ", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            aid = getIntent().getStringExtra("aid");
            price = getIntent().getStringExtra("price");
            // Without both extras, the ad page still loads but no countdown runs and nothing is
            // reported.
            if (aid != null && price != null) {
                mTimer = new Timer();
                // The first tick fires at once and then one per second. The task sends 8, 7 and so
                // on down to 0, so the zero tick arrives about eight seconds after start.
                mTimer.schedule(new AdsTimerTask(8), 0, 1000);
            }
        } else {
            toolbar.setTitle(getIntent().getStringExtra("browserTitle"));
        }

        browserAddress = getIntent().getStringExtra("browserAddress");
        Log.d("tag", "browser: Address: " + browserAddress);

        initWebView();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // 启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        // All settings are applied before the loadUrl at the end of this method, so the first page
        // already uses them.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setInitialScale(100);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("tag", "shouldOverrideUrlLoading: " + url);
                //微信等协议打开
                try {
                    // These four schemes go to the system through ACTION_VIEW. If no app handles
                    // one, startActivity throws, and returning false lets the WebView try the URL
                    // itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") ||
                            url.startsWith("mailto://") || url.startsWith("tel://")) {
                        //用于微信、支付宝等协议处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                //其余链接在当前WebView中打开
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //长按图片识别或保存
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only image hit types trigger saveCode. Returning false leaves the long press
                // unconsumed.
                final WebView.HitTestResult hitTestResult = ((WebView) view).getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    saveCode(hitTestResult.getExtra());
                }
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and otherwise shows the current progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

        });

        //设置返回键
        if (lastPage) {
            // Back with history steps one page back in the WebView. Otherwise the event is not
            // consumed and reaches onBackPressed.
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }

                    return false;
                }
            });
        }

        // Cookies are copied before loading, so the first request already carries the app's
        // session.
        synCookies(WebBrowserActivity.this, "https://www.app-host.example/");

        mWebView.loadUrl(browserAddress);
    }

    /**
     * 保存二维码到本地
     */
    private void saveCode(String imageUrl) {
        //加入变量目标容器
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                //解析QRCode
                String qrStr = QRCode.identifyQRCode(WebBrowserActivity.this, bitmap);
                // A decoded QR string opens in the system browser and the image is not saved.
                // Otherwise the bitmap is saved with a hint to pick it from the album for
                // scanning.
                if (qrStr != null) {
                    Jump.systemBrowser(WebBrowserActivity.this, qrStr);
                    return;
                }
                //保存到本地
                ImageTools.savePicture(WebBrowserActivity.this, bitmap, "成功保存:\n打开微信扫一扫，从相册选取二维码");
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Loading is asynchronous: onBitmapLoaded runs once the image is ready, and load failures
        // are ignored.
        Picasso.with(this)
                .load(imageUrl)
                .into(target);
    }

    /**
     * 同步Cookies到WebView
     *
     * @param context 上下文
     * @param url     Url
     */
    public void synCookies(Context context, String url) {
        //创建CookieSyncManager
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        // All WebView cookies are removed first, with the asynchronous call plus flush on Lollipop
        // and later and the older API before that. After that, only the copied cookies are
        // present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        URL siteUrl = null;
        try {
            siteUrl = new URL("https://www.app-host.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Cookies are looked up by the host of the fixed site URL whatever url is passed. Each is
        // set on url as a bare name=value pair, without attributes such as path or expiry.
        List<Cookie> cookies = CookieStore.getInstance(this).getCookieStore().getCookies(siteUrl.getHost());
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
            }
        }
    }

    /**
     * MyHandler内部类，注意是static
     */
    private static class MyHandler extends Handler {

        //对象的弱引用
        private final WeakReference<WebBrowserActivity> mActivity;

        private MyHandler(WebBrowserActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * 处理信息的方法
         *
         * @param msg 信息
         */
        @Override
        public void handleMessage(Message msg) {

            final WebBrowserActivity activity = mActivity.get();

            if (activity != null) {
                // what 0 is the only message: arg1 carries the seconds left, which the title
                // shows.
                if (msg.what == 0) {
                    activity.toolbar.setTitle("商家广告：浏览 " + msg.arg1 + " S");
                    // At zero the timer is cancelled so no negative counts follow, and the view is
                    // reported.
                    if (msg.arg1 == 0) {
                        activity.mTimer.cancel();
                        //当前秒数等于0，执行任务
                        activity.checkAdTask();
                    }
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can reach mHandler. It runs on the Timer's thread and only
     * posts messages, leaving view changes to the handler.
     */
    public class AdsTimerTask extends TimerTask {

        /**
         * Seconds left. The value is sent first and then decremented, so a max of 8 yields ticks 8
         * down to 0.
         */
        private int countDown;

        private AdsTimerTask(int max) {
            this.countDown = max;
        }

        @Override
        public void run() {

            Log.d("tag", "run: countDown" + countDown);

            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = countDown;
            msg.obj = "";

            mHandler.sendMessage(msg);
            countDown--;
        }
    }

    /**
     * 检查广告浏览任务
     */
    private void checkAdTask() {
        // Nothing is reported without a logged-in profile: a missing profile or a member_uid of
        // "0" returns early.
        UserProfileData userInfo = ((MyApplication) getApplication()).getUserProfile();
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")){
            Log.d("tag", "checkAdTask: not login!");
            return;
        }

        // The token is Function.getMd5 of the member uid joined directly with the ad id. For
        // example, uid 12 and aid 5 hash the string "125".
        String token = Function.getMd5(userInfo.getVariables().getMember_uid() + aid);

        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("money", price);
        params.put("token", token);

        NetUtils.post("https://www.app-host.example/plugin.php?id=yz_browse:index&ac=check", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                AppResult result = JSON.parseObject(response, AppResult.class);
                // On success the server message is toasted and set as the title, and an OK result
                // with result=success is set for the caller. The page stays open.
                if (result.getCode().equals("success")) {
                    Toast.makeText(WebBrowserActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    toolbar.setTitle(result.getMsg());
                    Intent intent = new Intent(WebBrowserActivity.this, BrowseListActivity.class);
                    intent.putExtra("result", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    NetError.showMsg(WebBrowserActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int errorType) {
                NetError.showError(WebBrowserActivity.this, errorType);
            }
        });
    }

    /**
     * 判断用户是否继续返回
     */
    @Override
    public void onBackPressed() {

        if (browserType != null && browserType.equals("Recharge")) {
            // In recharge mode, a first press, or one more than two seconds after the last, only
            // warns and records the time. A second press within two seconds leaves. For example,
            // presses at 0 s and 1.5 s exit, while at 0 s and 3 s the second press only warns
            // again.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(WebBrowserActivity.this, "充值倒计时结束后，再按一次退出！", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 结束时取消计时器
     */
    @Override
    public void finish() {
        super.finish();
        // Cancelling stops the ticks when the user leaves before the countdown ends, so
        // checkAdTask is not reached.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
