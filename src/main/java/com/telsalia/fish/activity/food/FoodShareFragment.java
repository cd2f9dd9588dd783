/*
 * Invite-and-share screen. It loads share settings with a GET, then offers four actions: share a
 * webpage card, open a poster screen, view rankings, or copy a model text followed by an invite
 * link. The invite link is the server's link with the member uid appended. It is built only when a
 * stored profile exists with a uid other than "0"; otherwise Jump.login is called. shareData stays
 * null until the GET succeeds. The copy dialog, webpage-card share and poster paths check for null
 * and show a wait toast instead. The copy dialog is built once and reused, with its text and copy
 * handler refreshed on each opening.
 */
package com.telsalia.fish.activity.food;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.activity.share.SharePosterActivity;
import com.telsalia.fish.activity.share.ShareRankingActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.ShareData;
import com.telsalia.fish.data.UserProfileData;

public class FoodShareFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View root;

    /**
     * Parsed response of the share GET. It is null until the request succeeds and stays null if
     * parsing returns null.
     */
    private ShareData shareData;
    /**
     * Reloaded through Function.getUserProfile on each action that needs the uid, so it follows
     * the currently stored profile.
     */
    private UserProfileData userProfile;

    private TextView shareCount, shareMoney, modelEssay1, modelEssay2, modelEssay3;
    private ImageView imgCode;
    private LinearLayout centerRewardBox, modelEssayBox1, modelEssayBox2, modelEssayBox3, rank;
    private LinearLayout centerBox, weChatShare, QQShare, QQZoneShare, weChatGroupShare;
    private TextView rewardTask1,rewardTask2, rewardGame1, rewardGame2;

    private Bitmap mBitmap;

    /**
     * Built on the first showCopyDialog call and then reused. copyView is its content view, kept
     * so later openings can update the link text.
     */
    private AlertDialog copyDialog;
    private View copyView;
    /**
     * The exact text that is copied: the chosen model text followed by the invite link. It lives
     * in a field because the copy listener reads it when tapped.
     */
    private String copyData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        root = View.inflate(getActivity(), R.layout.fragment_food_share, null);
        // rank is looked up here, so it is ready when onViewCreated attaches its listener.
        rank = root.findViewById(R.id.rank);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView share = root.findViewById(R.id.share);
        ImageView poster = root.findViewById(R.id.poster);

        share.setOnClickListener(this);
        poster.setOnClickListener(this);
        rank.setOnClickListener(this);

        getShareData();
    }

    private void getShareData() {
        // A plain GET rather than foodPost. The body is parsed straight into ShareData with no
        // business-code check.
        NetUtils.get("https://www.appsite.example/plugin.php?id=yz_user:user&ac=share", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                shareData = JSON.parseObject(data, ShareData.class);
                if (shareData != null) {
                    setData();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * index selects an entry of shareData.getModel(), and onClick passes 0, 1 or 2. The dialog
     * shows that entry with the invite link.
     */
    private void showCopyDialog(int index) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        } else {

            userProfile = Function.getUserProfile(mContext);
            // A uid of "0" is handled like a missing profile, and the user is sent to login.
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

                // The uid is appended as plain text: a link of "L" and uid "57" give "L57".
                String link = shareData.getLink() + userProfile.getVariables().getMember_uid();

                // The close listener is attached only when the dialog is first built. It only
                // dismisses, so the same dialog can be shown again.
                if (copyDialog == null) {

                    copyView = View.inflate(mContext, R.layout.dialog_share, null);

                    ImageView shareClose = copyView.findViewById(R.id.shareClose);

                    shareClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyDialog.dismiss();
                        }
                    });

                    copyDialog = new AlertDialog.Builder(mContext)
                            .setView(copyView)
                            .setCancelable(false)
                            .create();
                }

                TextView shareLink = copyView.findViewById(R.id.shareLink);
                // When the list has no entry at index, the text view and copyData keep their
                // previous values.
                if (shareData.getModel().size() > index) {
                    // The preview is rendered from HTML through Tools.htmlText, while copyData
                    // keeps the raw string.
                    shareLink.setText(Tools.htmlText(shareData.getModel().get(index) + link));
                    copyData = shareData.getModel().get(index) + link;
                }

                LinearLayout shareCopy = copyView.findViewById(R.id.shareCopy);

                shareCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("tag", Html.fromHtml(copyData)));
                        Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                        copyDialog.dismiss();
                    }
                });

                Dialog.dialogShowStyle(mContext, copyDialog);
            } else {
                Jump.login(mContext);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This button shares a fixed page with fixed text. It needs neither share data nor a
        // login.
        if (id == R.id.share) {
            shareOnlyMoments();
        } else if (id == R.id.poster) {
            if (shareData != null) {
                Intent intent = new Intent(mContext, SharePosterActivity.class);
                intent.putExtra("mode", "food");
                // getDown from the share response is passed to the poster screen as "shareUrl",
                // with mode "food".
                intent.putExtra("shareUrl", shareData.getDown());
                startActivity(intent);
            } else {
                Toast.makeText(mContext, "生成当中，请稍后...", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.shareMoney) {
            // The credit screen, with order "reward", opens only for a stored profile with a
            // non-zero uid. Otherwise the user is sent to login.
            userProfile = Function.getUserProfile(mContext);
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                Intent intent = new Intent(mContext, CreditActivity.class);
                intent.putExtra("order", "reward");
                startActivity(intent);
            } else {
                Jump.login(mContext);
            }
        } else if (id == R.id.rank) {
            Intent intent = new Intent(mContext, ShareRankingActivity.class);
            mContext.startActivity(intent);
        }  else if (id == R.id.modelEssayBox1) {
            showCopyDialog(0);
        } else if (id == R.id.modelEssayBox2) {
            showCopyDialog(1);
        } else if (id == R.id.modelEssayBox3) {
            showCopyDialog(2);
        } else if (id == R.id.weChatShare) {
            showShare(0);
        }  else if (id == R.id.weChatGroupShare) {
            showShare(1);
        } else {
            Dialog.toast(mContext, "暂不支持");
        }
    }

    /**
     * Platform 1 is set before sending, the same target showShare uses for index 1. The title,
     * text and link are fixed and carry no uid.
     */
    private void shareOnlyMoments() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        ShareSDK.setPlatform(1);
        ShareSDK.weChatShareWebpage(mContext, "外卖返现APP", "点外卖，先领优惠券，每单至少省3元", "https://www.appsite.example/reg.php?code=1", bitmap);
    }

    /**
     * Indexes 0 and 1 send the same title, text, link and icon. They differ only in the platform
     * number set on ShareSDK just before sending. Any other index sends nothing.
     */
    private void showShare(int index) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        } else {

            userProfile = Function.getUserProfile(mContext);

            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                String title =  getResources().getString(R.string.app_name_simple);
                // The first model text is used whatever the index, which requires the model list
                // to have at least one entry.
                String desc = shareData.getModel().get(0);
                String uid = userProfile.getVariables().getMember_uid();
                String link = shareData.getLink() + uid;

                switch (index) {
                    // 发送到好友
                    case 0:
                        ShareSDK.setPlatform(0);
                        ShareSDK.weChatShareWebpage(mContext, title, desc, link, bitmap);
                        break;
                    // 分享到朋友圈
                    case 1:
                        ShareSDK.setPlatform(1);
                        ShareSDK.weChatShareWebpage(mContext, title, desc, link, bitmap);
                        break;
                }
            } else {
                Jump.login(mContext);
            }
        }
    }

    private void setData() {
    }
}
