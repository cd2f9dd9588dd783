/*
 * Loads and plays a rewarded video ad when the screen is created, then reports to the starting
 * activity whether a reward was granted. onCreate picks the ad slot from the "mode" extra, builds
 * an AdSlot sized to the screen area below the status bar, and requests the ad. Once the video is
 * cached, the load listener attaches the interaction listener and shows the ad. The interaction
 * callbacks set rewardVerified, and onAdClose turns it into RESULT_OK or RESULT_CANCELED before
 * finishing. Load and playback failures go through showErrorDialog.
 */
package com.telsalia.fish.activity.splash;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.data.UserProfileData;

/**
 * 激励式视频
 */

public class RewardVideoActivity extends AppCompatActivity {

    /**
     * Starts with the same value as the "miner" branch, so a mode that matches no case still
     * requests the miner slot.
     */
    private String codeID = "YOUR_MINER_REWARD_CODE_ID"; // 视频广告代码位

    /**
     * Set by either onRewardVerify or onRewardArrived and never reset, so once true, the later
     * close reports RESULT_OK.
     */
    private boolean rewardVerified = false; // 奖励是否已验证


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        Function.setStatusBarColor(this, "#000000");

        // 读取广告类型：user / miner / task
        String mode = getIntent().getStringExtra("mode");
        // A null string in a switch throws NullPointerException, so a missing extra is replaced
        // with "miner" first.
        if (mode == null) mode = "miner";
        switch (mode) {
            case "user":
                codeID = "YOUR_USER_REWARD_CODE_ID";
                break;
            case "miner":
                codeID = "YOUR_MINER_REWARD_CODE_ID";
                break;
            case "task":
                codeID = "YOUR_TASK_REWARD_CODE_ID";
                break;
        }

        // 获取用户资料
        UserProfileData user = Function.getUserProfile(this);
        // Used when no profile is cached, so the user ID sent with the request becomes "0"
        // followed by the current time.
        String uid = "0";
        if (user != null) {
            uid = user.getVariables().getMember_uid();
        }

        // 获取屏幕宽、高
        int width = Function.getScreenSize(this)[0];
        // Gives the usable height, e.g. a 2340 px screen with an 80 px status bar leaves 2260 px.
        int height = Function.getScreenSize(this)[1] - Function.getStatusBarHeight(this); // 需要从屏幕高度中减去状态栏/手机顶部导航栏

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The express view size is given in dp, converted from the pixel measurements above. The
        // user ID is the uid with the current time appended.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeID)
                .setExpressViewAcceptedSize(Function.pxToDp(this, width), Function.pxToDp(this, height))
                .setUserID(uid + Function.getCurrentTime())
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // Created before adListener because onRewardVideoCached attaches it to the loaded ad. It
        // is final so the anonymous listener can capture it.
        final TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                // 广告显示
                Log.e("myLogs", "Callback --> onAdShow");
            }

            @Override
            public void onAdVideoBarClick() {
                // 广告被点击
                Log.e("myLogs", "Callback --> onAdVideoBarClick");
            }

            // This is the only callback that sets a result. The caller sees RESULT_OK only if a
            // verify or arrival callback reported success before the close.
            @Override
            public void onAdClose() {
                // 广告关闭
                Log.e("myLogs", "Callback --> onAdClose.在这里面发放奖励");
                // 关闭当前页面
                RewardVideoActivity.this.setResult(rewardVerified ? RESULT_OK : RESULT_CANCELED);
                RewardVideoActivity.this.finish();
            }

            @Override
            public void onVideoComplete() {
                // 视频播放完毕
                Log.e("myLogs", "Callback --> onVideoComplete");
            }

            @Override
            public void onVideoError() {
                // 视频播放失败
                Log.e("myLogs", "Callback --> onVideoError");
                // Goes to the dialog, which finishes without setting a result, so the caller
                // receives Android's default RESULT_CANCELED.
                showErrorDialog("广告播放失败！");
            }

            @Override
            public void onRewardVerify(boolean verify, int i, String s, int i1, String s1) {
                // 奖励验证回调
                Log.e("myLogs", "Callback --> onRewardVerify");
                // A false verify leaves the flag unchanged, so an earlier success is not undone.
                if (verify) {
                    rewardVerified = true;
                }
            }

            @Override
            public void onRewardArrived(boolean arrived, int i, Bundle bundle) {
                Log.e("myLogs", "Callback --> onRewardArrived");
                // Either this callback or onRewardVerify is enough to mark the reward as granted.
                if (arrived) {
                    rewardVerified = true;
                }
            }

            @Override
            public void onSkippedVideo() {
                // 跳过视频
                Log.e("myLogs", "Callback --> onSkippedVideo");
            }
        };

        final TTAdNative.RewardVideoAdListener adListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String msg) {
                Log.e("myLogs", "Callback --> onError: " + i + ", " + msg);
                // The error code and message are only logged. The user sees the generic dialog and
                // the screen closes after confirming.
                showErrorDialog("广告加载失败！");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {}

            @Override
            public void onRewardVideoCached() {
                // 资源缓存成功
                Log.e("myLogs", "Callback --> onRewardVideoCached1");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // 资源缓存成功
                Log.e("myLogs", "Callback --> onRewardVideoCached2");
                // With no ad object there is nothing to show, so this is treated like a load
                // failure.
                if (ad == null) {
                    showErrorDialog("广告加载失败！");
                    return;
                }
                ad.setRewardAdInteractionListener(mRewardAdInteractionListener);
                // Shows the ad over this activity. From here on, the outcome arrives only through
                // mRewardAdInteractionListener.
                ad.showRewardVideoAd(RewardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            }
        };

        // 加载激励视频广告
        mTTAdNative.loadRewardVideoAd(adSlot, adListener);

    }


    // 显示错误信息对话框
    private void showErrorDialog(String content) {
        // Confirming hides the shared dialog, then finishes without setResult, so both error paths
        // end as a cancelled result.
        Dialog.showConfirmDialog(this, content, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog.hideConfirmDialog();
                RewardVideoActivity.this.finish();
            }
        });
    }


}
