/*
 * Builds the invite screen: it inflates the layout with the reward centre hidden, draws a QR code
 * from the stored member uid, then fetches share data. On a successful response, setData fills in
 * the rewards, the task and game lines, the template texts and the invite count, and redraws the
 * QR code from the download link. All clicks go through one onClick. The share, copy and poster
 * actions read the shareData field, so until the request succeeds they only show a waiting toast.
 * Actions that need an account reload the profile each time and send the user to login when there
 * is none or its uid is "0".
 */
package com.telsalia.fish.activity.share;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.QRCode;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.ShareData;
import com.telsalia.fish.data.UserProfileData;

public class ShareFragment extends Fragment implements View.OnClickListener {
    private View root;
    private Context mContext;
    private LinearLayout rank, weChatShare, weChatGroupShare, QQShare, QQZoneShare, modelEssayBox1, modelEssayBox2, modelEssayBox3;
    private LinearLayout centerBox, centerRewardBox;
    private TextView shareCount, shareMoney, rewardTask1, rewardTask2, rewardGame1, rewardGame2, modelEssay1, modelEssay2, modelEssay3;
    private ImageView imgCode;
    /**
     * Last QR bitmap put into imgCode: first the uid-based code from onViewCreated, then the
     * download-link code from setData.
     */
    private Bitmap mBitmap;
    /**
     * Null until a response from getShareData parses; every action that needs share content checks
     * it first, and each later successful response overwrites it.
     */
    private ShareData shareData;
    /**
     * Reloaded from Function.getUserProfile at the start of each account action, so the checks use
     * the profile as it is at click time.
     */
    private UserProfileData userProfile;
    /**
     * Built on the first showCopyDialog call and reused afterwards; only its text, copyData and
     * copy listener change between calls.
     */
    private AlertDialog copyDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity, kept for the toasts, intents, inflation and network callbacks
        // below.
        mContext = getActivity();
        // Inflated without a parent; the returned root is what the fragment manager attaches to
        // the container.
        root = View.inflate(getActivity(), R.layout.fragment_share, null);

        //初始化布局
        rank = root.findViewById(R.id.rank);
        shareCount = root.findViewById(R.id.shareCount);
        shareMoney = root.findViewById(R.id.shareMoney);
        imgCode = root.findViewById(R.id.imgCode);
        weChatShare = root.findViewById(R.id.weChatShare);
        weChatGroupShare = root.findViewById(R.id.weChatGroupShare);
        QQShare = root.findViewById(R.id.QQShare);
        QQZoneShare = root.findViewById(R.id.QQZoneShare);
        modelEssayBox1 = root.findViewById(R.id.modelEssayBox1);
        modelEssayBox2 = root.findViewById(R.id.modelEssayBox2);
        modelEssayBox3 = root.findViewById(R.id.modelEssayBox3);
        modelEssay1 = root.findViewById(R.id.modelEssay1);
        modelEssay2 = root.findViewById(R.id.modelEssay2);
        modelEssay3 = root.findViewById(R.id.modelEssay3);
        rewardTask1 = root.findViewById(R.id.rewardTask1);
        rewardTask2 = root.findViewById(R.id.rewardTask2);
        rewardGame1 = root.findViewById(R.id.rewardGame1);
        rewardGame2 = root.findViewById(R.id.rewardGame2);
        centerBox = root.findViewById(R.id.centerBox);
        centerRewardBox = root.findViewById(R.id.centerRewardBox);

        // Stays hidden until setData makes it visible, so no empty reward boxes show while the
        // request is pending.
        centerBox.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done before the listeners are attached, so the SDK is registered by the time a share
        // click reaches showShare.
        ShareSDK.register(mContext);//注册分享SDK

