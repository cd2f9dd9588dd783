/*
 * Requests a single draw-feed express ad when the screen is created and logs the outcome. onCreate
 * builds an AdSlot with deep-link support, an ad count of one and a fixed accepted size. It passes
 * the slot to loadExpressDrawFeedAd with a listener whose two callbacks only write to the log.
 */
package com.telsalia.fish.activity.splash;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowseAdapterTxt;
import com.telsalia.fish.activity.browse.BrowseData;
import com.telsalia.fish.data.ShareTaskData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.MyListView;

import java.util.List;

/**
 * 刷视频任务
 */

public class ShortVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView emptyView;
    private MyListView logList;
    private AlertDialog shareDialog;

    private ShareTaskData shareData;
    private List<BrowseData.DataBean> shareLogsData;
    private BrowseAdapterTxt shareLogsAdapter;
    private int page;
    private UserProfileData userInfo;
    private String aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The accepted size is the fixed pair 600 by 810, not derived from the screen as in the
        // other splash screens. setAdCount(1) asks for one ad per request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_DRAW_FEED_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 810)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is logged with its code and message. The activity stays open and no
                // retry is made.
                Log.d("myLogs", "ShortVideoActivity: onError code=" + code + "; msg=" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the arrival of the list is logged; the list itself is not read here.
                Log.d("myLogs", "ShortVideoActivity: onNativeExpressAdLoad");
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

}
