/*
 * Shows one advertisement passed in as JSON through the launching Intent: its picture, merchant
 * avatar, price, remaining count, title and text go in a list header, and the ad's view log is
 * paged below it. When the ad is not yet viewed, a Timer task sends a countdown once a second
 * through a Handler, which retitles the toolbar and, at zero, posts a completion check to the
 * server and sets a success result. Long-pressing the picture decodes a QR code from it with
 * ZXing. The save button downloads the picture with Picasso, after storage permission where
 * runtime permissions apply. Log loading is driven by page, which refresh resets and load-more
 * advances.
 */
package com.telsalia.fish.activity.browse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SwipeRefreshView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BrowseViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The handler holds the activity only through a weak reference, so queued countdown messages
     * do not keep a finished activity alive.
     */
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Sent with each log request: reset to 1 on refresh, incremented on load-more, and stepped
     * back in setAdapter when a later page comes back empty.
     */
    private int page = 1;
    private CommonToolbar toolbar;
    private SwipeRefreshView swipeRefresh;
    private ListView logList;
    private View headerView;
    /**
     * Parsed from the "json" extra. getData, onClick and checkAdTask read it without a null check,
     * and they are only reached after onCreate has set it.
     */
    private BrowseData.DataBean browseData;
    /**
     * Replaced when page 1 loads and appended to when later pages load.
     */
    private List<BrowseData.DataBean> logData;
    private BrowseAdapterTxt browseAdapter;
    private Button savePic;
    /**
     * Created only when the ad is not yet viewed, so it can stay null; finish checks for that
     * before cancelling.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_view);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        // Without the extra only a toast is shown, and no header, list or listeners are set up.
        if (json != null) {
            browseData = JSON.parseObject(json, BrowseData.DataBean.class);
            if (browseData != null) {
                // The countdown title is set for every value except "1", while the timer further
                // down starts only for null or "0".
                if (browseData.getAlready() != null && browseData.getAlready().equals("1")) {
                    toolbar.setTitle("已经浏览");
                } else {
                    toolbar.setTitle("商家广告：浏览 8 S");
                }
                headerView = View.inflate(this, R.layout.list_header_browse_view, null);
                ImageView avatar = headerView.findViewById(R.id.avatar);
                ImageView showPic = headerView.findViewById(R.id.showPic);
                TextView uid = headerView.findViewById(R.id.uid);
                TextView price = headerView.findViewById(R.id.price);
                TextView num = headerView.findViewById(R.id.num);
                TextView title = headerView.findViewById(R.id.title);
                TextView text = headerView.findViewById(R.id.text);
                savePic = headerView.findViewById(R.id.savePic);

                // Relative picture paths get the site root prepended; saveCode applies the same
                // rule.
                if (browseData.getPic().startsWith("http")) {
                    Picasso.with(this).load(browseData.getPic()).into(showPic);
                } else {
                    Picasso.with(this).load("https://www.appsite.example/" + browseData.getPic()).into(showPic);
                }
                Picasso.with(this).load("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.getUid()).placeholder(R.drawable.empty_avatar).into(avatar);
                uid.setText("商家ID：" + browseData.getUid());
                price.setText("￥ " + browseData.getPrice() + "元");
                num.setText("剩余 " + browseData.getNum() + "条");
                if (browseData.getUrl() != null && !browseData.getUrl().isEmpty() && !browseData.getUrl().equals("http://")) {
                    title.setTextColor(Color.parseColor("#5586fe"));
                    title.setText("广告链接：" + browseData.getTitle());
                    title.setOnClickListener(this);
                } else {
                    title.setText(browseData.getTitle());
                }
                // Text is shown only when non-empty; otherwise the header layout's own visibility
                // is left as it is.
                if (!browseData.getText().isEmpty()) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(browseData.getText());
                }

                // 长按图片识别二维码
                showPic.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Drawable drawable = showPic.getDrawable();
                        // Only a BitmapDrawable can be scanned, so a press before Picasso has
                        // delivered the image does nothing.
                        if (!(drawable instanceof BitmapDrawable)) {
                            return false;
                        }
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        int w = bitmap.getWidth(), h = bitmap.getHeight();
                        // One ARGB int per pixel, e.g. a 400x300 picture fills 120000 ints.
                        int[] pixels = new int[w * h];
                        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
                        // HybridBinarizer turns the luminance data into the black-and-white matrix
                        // that QRCodeReader decodes.
                        BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(source));
                        QRCodeReader reader = new QRCodeReader();
                        Result re = null;
                        try {
                            re = reader.decode(mBitmap);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        // Any of the three decode exceptions leaves re null, and the user is told
                        // to save the picture and scan it elsewhere.
                        if (re == null) {
                            Toast.makeText(BrowseViewActivity.this, "识别失败，请选择保存后，打开微信扫一扫识别！", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("tag", "onLongClick: re:" + re.toString());
                            // The decoded text is opened as a URI. If no app handles it, the raw
                            // text is shown in a toast instead.
                            Uri uri = Uri.parse(re.toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(BrowseViewActivity.this, re.getText(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Returns false even after handling, so the long press is not reported as
                        // consumed.
                        return false;
                    }
                });
                savePic.setOnClickListener(this);

                logList = findViewById(R.id.logList);
                // The header is added before any adapter is set, which older ListView versions
                // require. Passing false makes it non-selectable.
                logList.addHeaderView(headerView, null, false);
                // Created with no data, so browseAdapter is never null afterwards and setAdapter
                // always takes its page-based branches.
                browseAdapter = new BrowseAdapterTxt(this, null, "logs");
                logList.setAdapter(browseAdapter);

                swipeRefresh = findViewById(R.id.swipeRefresh);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts from the first page, and setAdapter then
                        // replaces the list.
                        page = 1;
                        getData();
                    }
                });
                swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Advanced before the request; setAdapter undoes this if the page is
                        // empty.
                        page++;
                        getData();
                    }
                });
                if (browseData.getAlready() == null || browseData.getAlready().equals("0")) {
                    mTimer = new Timer();
                    // First run with no delay, then every 1000 ms, sending 8, 7, ... 0. That is
                    // nine ticks over eight seconds, and the handler stops the timer at 0.
                    mTimer.schedule(new AdsTimerTask(8), 0, 1000);
                }
                getData();
            }
        } else {
            Toast.makeText(this, "数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // The log request is keyed by the ad id and the current page.
        map.put("aid", browseData.getAid());
        NetUtils.get("https://www.appsite.example/plugin.php?id=yz_browse:index&ac=logs", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                BrowseData result = JSON.parseObject(json, BrowseData.class);
                // This endpoint signals success with the numeric code 200. Any other code clears
                // the list and shows the error.
                if (result.getCode() == 200) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        // The log section in the header is revealed once any response has entries
                        // and is not hidden again.
                        LinearLayout logBox = headerView.findViewById(R.id.logBox);
                        logBox.setVisibility(View.VISIBLE);
                    }
                    setAdapter(result.getData());
                } else {
                    setAdapter(null);
                    NetError.showError(BrowseViewActivity.this, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                setAdapter(null);
                NetError.showError(BrowseViewActivity.this, code);
            }
        });
    }

    /**
     * 更新列表适配器
     *
     * @param list 数组
     */
    private void setAdapter(List<BrowseData.DataBean> list) {
        // The save button appears after the first response, whether it succeeded or failed.
        savePic.setVisibility(View.VISIBLE);
        if (browseAdapter == null) {
            logData = list;
            // 第一次加载，初始化Adapter
            browseAdapter = new BrowseAdapterTxt(this, logData, "logs");
            logList.setAdapter(browseAdapter);
            if (logData == null || logData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if (page == 1) {
            logData = list;
            // 第一页，更新Adapter
            browseAdapter.updateAdapter(logData);
            if (list != null && list.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (list != null && list.size() > 0) {
                // Later pages are appended to the list object from the earlier parse, then the
                // adapter is given the whole list.
                if (logData == null) logData = list; else logData.addAll(list);
                // 更新Adapter
                browseAdapter.updateAdapter(logData);
                swipeRefresh.setLoadEnd(false);
            } else {
                // An empty later page undoes the increment, e.g. an empty page 3 leaves page at 2
                // with load-end set, so the next load-more asks for page 3 again.
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            // Stops the load-more indicator on both outcomes of a later page.
            swipeRefresh.setLoading(false);
        }
    }

    /**
     * 保存二维码图片
     */
    private void saveCode(String picUrl) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The decoded bitmap is handed to ImageTools together with the message shown after
                // saving.
                ImageTools.savePicture(BrowseViewActivity.this, bitmap, "成功保存:\n打开微信扫一扫，从相册选取二维码");
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Relative paths are resolved against the site root, as in onCreate.
        if (picUrl.startsWith("http")) {
            Picasso.with(this).load(picUrl).into(target);
        } else {
            Picasso.with(this).load("https://www.appsite.example/" + picUrl).into(target);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the request code used by the save button in onClick.
        if (requestCode == 101) {
            // On denial both branches show the same toast. A grant does not save the picture by
            // itself, so the user taps save again.
            if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // 引导开启权限
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    } else {
                        // 用户选择了Never ask again，提醒用户开启权限
                        Toast.makeText(this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.savePic:
                // From API 23 storage access needs a runtime grant; below that it is granted at
                // install.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Saves only when storage permission is already granted; otherwise the
                        // request result arrives in onRequestPermissionsResult.
                        saveCode(browseData.getPic());
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    }
                } else {
                    saveCode(browseData.getPic());
                }
                break;
            // Reached only when onCreate found a usable link and attached this listener.
            case R.id.title:
                Uri uri = Uri.parse(browseData.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.goBack:
                // Goes through the overridden finish, which also stops the countdown timer.
                finish();
                break;
        }
    }

    private void checkAdTask() {
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userProfile = myApplication.getUserProfile();
        // Runs only for a logged-in member; a member uid of "0" or a missing profile just logs and
        // skips the check.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // Function.getMd5 is applied to the member uid followed by the ad id, e.g. uid "12"
            // and aid "34" hash "1234".
            String token = Function.getMd5(userProfile.getVariables().getMember_uid() + browseData.getAid());
            Map<String, String> map = new HashMap<>();
            map.put("aid", browseData.getAid());
            map.put("money", browseData.getPrice());
            map.put("token", token);
            NetUtils.post("https://www.appsite.example/plugin.php?id=yz_browse:index&ac=check", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    AppResult result = JSON.parseObject(json, AppResult.class);
                    // Unlike the log endpoint, this one signals success with the string "success".
                    // The server message becomes the toolbar title.
                    if (result.getCode().equals("success")) {
                        Toast.makeText(BrowseViewActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        toolbar.setTitle(result.getMsg());

                        // The result with "success" is delivered to the caller once this activity
                        // finishes.
                        Intent intent = new Intent(BrowseViewActivity.this, BrowseListActivity.class);
                        intent.putExtra("result", "success");
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        NetError.showMsg(BrowseViewActivity.this, result.getCode(), result.getMsg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    NetError.showError(BrowseViewActivity.this, code);
                }
            });
        } else {
            Log.d("tag", "checkAdTask: not login!");
        }
    }

    @Override
    public void finish() {
        // Cancelling here stops further ticks once the screen is left before the countdown ends.
        super.finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 静态内部类
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BrowseViewActivity> mActivity;

        private MyHandler(BrowseViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowseViewActivity activity = mActivity.get();
            // What 0 is the only message sent; arg1 carries the seconds left.
            if (activity != null && msg.what == 0) {
                activity.toolbar.setTitle("商家广告：浏览 " + msg.arg1 + " S");
                if (msg.arg1 == 0) {
                    // Cancelling at 0 keeps the timer from sending negative counts, so checkAdTask
                    // runs once.
                    activity.mTimer.cancel();
                    activity.checkAdTask();
                }
            }
        }
    }

    /**
     * An inner class, so run can reach the activity's mHandler.
     */
    public class AdsTimerTask extends TimerTask {
        private int countDown;

        private AdsTimerTask(int second) {
            countDown = second;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread, so toolbar updates go through the handler
            // instead of being made here.
            Log.d("tag", "run: countDown" + countDown);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = countDown;
            msg.obj = "";
            mHandler.sendMessage(msg);
            // Decremented after sending, so the first message carries the full count passed in, 8
            // here.
            countDown--;
        }
    }
}