        //设置监听器
        rank.setOnClickListener(this);
        shareCount.setOnClickListener(this);
        shareMoney.setOnClickListener(this);
        imgCode.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);
        modelEssayBox1.setOnClickListener(this);
        modelEssayBox2.setOnClickListener(this);
        modelEssayBox3.setOnClickListener(this);

        userProfile = Function.getUserProfile(mContext);
        if(userProfile != null) {
            // A uid of "0" counts as not logged in, here and in every account check below; for a
            // real uid the first QR code encodes a registration address ending with that uid.
            if(!userProfile.getVariables().getMember_uid().equals("0")){
                String qrAddress = "https://www.share.example/reg.php?code=" + userProfile.getVariables().getMember_uid();
                // 390 by 390 px; this code stays on screen until setData replaces it with one made
                // from the download link.
                mBitmap = QRCode.createQRCodeBitmap(qrAddress, 390, 390);
                imgCode.setImageBitmap(mBitmap);
            }
        }

        // Started last, after the views and listeners are ready, because its callback writes
        // shareData and fills the view.
        getShareData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareCount:
                //我的邀请
                userProfile = Function.getUserProfile(mContext);
                // A null profile and a uid of "0" both lead to login; only a real uid opens the
                // contacts screen.
                if(userProfile != null) {
                    if(!userProfile.getVariables().getMember_uid().equals("0")){
                        Jump.contacts(mContext);
                    }else{
                        Jump.login(mContext);
                    }
                }else{
                    Jump.login(mContext);
                }
                break;
            case R.id.shareMoney:
                //我的奖励
                userProfile = Function.getUserProfile(mContext);
                if(userProfile != null) {
                    if(!userProfile.getVariables().getMember_uid().equals("0")){
                        Intent intent = new Intent(mContext, CreditActivity.class);
                        // CreditActivity receives the "order" extra with the value "reward"; the
                        // same login gate as above applies.
                        intent.putExtra("order", "reward");
                        startActivity(intent);
                    }else{
                        Jump.login(mContext);
                    }
                }else{
                    Jump.login(mContext);
                }
                break;
            case R.id.imgCode:
                //二维码
                if(shareData != null){
                    Intent intent1 = new Intent(mContext, SharePosterActivity.class);
                    intent1.putExtra("shareUrl", shareData.getDown());
                    startActivity(intent1);
                }else{
                    Toast.makeText(mContext, "生成当中，请稍后...", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.weChatShare:
                //微信好友分享
                showShare(0);
                break;
            case R.id.weChatGroupShare:
                //微信圈分享
                showShare(1);
                break;
            case R.id.QQShare:
            case R.id.QQZoneShare:
                // Both of these share buttons fall through to the same not-supported toast.
                Dialog.toast(mContext, "暂不支持");
                break;
            case R.id.rank:
                //排行榜
                Intent intentRank = new Intent(mContext, ShareRankingActivity.class);
                mContext.startActivity(intentRank);
                break;
            case R.id.modelEssayBox1:
                    // The three boxes map to template indexes 0, 1 and 2; showCopyDialog returns
                    // without showing anything when shareData holds fewer templates than the
                    // index.
                    showCopyDialog(0);
                break;
            case R.id.modelEssayBox2:
                    showCopyDialog(1);
                break;
            case R.id.modelEssayBox3:
                    showCopyDialog(2);
                break;
        }
    }

    /**
     * 获取邀请信息
     */
    private void getShareData() {
        // A GET with no parameters; the parsed result reaches the fragment only through onSuccess
        // below.
        NetUtils.get("https://www.share.example/plugin.php?id=yz_user:user&ac=share", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String result) {
                // fastjson maps the response body onto ShareData; a null result skips setData and
                // leaves the centre hidden.
                shareData = JSON.parseObject(result, ShareData.class);
                if(shareData != null){
                    setData();
                }
            }

            @Override
            public void onFailure(int code) {
                // On failure shareData keeps its previous value, so without an earlier success the
                // share and copy actions keep showing the waiting toast.
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * 根据获取的信息设置邀请信息到界面
     */
    private void setData() {

        centerBox.setVisibility(View.VISIBLE);

        //奖励类型
        if (shareData.getMoney() != null) {
            // Cleared first so a repeated response replaces the reward items instead of adding a
            // second set.
            centerRewardBox.removeAllViews();
            for(int i=0; i < shareData.getMoney().size(); i++){
                View itemView = View.inflate(mContext, R.layout.item_share_reward, null);
                // Each item gets weight 1.0 with wrap_content, so the items split the box's
                // leftover space evenly.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                LinearLayout moneyItem = itemView.findViewById(R.id.moneyItem);
                TextView moneyTitle = itemView.findViewById(R.id.moneyTitle);
                TextView moneyText = itemView.findViewById(R.id.moneyText);
                TextView moneyMore = itemView.findViewById(R.id.moneyMore);
                moneyTitle.setText(shareData.getMoney().get(i).getTitle());
                moneyText.setText(shareData.getMoney().get(i).getText());
                // getMore is a numeric string. A positive value shows as "+N?" and makes the item
                // clickable, e.g. "5" shows "+5?". "0" hides the label and adds no listener.
                if(Integer.parseInt(shareData.getMoney().get(i).getMore()) > 0){
                    moneyMore.setVisibility(View.VISIBLE);
                    moneyMore.setText(String.format("+%s?", shareData.getMoney().get(i).getMore()));

                    //给more设置监听器
                    final int position = i;
                    moneyItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only indexes 1 and 2 do anything, opening the ranking screen in
                            // "ranking" or "fission" mode; a click on index 0 does nothing.
                            if(position == 1){
                                //排行榜奖励说明
                                Dialog.toast(mContext, "排行奖励每人+" + shareData.getMoney().get(position).getMore() + "元");
                                Intent intentRank = new Intent(mContext, ShareRankingActivity.class);
                                intentRank.putExtra("mode", "ranking");
                                startActivity(intentRank);
                            }else if(position == 2){
                                //裂变奖励说明
                                Dialog.toast(mContext, "裂变奖励每人+" + shareData.getMoney().get(position).getMore() + "元");
                                Intent intentRank = new Intent(mContext, ShareRankingActivity.class);
                                intentRank.putExtra("mode", "fission");
                                startActivity(intentRank);
                            }
                        }
                    });
                }else{
                    moneyMore.setVisibility(View.GONE);
                }

                centerRewardBox.addView(itemView);
            }
        }

        //邀请二维码
        mBitmap = QRCode.createQRCodeBitmap(shareData.getDown(), 390, 390);
        imgCode.setImageBitmap(mBitmap);

        //任务奖励
        if (shareData.getTaskReward() != null) {
            // Only the first two task entries are shown; extra entries are ignored, and a missing
            // entry leaves that view's text unchanged.
            if (shareData.getTaskReward().size() > 0) {
                rewardTask1.setText(shareData.getTaskReward().get(0).getText());
            }
            if (shareData.getTaskReward().size() > 1) {
                rewardTask2.setText(shareData.getTaskReward().get(1).getText());
            }
        }

        //游戏奖励
        if (shareData.getGameReward() != null) {
            // Looked up here rather than kept in a field; it becomes visible whenever the response
            // has a game reward list, even an empty one.
            LinearLayout rewardGameBox = root.findViewById(R.id.rewardGameBox);
            rewardGameBox.setVisibility(View.VISIBLE);
            if (shareData.getGameReward().size() > 0) {
                rewardGame1.setText(shareData.getGameReward().get(0).getText());
            }
            if (shareData.getGameReward().size() > 1) {
                rewardGame2.setText(shareData.getGameReward().get(1).getText());
            }
        }

        //范文模板
        if (shareData.getModel() != null) {
            // All three are hidden first and then shown one per template present, so a list of two
            // leaves the third hidden.
            modelEssay1.setVisibility(View.GONE);
            modelEssay2.setVisibility(View.GONE);
            modelEssay3.setVisibility(View.GONE);
            if (shareData.getModel().size() > 0) {
                modelEssay1.setVisibility(View.VISIBLE);
                modelEssay1.setText(Tools.htmlText(shareData.getModel().get(0)));
            }
            if (shareData.getModel().size() > 1) {
                modelEssay2.setVisibility(View.VISIBLE);
                modelEssay2.setText(Tools.htmlText(shareData.getModel().get(1)));
            }
            if (shareData.getModel().size() > 2) {
                modelEssay3.setVisibility(View.VISIBLE);
                modelEssay3.setText(Tools.htmlText(shareData.getModel().get(2)));
            }
        }

        //邀请人数
        shareCount.setText("邀请详情（" + shareData.getShareCount() + "人）");
    }

    /**
     * Clipboard text for the copy button: the chosen template's raw markup followed by the
     * registration link, reset each time the dialog is prepared.
     */
    private String copyData;
    /**
     * Content view of copyDialog, kept so later calls can update its views without inflating it
     * again.
     */
    private View copyView;
    /**
     * Applies the same data and login checks as showShare, then fills and shows the shared dialog
     * for the template at position.
     */
    private void showCopyDialog(final int position){
        if(shareData == null){
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        }else{
            //userProfile
            userProfile = Function.getUserProfile(mContext);
            if(userProfile != null) {
                if(!userProfile.getVariables().getMember_uid().equals("0")){
                    // The server's link prefix followed directly by the member uid; showShare
                    // builds the same string as its share link.
                    String regLink = shareData.getLink() + userProfile.getVariables().getMember_uid();
                    if(copyDialog == null){
                        copyView = View.inflate(mContext, R.layout.dialog_share, null);

                        //设置监听器
                        ImageView shareClose = copyView.findViewById(R.id.shareClose);
                        shareClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // copyDialog has been assigned by the time this can be clicked,
                                // because the dialog is created just below, before it is ever
                                // shown.
                                copyDialog.dismiss();
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setView(copyView)
                                .setCancelable(false);
                        copyDialog = builder.create();
                    }

                    TextView shareLink = copyView.findViewById(R.id.shareLink);
                    // When there are no more templates than position, the dialog is not shown.
                    if(shareData.getModel() != null && shareData.getModel().size() > position){
                        // The view shows the markup rendered, while copyData keeps it raw;
                        // Html.fromHtml converts it at copy time, so the clipboard gets rendered
                        // text.
                        shareLink.setText(Tools.htmlText(shareData.getModel().get(position) + regLink));
                        copyData = shareData.getModel().get(position) + regLink;
                    }else{
                        return;
                    }

                    LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);
                    //一键复制
                    shareCopy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //获取剪贴板管理器：
                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText("tag", Html.fromHtml(copyData));
                            // 将ClipData内容放到系统剪贴板里。
                            cm.setPrimaryClip(mClipData);
                            Toast.makeText(mContext, "复制成功！",Toast.LENGTH_SHORT).show();
                            copyDialog.dismiss();
                        }
                    });

                    // The app's Dialog helper displays copyDialog.
                    Dialog.dialogShowStyle(mContext, copyDialog);

                }else{
                    Jump.login(mContext);
                }
            }else{
                Jump.login(mContext);
            }
        }
    }

    /**
     * 分享shareType 0：微信联系人 1：微信朋友圈
     * @param shareType
     */
    private void showShare(int shareType){
        if(shareData == null){
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        }else{
            //userProfile
            userProfile = Function.getUserProfile(mContext);
            if(userProfile != null) {
                if(!userProfile.getVariables().getMember_uid().equals("0")){
                    // The launcher icon is decoded as the share thumbnail.
                    Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                    String title = getResources().getString(R.string.app_name_simple);
                    // The first template, when present, is the description, whichever target is chosen.
                    String description = (shareData.getModel() != null && !shareData.getModel().isEmpty()) ? shareData.getModel().get(0) : "";
                    String shareUrl = shareData.getLink() + userProfile.getVariables().getMember_uid();
                    // The platform is set right before each share call; a shareType other than 0
                    // or 1 matches no case, so nothing is shared.
                    switch (shareType){
                        case 0:
                            ShareSDK.setPlatform(0);
                            ShareSDK.weChatShareWebpage(mContext,title,description,shareUrl,logo);
                            break;
                        case 1:
                            ShareSDK.setPlatform(1);
                            ShareSDK.weChatShareWebpage(mContext,title,description,shareUrl,logo);
                            break;
                    }
                }else{
                    Jump.login(mContext);
                }
            }else{
                Jump.login(mContext);
            }
        }
    }
}
