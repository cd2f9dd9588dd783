/*
 * Shows a cached splash entry for about 2.5 seconds and then opens MainActivity, unless the user
 * first taps into a detail screen. The entry comes from the application's CommonData. An entry
 * with a task id fills in the task card; otherwise the image area loads its picture and, when it
 * has a URL, opens it in WebBrowserActivity on tap. A delayed message on MyHandler calls
 * openMainActivity, and goActivity decides whether that call proceeds. Opening a detail screen
 * clears the flag, and its result sets the flag again and opens MainActivity. Missing cached data
 * skips straight to MainActivity.
 */
package com.telsalia.fish.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.main.MainActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.view.SlantBackground;

import java.lang.ref.WeakReference;

/**
 * 预加载任务/图片
 */

public class SplashTaskActivity extends AppCompatActivity {

    /**
     * Null until onCreate reads the cached entry. The task click listener is registered before
     * that read, so the listener checks for null.
     */
    private CommonBean splash;

    /**
     * Gate for openMainActivity. It is cleared while a detail screen is open and after the first
     * launch of MainActivity, so the timer and the result callback cannot both start it.
     */
    private boolean goActivity = true; // 防止任务页与MainActivity同时开启

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_task);
        Function.setStatusBarColor(this, "full");

        // 给背景线条设置样式
        findViewById(R.id.slantBackground).setBackground(SlantBackground.builder()
                .left(61).right(25) //每条斜线的占比(取值：0~100)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor)) //上层斜线颜色
                .bottomColor(ContextCompat.getColor(this, R.color.whiteColor)) //下层斜线颜色
                .build());

        final FrameLayout splashTaskBox = (FrameLayout) findViewById(R.id.splashTaskBox); // 任务区域
        final LinearLayout splashImageBox = (LinearLayout) findViewById(R.id.splashImageBox); // 图片区域

        // 进入任务查看页
        findViewById(R.id.taskBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before starting the task page, so a timer message arriving while that
                // page is open does nothing.
                goActivity = false;
                Intent intent = new Intent(SplashTaskActivity.this, TaskViewActivity.class);
                if (splash != null) {
                    // Without a cached entry, the task page is opened with no "tid" extra.
                    intent.putExtra("tid", splash.getTid());
                }
                // Request code 101 is shared with the browser, so onActivityResult treats both
                // screens the same way.
                startActivityForResult(intent, 101);
            }
        });

        // 从缓存中读取任务数据
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        // With no splash entry, this returns before the delayed message is posted, so only this
        // direct call opens MainActivity.
        if (commonData == null || commonData.getSplash() == null) {
            openMainActivity();
            return;
        }
        splash = commonData.getSplash();

        // A non-null task id selects the task card; otherwise the image layout is used.
        if (splash.getTid() != null) {
            splashTaskBox.setVisibility(View.VISIBLE); // 显示任务区域
            splashImageBox.setVisibility(View.GONE); // 隐藏图片区域

            final ImageView avatarView = (ImageView) findViewById(R.id.avatar);
            final ImageView vipFlagView = (ImageView) findViewById(R.id.vipFlag);
            TextView titleView = (TextView) findViewById(R.id.title);
            TextView rewardView = (TextView) findViewById(R.id.reward);
            TextView numView = (TextView) findViewById(R.id.num);
            TextView typeView = (TextView) findViewById(R.id.type);
            TextView classNameView = (TextView) findViewById(R.id.className);

            titleView.setText(splash.getTitle());
            // The reward is shown with a "元" suffix, and the count with a label and a "个" suffix.
            rewardView.setText(splash.getReward() + "元");
            numView.setText("悬赏数量: " + splash.getNum() + "个");
            typeView.setText(splash.getType());
            classNameView.setText(splash.getClassName());

            // Null or "0" hides the flag. "1" and "2" choose their drawables, and any other value
            // shows the flag with whatever image the layout already has.
            if (splash.getViper() != null && !splash.getViper().equals("0")) {
                vipFlagView.setVisibility(View.VISIBLE);
                if (splash.getViper().equals("1")) {
                    vipFlagView.setImageResource(R.drawable.vip_flag);
                } else if (splash.getViper().equals("2")) {
                    vipFlagView.setImageResource(R.drawable.vips_flag);
                }
            } else {
                vipFlagView.setVisibility(View.GONE);
            }

        } else {
            splashTaskBox.setVisibility(View.GONE); // 隐藏任务区域
            splashImageBox.setVisibility(View.VISIBLE); // 显示图片区域

            ImageView splashImageView = (ImageView) findViewById(R.id.splashImage);
            // Picasso loads the picture asynchronously, so the timer may fire before the image
            // appears.
            Picasso.with(this).load(commonData.getSplash().getPic()).into(splashImageView);
            // Only a non-empty URL makes the image clickable; otherwise the timer alone decides
            // when to leave.
            if (commonData.getSplash().getUrl() != null && !commonData.getSplash().getUrl().isEmpty()) {
                splashImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goActivity = false;
                        Intent intent = new Intent(SplashTaskActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", commonData.getSplash().getTitle());
                        intent.putExtra("browserAddress", commonData.getSplash().getUrl());
                        startActivityForResult(intent, 101);
                    }
                });
            }
        }

        // 开启定时器检测是否进入MainActivity
        mHandler.sendEmptyMessageDelayed(0, 2500);
    }

    /**
     * A field initializer, so it exists before onCreate posts message 0 with a 2500 ms delay.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * Static with a weak reference, so the queued delayed message does not keep the activity
     * alive. If the activity is already collected, the message is ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SplashTaskActivity> mActivity;

        private MyHandler(SplashTaskActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashTaskActivity activity = mActivity.get();
            if (activity != null) {
                // Only message 0, the one posted by onCreate, triggers navigation.
                if (msg.what == 0) {
                    activity.openMainActivity();
                }
            }
        }

    }


    private void openMainActivity() {
        // Returns early while the flag is cleared, so a second caller cannot start MainActivity
        // twice.
        if (!goActivity) return;
        goActivity = false;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Any result code, including a cancelled one, re-enables the gate and continues to
                // the main screen.
                goActivity = true;
                openMainActivity();
                break;
        }
    }
}
