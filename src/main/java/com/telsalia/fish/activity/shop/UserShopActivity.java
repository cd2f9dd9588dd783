/*
 * Shows one user's public task shop. The header holds the avatar, ID, VIP flag, group title,
 * credit progress and fan and follow counts, and a three-tab pager lists tasks, fans and
 * followings. onCreate reads the target uid from the intent, builds the pager and starts an async
 * profile fetch; its success handler fills the header through setUserProfile and arms the follow
 * toggle in actionType. Clicks go through onClick to the follow toggle, to chat (logging into the
 * chat service first when no chat token exists) or to the credit screen. Viewers in group "1" also
 * get a long-press moderation dialog whose penalty and avatar-clearing requests update the header
 * when they succeed.
 */
package com.telsalia.fish.activity.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.chat.ChatData;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.bean.SpaceEntity;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.SlantBackground;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the follow button, the chat button and the avatar, and
 * onClick dispatches on the view id.
 */
public class UserShopActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when the intent lacks the extra, in which case onCreate stops early and the requests
     * below are never made.
     */
    private String toUid;           //被查看的用户UID
    /**
     * Optional intent extra. When it is null or equals the fixed default code the follow button is
     * shown, and toTaskChatActivity substitutes that default code when it is null.
     */
    private String appCode;
    /**
     * Profile of the viewed user from the space request. It stays null until that request
     * succeeds, and followAction does nothing while it is null because it needs the form hash
     * stored here.
     */
    private UserProfileData userProfile;
    /**
     * Assigned only in setUserProfile; the penalty success handler writes its label here.
     */
    private TextView groupTitle;
    private TextView followBtn;
    /**
     * Profile of the signed-in viewer from the application object, separate from userProfile. It
     * is read again on each chat click so that a login made after onCreate is seen.
     */
    private UserProfileData mProfile;
    /**
     * Starts from the intent extra and is replaced by the server nickname when that value is
     * non-empty; it is passed on to the chat screen.
     */
    private String nickname;
    /**
     * Holds TYPE_ADD or TYPE_DEL. It stays null until the profile loads, and a null value makes
     * followAction return at once.
     */
    private String actionType;      //关注或取消
    /**
     * Penalty code sent on confirm. It starts at "6" to match the first radio button, which
     * showCrimeDialog checks by default.
     */
    private String crimeAction = "6";
    /**
     * Built lazily on first use and reused afterwards, together with crimeDialog below.
     */
    private AlertDialog topDialog;
    private AlertDialog crimeDialog;
    /**
     * Kept so that each showCrimeDialog call can rebind the reason field, the radio group and the
     * buttons on the same reused view.
     */
    private View crimeView;
    private ImageView userAvatar;
    /**
     * True only when the signed-in uid equals toUid; exposed through getMyself.
     */
    private Boolean myself = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_shop);

        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        // A transparent toolbar over a fullscreen status bar lets the slanted header background
        // show behind the title.
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("TA的任务");
        followBtn = findViewById(R.id.followBtn);
        followBtn.setOnClickListener(this);
        findViewById(R.id.callMe).setOnClickListener(this);
        findViewById(R.id.slantBackground).setBackground(SlantBackground.builder()
                .left(90).right(50)
                .topColor(ContextCompat.getColor(this, R.color.appStyleColor))
                .bottomColor(ContextCompat.getColor(this, R.color.appBackground))
                .build());

        // The uid is required. Without it the method returns right after the toast, so the pager,
        // avatar, ID and profile stay unloaded.
        toUid = getIntent().getStringExtra("touid");
        if (toUid == null) {
            Dialog.toast(this, "未获取到用户信息");
            return;
        }
        appCode = getIntent().getStringExtra("appcode");
        //获取用户昵称
        nickname = getIntent().getStringExtra("nickname");

        // Titles and fragments must stay in the same order so each indicator tab matches its page:
        // tasks, fans, followings, each scoped to toUid.
        List<String> mTitles = Arrays.asList("任务", "粉丝", "关注");
        List<Fragment> fragments = new ArrayList<>();
        ShopTaskFragment taskFragment = ShopTaskFragment.newInstance(toUid);
        ShopFollowFragment fansFragment = ShopFollowFragment.newInstance("fans", toUid);
        ShopFollowFragment followFragment = ShopFollowFragment.newInstance("follow", toUid);
        fragments.add(taskFragment);
        fragments.add(fansFragment);
        fragments.add(followFragment);
        ViewPager mViewPager = findViewById(R.id.userShopPager);
        mViewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), fragments));
        ViewPagerIndicator mIndicator = findViewById(R.id.indicator);
        mIndicator.setTitles(mTitles);
        // The indicator and pager start on page 0, the task tab.
        mIndicator.setViewPager(mViewPager, 0);

        userAvatar = findViewById(R.id.userAvatar);
        userAvatar.setOnClickListener(this);
        // The viewer profile is null when nobody is signed in. The page then behaves as someone
        // else's shop and no long-press is attached.
        mProfile = ((MyApplication) getApplication()).getUserProfile();
        if (mProfile != null) {
            // Opening one's own shop sets myself and retitles the toolbar.
            if (mProfile.getVariables().getMember_uid().equals(toUid)) {
                myself = true;
                toolbar.setTitle("我的任务");
            }
            // Only viewers whose group id is "1" get the moderation long-press. Returning true
            // consumes the gesture, so the avatar's normal click does not also fire.
            if (mProfile.getVariables().getGroupid().equals("1")) {
                userAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        showCrimeDialog();
                        return true;
                    }
                });
            }
        }
        //加载用户头像
        Picasso.with(this)
                .load("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                .placeholder(R.drawable.empty_avatar)
                .into(userAvatar);
        ((TextView) findViewById(R.id.userId)).setText("ID · " + toUid);

        //获取用户资料
        getUserProfile();
    }

    /**
     * Fetches the viewed user's space profile asynchronously. The header keeps its layout defaults
     * until onSuccess fills it.
     */
    private void getUserProfile() {
        //获取用户资料
        NetUtils.get(
                "https://www.appsite.example/api/mobile/index.php?module=profile&mod=space&do=profile&uid=" + toUid,
                null, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        // Stored in the field because followAction later reads its form hash.
                        userProfile = JSON.parseObject(json, UserProfileData.class);
                        if (userProfile != null) {
                            // A non-null message value is treated as a server-side error: its text
                            // is toasted and the header is left unfilled.
                            if (userProfile.getMessage() != null && userProfile.getMessage().getMessageval() != null) {
                                Dialog.toast(UserShopActivity.this, userProfile.getMessage().getMessagestr());
                            } else {
                                // A blank or missing server nickname keeps the one from the
                                // intent.
                                if (userProfile.getVariables().getNickName() != null && !userProfile.getVariables().getNickName().isEmpty()) {
                                    nickname = userProfile.getVariables().getNickName();
                                }
                                // setUserProfile reads the first space entry, so it runs only when
                                // the space list is present.
                                if (userProfile.getVariables().getSpace() != null) {
                                    setUserProfile();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        // Transport failures go to the shared error display by status code; every
                        // request in this class handles onFailure the same way.
                        NetError.showError(UserShopActivity.this, code);
                    }
                });
    }

    //显示空间资料
    private void setUserProfile() {

        //用户资料赋值
        SpaceEntity space = userProfile.getVariables().getSpace().get(0);
        //会员显示
        ImageView vipFlag = findViewById(R.id.vipFlag);
        // Avatar status "0" hides the VIP flag and "1" or "2" picks one of two flag images. Any
        // other value shows the flag with whatever image the layout already holds.
        if (space.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (space.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (space.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        //用户级别/信用分
        groupTitle = findViewById(R.id.groupTitle);
        ProgressBar groupProgress = findViewById(R.id.groupProgress);
        TextView groupProgressTips = findViewById(R.id.groupProgressTips);

        // Group "15" takes its fixed title before any other check. Otherwise a missing group or a
        // status of "-1" shows the frozen label, and the rest show the group's own title.
        if (space.getGroupid().equals("15")) {
            groupTitle.setText("分红元老");
        } else if (space.getGroup() != null) {
            if (space.getStatus().equals("-1")) {
                groupTitle.setText("封号冻结");
            } else {
                groupTitle.setText(space.getGroup().getGrouptitle());
            }
        } else {
            groupTitle.setText("封号冻结");
        }

        int progress;
        // Groups "1" and "15" show a full bar. Others divide credits by the group's lower credit
        // bound and scale to a percent, truncated by the int cast: credits "30" with bound "120"
        // gives 0.25 × 100 = 25. With no bound the bar is 0 and the placeholder tips text stays.
        if (space.getGroupid().equals("1") || space.getGroupid().equals("15")) {
            progress = 100;
            groupProgressTips.setText("100 / 100");
        } else {
            groupProgressTips.setText("000 / 000");
            if (space.getGroup() != null && space.getGroup().getCreditslower() != null) {
                progress = (int) (Float.valueOf(space.getCredits()) / Float.valueOf(space.getGroup().getCreditslower()) * 100);
                groupProgressTips.setText(space.getCredits() + " / " + space.getGroup().getCreditslower());
            } else {
                progress = 0;
            }
        }
        groupProgress.setProgress(progress);

        //关注按钮
        if (appCode == null || appCode.equals("niubang")) {
            // Shown when no app code was passed or it is the fixed default code; any other code
            // hides following.
            followBtn.setVisibility(View.VISIBLE);
        } else {
            followBtn.setVisibility(View.GONE);
        }
        // A value of "0" labels the button as not yet followed and arms an add. Any other value
        // labels it as followed and arms a removal.
        if (space.getNewfollower().equals("0")) {
            followBtn.setText("关注TA");
            actionType = "TYPE_ADD";
        } else {
            followBtn.setText("已关注");
            actionType = "TYPE_DEL";
        }

        //粉丝,关注

        TextView fans = findViewById(R.id.fans);
        TextView follow = findViewById(R.id.follow);
        // Each count keeps the layout's default text when the server omits it.
        if (space.getFollower() != null) {
            fans.setText(space.getFollower() + "粉丝");
        }
        if (space.getFollowing() != null) {
            follow.setText(space.getFollowing() + "关注");
        }
    }

    //关注or取消关注
    private void followAction() {
        // Returns until the profile request has set both fields, since the form hash and the
        // operation come from them. It also does nothing when onCreate stopped early.
        if (userProfile == null || actionType == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("fuid", toUid);
        params.put("hash", userProfile.getVariables().getFormhash());
        // Only TYPE_ADD sends "add"; every other value sends "del".
        if (actionType.equals("TYPE_ADD")) {
            params.put("op", "add");
        } else {
            params.put("op", "del");
        }

        NetUtils.post(
                "https://www.appsite.example/api/mobile/index.php?version=5&module=followaction",
                params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        UserProfileData result = JSON.parseObject(json, UserProfileData.class);
                        if (result != null) {
                            Dialog.toast(UserShopActivity.this, result.getMessage().getMessagestr());
                            // Only the two success message values flip actionType and the label.
                            // Any other value only shows the toast, so the next press repeats the
                            // same operation.
                            switch (result.getMessage().getMessageval()) {
                                case "follow_add_succeed":
                                    actionType = "TYPE_DEL";
                                    followBtn.setText("已关注");
                                    break;
                                case "follow_cancel_succeed":
                                    actionType = "TYPE_ADD";
                                    followBtn.setText("关注TA");
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(UserShopActivity.this, code);
                    }
                });
    }

    //提示框
    private void showTopDialog() {
        // Built once with its listeners; later calls only show the same dialog again.
        if (topDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            //确认-取消
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirm hands off to toTopAction, which closes this dialog only when the
                    // server reports success.
                    toTopAction();
                }
            });
            //文字说明
            dialogView.findViewById(R.id.auditReason).setVisibility(View.GONE);
            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.white_radius_top10);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("店铺置顶");
            TextView auditTips = dialogView.findViewById(R.id.auditTips);
            auditTips.setText("置顶价格：10元 / 1次。\n\n置顶之后，显示在商家店铺大厅。\n\n引起用户关注，从而获得粉丝。粉丝越多，发布的任务曝光率越大。");
            LinearLayout actionBox = dialogView.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);
            //生成提示框
            topDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        }
        //弹出提示框并设置动画
        Dialog.dialogShowStyle(this, topDialog);
    }

    //置顶操作
    private void toTopAction() {
        // A "login" message sends the viewer to sign in and nothing more. Any other result toasts
        // its message, and "success" first closes the dialog and opens the shop list.
        NetUtils.get(
                "https://www.appsite.example/plugin.php?id=yz_user:user&ac=top",
                null, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        //转换成实体类
                        MessageEntity result = JSON.parseObject(json, MessageEntity.class);
                        //判断登录状态
                        if (result.getMessageval().equals("login")) {
                            //请用户登录
                            Jump.login(UserShopActivity.this);
                        } else {
                            if (result.getMessageval().equals("success")) {
                                topDialog.dismiss();
                                Intent intent = new Intent(UserShopActivity.this, ShopListActivity.class);
                                startActivity(intent);

                            }
                            Dialog.toast(UserShopActivity.this, result.getMessagestr());
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(UserShopActivity.this, code);
                    }
                });
    }

    //违规处理(只有管理能够处理)
    private void showCrimeDialog() {
        // The dialog and its cancel button are built once. The fields below are rebound on every
        // show, so the reason text is refilled each time it opens.
        if (crimeDialog == null) {
            crimeView = View.inflate(this, R.layout.dialog_forum_report, null);
            Button negative = crimeView.findViewById(R.id.negative);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    crimeDialog.dismiss();
                }
            });
            TextView dialogTitle = crimeView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("违规处理");
            crimeDialog = new AlertDialog.Builder(this).setView(crimeView).setCancelable(false).create();
        }

        // Prefilled to match the default first choice, so confirming right away sends a non-empty
        // reason.
        final EditText auditReason = crimeView.findViewById(R.id.message);
        auditReason.setHint("请输入处理原因");
        auditReason.setText("恶意提交任务！");
        auditReason.setVisibility(View.VISIBLE);

        //选择原因
        RadioGroup reportReason = crimeView.findViewById(R.id.reportGroup);
        reportReason.setOrientation(LinearLayout.VERTICAL);
        reportReason.setPadding(Function.dpToPx(this, 10.0F), 0, 0, 0);
        // Each choice sets both the penalty code sent on confirm and a matching default reason.
        // The last choice sends "0" with an empty reason, which the confirm button rejects until
        // text is typed.
        reportReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int whichButton) {

                switch (whichButton) {
                    case R.id.reason1:
                        crimeAction = "6";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.reason2:
                        crimeAction = "5";
                        auditReason.setText("恶意提交任务！");
                        break;
                    case R.id.other1:
                        crimeAction = "4";
                        auditReason.setText("脏话，骂人，素质低劣！聊天窗口打广告！");
                        break;
                    case R.id.other2:
                        crimeAction = "0";
                        auditReason.setText("");
                        break;
                }
            }
        });
        RadioButton mReason1 = crimeView.findViewById(R.id.reason1);
        RadioButton mReason2 = crimeView.findViewById(R.id.reason2);
        RadioButton mOther1 = crimeView.findViewById(R.id.other1);
        RadioButton mOther2 = crimeView.findViewById(R.id.other2);
        //默认选择
        mReason1.setChecked(true);
        mReason1.setText("永久冻结");
        mReason2.setText("禁止访问");
        mOther1.setText("禁止发言");
        mOther2.setVisibility(View.VISIBLE);

        Button positive = crimeView.findViewById(R.id.positive);
        // Confirm clears any old error and then requires a non-empty reason. The dialog stays open
        // until the request reports success.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                } else {
                    //提交数据
                    addCrimeAction(crimeAction, auditReason.getText().toString());
                }
            }
        });

        //清空头像
        TextView clearAvatar = crimeView.findViewById(R.id.clearAvatar);
        // Avatar clearing is separate from the chosen penalty and sends its own request.
        clearAvatar.setVisibility(View.VISIBLE);
        clearAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAvatar();
            }
        });

        //弹出提示框
        crimeDialog.show();
    }

    //违规处罚
    private void addCrimeAction(final String action, String reason) {
        // The action parameter is final so the success callback can map the same code to a header
        // label; the reason is sent as typed.
        Map<String, String> params = new HashMap<>();
        params.put("uid", toUid);
        params.put("mode", "add");
        params.put("action", action);
        params.put("reason", reason);
        NetUtils.post(
                "https://www.appsite.example/plugin.php?id=yz_user:user&ac=crime&&mobile=2&uid=",
                params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {

                        AppResult result = JSON.parseObject(json, AppResult.class);
                        // On success the dialog closes and groupTitle shows the label for the sent
                        // code. Any other code goes with its message to the shared display, and
                        // the dialog stays open for another try.
                        if (result.getCode().equals("success")) {
                            crimeDialog.dismiss();
                            switch (action) {
                                case "6":
                                    groupTitle.setText("封号冻结");
                                    break;
                                case "5":
                                    groupTitle.setText("禁止访问");
                                    break;
                                case "4":
                                    groupTitle.setText("禁止发言");
                                    break;
                                case "0":
                                    groupTitle.setText("恢复正常");
                                    break;
                            }

                        } else {
                            //操作失败，请重试
                            NetError.showMsg(UserShopActivity.this, result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(UserShopActivity.this, code);
                    }
                }
        );
    }

    //清空头像
    private void clearAvatar() {
        // Posts a clear request for toUid. On success the header avatar is reloaded and the
        // moderation dialog is closed.
        Map<String, String> params = new HashMap<>();
        params.put("ac", "clear");
        params.put("uid", toUid);
        NetUtils.post(
                "https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=",
                params, new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {

                        AppResult result = JSON.parseObject(json, AppResult.class);
                        if (result.getCode().equals("success")) {
                            // The cached image for the avatar address is invalidated before
                            // reloading; otherwise Picasso could serve the old picture from its
                            // memory cache.
                            Dialog.toast(UserShopActivity.this, result.getMsg());
                            //清除缓存
                            Picasso.with(UserShopActivity.this).invalidate("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid);
                            //加载
                            Picasso.with(UserShopActivity.this)
                                    .load("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                                    .placeholder(R.drawable.empty_avatar)
                                    .into(userAvatar);
                            // Closes the moderation dialog when one has been built, since this
                            // request is started from it.
                            if (crimeDialog != null) {
                                crimeDialog.dismiss();
                            }
                        } else {
                            //操作失败，请重试
                            NetError.showMsg(UserShopActivity.this, result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        NetError.showError(UserShopActivity.this, code);
                    }
                }
        );
    }

    /**
     * Exposes the flag set in onCreate. It stays false when nobody is signed in or the shop
     * belongs to someone else.
     */
    public Boolean getMyself() {
        return myself;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //创建聊天
            case R.id.callMe:
                //登录提示
                mProfile = ((MyApplication) getApplication()).getUserProfile();
                //登录提示框
                if (mProfile == null || mProfile.getVariables().getMember_uid().equals("0")) {
                    // Reached when there is no viewer profile or its uid is "0"; both are treated
                    // as not signed in.
                    Jump.login(this);
                } else {
                    // An existing chat token opens chat directly. Otherwise chatLogin obtains a
                    // token and then opens chat itself.
                    if (NetUtils.getChatToken() != null) {
                        toTaskChatActivity();
                    } else {
                        chatLogin();
                    }
                }
                break;
            case R.id.followBtn:
                followAction();
                break;
            case R.id.userAvatar:
                // Only viewers in group "1" open the credit screen for this uid; for other viewers
                // an avatar tap does nothing. mProfile comes from onCreate or the latest chat
                // click.
                if (mProfile != null && mProfile.getVariables().getGroupid().equals("1")) {
                    Intent intent = new Intent(this, CreditActivity.class);
                    intent.putExtra("uid", toUid);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Opens chat in task mode with the viewed uid. The nickname is added only when known, and a
     * missing app code is replaced by the fixed default code.
     */
    private void toTaskChatActivity() {
        //进入聊天界面
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("mode", "task");
        intent.putExtra("uid", toUid);
        if (nickname != null) {
            intent.putExtra("nickname", nickname);
        }
        if (appCode != null) {
            intent.putExtra("appcode", appCode);
        } else {
            intent.putExtra("appcode", "niubang");
        }
        startActivity(intent);
    }

    //聊天登录
    public void chatLogin() {
        // Reads the viewer's profile, so callers must have checked that mProfile and its uid
        // exist, as onClick does before calling here.
        Map<String, String> params = new HashMap<>();
        params.put("white_platform_code", "niubang");
        // The current time goes into the parameters, and Function.setChatSign processes the whole
        // map before it is posted.
        params.put("request_time", String.valueOf(Function.getCurrentTime()));
        params.put("account", mProfile.getVariables().getMember_uid());
        // Nickname and face are optional and left out when null.
        if (mProfile.getVariables().getNickName() != null) {
            params.put("nickname", mProfile.getVariables().getNickName());
        }
        if (mProfile.getVariables().getAvatar() != null) {
            params.put("face", mProfile.getVariables().getAvatar());
        }

        NetUtils.post("https://chat.chatsite.example/api/login/threeSign", Function.setChatSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // A toast tells the viewer that chat login has started before the request is sent.
                Dialog.toast(UserShopActivity.this, "聊天登录中...");
            }

            @Override
            public void onSuccess(String json) {
                ChatData result = JSON.parseObject(json, ChatData.class);
                // Only code 200 stores the token, starts the chat connection and opens chat.
                // Saving the token lets the next chat click skip this login, and any other result
                // shows nothing.
                if (result != null && result.getCode() == 200) {
                    NetUtils.setChatToken(UserShopActivity.this, result.getData().getToken());
                    //开启连接
                    ChatUtils.getInstance(UserShopActivity.this).startConnect(null);
                    toTaskChatActivity();
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(UserShopActivity.this, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK reloads the avatar into the header; every other result is
        // ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Picasso.with(this)
                    .load("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + toUid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(userAvatar);
        }
    }
}
