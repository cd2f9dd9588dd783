/*
 * Builds the user center screen: a header with the member's avatar, name, ID, VIP badge and group
 * progress bar, a list of bidding tasks, and a grid of shortcut entries that each open another
 * screen. onCreateView inflates the layout and caches the views that later methods refill.
 * onViewCreated reads the cached profile and common data through Function, wires the shortcuts to
 * this fragment's onClick and builds the task list once. onResume runs on each return to the
 * screen: it re-reads the profile to refresh the header and asks the server for the report count.
 * The fields userProfile and commonData are shared by every method, and onClick sends the user to
 * login when no profile is held.
 */
package com.telsalia.fish.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.activity.app.AboutActivity;
import com.telsalia.fish.activity.app.CustomerActivity;
import com.telsalia.fish.activity.app.SettingActivity;
import com.telsalia.fish.activity.chat.ChatEntryActivity;
import com.telsalia.fish.activity.shop.ShopListActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.activity.taskdisplay.TaskBiddingActivity;
import com.telsalia.fish.activity.taskjoin.JoinTaskActivity;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.taskpost.TaskRefreshActivity;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;
import com.telsalia.fish.activity.user.DarkRoomActivity;
import com.telsalia.fish.activity.user.UserGroupActivity;
import com.telsalia.fish.activity.user.UserNewActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.activity.vip.UserVipActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Game;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.bean.CommonBean;
import com.telsalia.fish.bean.SpaceEntity;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

import java.util.List;

/**
 * Acts as the single click listener for the header and shortcut views, so onClick dispatches on
 * the view ID instead of each view owning its own listener; task rows are the exception and get
 * their own listeners.
 */
public class UserFragmentCenter extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreateView, and later used for inflating, Intents, Picasso and a
     * cast to Activity, so it holds the host activity for the life of the view.
     */
    private Context mContext;
    private View mView;
    private TextView reportCount;   //举报维权数量
    private TextView realName;      //用户名
    private TextView uid;           //用户ID
    private TextView groupTitle;    //用户组头衔
    private LinearLayout biddingBox;    //投标的任务box
    private ImageView vipFlag;          //VIP标志
    private ImageView userAvatar;       //用户头像
    private ProgressBar groupProgress;  //用户组进度
    private TextView groupProgressTips; //用户组进度提示
    /**
     * Reloaded in onViewCreated, in onResume and after a profile fetch; when it is null, onClick
     * treats the user as signed out.
     */
    private UserProfileData userProfile;        //用户信息
    /**
     * Read once in onViewCreated and used by the task list and the feedback link; the default
     * click branch reads its own fresh copy instead of this field.
     */
    private CommonData commonData;              //公共数据
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with no parent, so the root's layout parameters from the file are not applied
        // against the container; mView is kept because onViewCreated, setCenterData and
        // setBiddingTask look up further views through it.
        mView = View.inflate(mContext, R.layout.fragment_user_center, null);
        reportCount = mView.findViewById(R.id.reportCount);
        userAvatar = mView.findViewById(R.id.userAvatar);
        biddingBox = mView.findViewById(R.id.biddingBox);
        realName = mView.findViewById(R.id.realName);
        uid = mView.findViewById(R.id.uid);
        vipFlag = mView.findViewById(R.id.vipFlag);
        groupTitle = mView.findViewById(R.id.groupTitle);
        groupProgress = mView.findViewById(R.id.groupProgress);
        groupProgressTips = mView.findViewById(R.id.groupProgressTips);
        return mView;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both reads must come before setBiddingTask, which builds the list from commonData.
        userProfile = Function.getUserProfile(mContext);
        commonData = Function.getCommonData(mContext);
        userAvatar.setOnClickListener(this);
        LinearLayout allowRight = mView.findViewById(R.id.allowRight);
        ImageView btnSetting = mView.findViewById(R.id.btnSetting);
        LinearLayout progressBox = mView.findViewById(R.id.progressBox);
        LinearLayout mineAssets = mView.findViewById(R.id.mineAssets);
        LinearLayout mineShop = mView.findViewById(R.id.mineShop);
        LinearLayout mineViper = mView.findViewById(R.id.mineViper);
        LinearLayout mineStock = mView.findViewById(R.id.mineStock);
        allowRight.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        progressBox.setOnClickListener(this);
        mineAssets.setOnClickListener(this);
        mineShop.setOnClickListener(this);
        mineViper.setOnClickListener(this);
        mineStock.setOnClickListener(this);
        // setBiddingTask runs only here and not in onResume, so the task list shows the common
        // data as it was when the view was created.
        setCenterData();
        setBiddingTask();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The request is asynchronous and updates reportCount later; the header below is filled
        // from the locally cached profile without waiting for it.
        getUserCenterData();
        userProfile = Function.getUserProfile(mContext);
        // A member UID of "0" is handled the same as no profile: the ID is hidden and the logo and
        // a welcome text are shown instead.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            setHeaderData();
            // The avatar is fetched by member UID on every resume; unlike the task row avatars, no
            // placeholder is given here.
            Picasso.with(mContext).load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid()).into(userAvatar);
            // A non-empty nickname takes priority; a null or empty one falls back to the login
            // username.
            if (userProfile.getVariables().getNickName() != null && !userProfile.getVariables().getNickName().isEmpty()) {
                realName.setText(userProfile.getVariables().getNickName());
            } else {
                realName.setText(userProfile.getVariables().getMember_username());
            }
            uid.setVisibility(View.VISIBLE);
            uid.setText("ID: " + userProfile.getVariables().getMember_uid());
        } else {
            uid.setVisibility(View.GONE);
            userAvatar.setImageResource(R.drawable.logo);
            realName.setText("欢迎您！");
        }
    }
    
    /**
     * Rebuilds biddingBox from commonData's center list, one inflated task row per entry, and
     * skips entries whose tid is null or "0". When commonData or its center list is null, the
     * earnGame image is shown instead and wired to onClick, where the default branch handles it. A
     * list that is empty but not null shows neither rows nor earnGame.
     */
    private void setBiddingTask() {
        if (commonData != null && commonData.getCenter() != null) {
            List<CommonBean> biddingTask = commonData.getCenter();
            // Clearing first stops rows from doubling if the method runs again on the same view.
            biddingBox.removeAllViews();
            for (int i = 0; i < biddingTask.size(); i++) {
                if (biddingTask.get(i).getTid() == null || biddingTask.get(i).getTid().equals("0")) {
                    continue;
                }
                final View view = View.inflate(mContext, R.layout.item_task_list, null);
                // The index is copied into a final local so the row's click listener can look up
                // the same entry when it is tapped and open that task by tid.
                final int finalI = i;
                RelativeLayout itemBox = view.findViewById(R.id.itemBox);
                itemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jump.taskView(mContext, biddingTask.get(finalI).getTid());
                    }
                });
                TextView isRepeat = view.findViewById(R.id.isRepeat);
                TextView taskPass = view.findViewById(R.id.taskPass);
                TextView taskTitle = view.findViewById(R.id.taskTitle);
                TextView taskType = view.findViewById(R.id.taskType);
                TextView platform = view.findViewById(R.id.platform);
                TextView taskReward = view.findViewById(R.id.taskReward);
                TextView taskRewardCredit = view.findViewById(R.id.taskRewardCredit);
                ImageView taskRecommend = view.findViewById(R.id.taskRecommend);
                ImageView avatar = view.findViewById(R.id.avatar);
                ImageView vipFlag = view.findViewById(R.id.vipFlag);
                ImageView taskPacket = view.findViewById(R.id.taskPacket);
                ImageView taskBrowse = view.findViewById(R.id.taskBrowse);
                // Every optional badge starts hidden, and each is shown below only when its own
                // field qualifies, so a row never shows a badge that its data does not back.
                isRepeat.setVisibility(View.GONE);      //隐藏
                taskPass.setVisibility(View.GONE);      //隐藏
                taskRewardCredit.setVisibility(View.GONE);  //隐藏
                vipFlag.setVisibility(View.GONE);       //隐藏
                taskPacket.setVisibility(View.GONE);    //隐藏
                taskBrowse.setVisibility(View.GONE);    //隐藏
                Picasso.with(mContext).load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + biddingTask.get(i).getUid()).placeholder(R.drawable.empty_avatar).into(avatar);   //头像
                taskTitle.setText(biddingTask.get(i).getTitle());
                taskType.setText(biddingTask.get(i).getType());
                platform.setText(biddingTask.get(i).getClassName());
                // The reward string is shown as given, followed by the yuan unit.
                taskReward.setText(biddingTask.get(i).getReward() + "元");
                if (biddingTask.get(i).getIsRepeat() != null && biddingTask.get(i).getIsRepeat().equals("1")) {
                    isRepeat.setVisibility(View.VISIBLE);   //复审
                }
                // Reward credit is shown only when present and not "0"; for example, "5" shows
                // "5积分".
                if (biddingTask.get(i).getRewardCredit() != null && !biddingTask.get(i).getRewardCredit().equals("0")) {
                    taskRewardCredit.setVisibility(View.VISIBLE);   //显示奖励积分
                    taskRewardCredit.setText(biddingTask.get(i).getRewardCredit() + "积分");
                }
                // The burst count is shown only above 10: "11" shows "已爆11单", while "10" shows
                // nothing. When they are not null, pass, packetCount and browseCount are expected
                // to parse as integers.
                if (biddingTask.get(i).getPass() != null && Integer.parseInt(biddingTask.get(i).getPass()) > 10) {
                    taskPass.setVisibility(View.VISIBLE);   //显示任务已爆单数
                    taskPass.setText("已爆" + biddingTask.get(i).getPass() + "单");
                }
                // The publisher's username is always hidden in this list; only the avatar
                // identifies them.
                TextView username = view.findViewById(R.id.username);
                username.setVisibility(View.GONE);
                // The recommend mark follows the list index, not the number of rows drawn, so if
                // entry 0 is skipped for its tid, no row carries the mark.
                if (i == 0) {
                    taskRecommend.setVisibility(View.VISIBLE);
                } else {
                    taskRecommend.setVisibility(View.GONE);
                }

                // A viper value of "1" or "2" picks one of two badge images; any other non-zero
                // value shows the badge with the image it has from the layout.
                if (biddingTask.get(i).getViper() != null && !biddingTask.get(i).getViper().equals("0")) {
                    vipFlag.setVisibility(View.VISIBLE);
                    if (biddingTask.get(i).getViper().equals("1")) {
                        vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (biddingTask.get(i).getViper().equals("2")) {
                        vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }
                // The packet and browse icons each appear when their count parses above zero.
                if (biddingTask.get(i).getPacketCount() != null && Integer.parseInt(biddingTask.get(i).getPacketCount()) > 0) {
                    taskPacket.setVisibility(View.VISIBLE);
                }
                //检查是否可以游览
                if (biddingTask.get(i).getBrowseCount() != null && Integer.parseInt(biddingTask.get(i).getBrowseCount()) > 0) {
                    taskBrowse.setVisibility(View.VISIBLE);
                }
                biddingBox.addView(view);
            }
        } else {
            //没有投标任务
            ImageView earnGame = mView.findViewById(R.id.earnGame);
            earnGame.setVisibility(View.VISIBLE);
            earnGame.setOnClickListener(this);
        }
    }
    
    /**
     * Fills the VIP badge, group title and group progress from the first space entry of the cached
     * profile, so that list is expected to hold at least one entry. avatarstatus maps like a
     * task's viper field: "0" hides the badge, and "1" or "2" picks an image.
     */
    private void setHeaderData() {
        if (userProfile != null) {
            List<SpaceEntity> space = userProfile.getVariables().getSpace();
            SpaceEntity spaceEntity = space.get(0);
            //开通了高级会员
            if (spaceEntity.getAvatarstatus().equals("0")) {
                vipFlag.setVisibility(View.GONE);
            } else {
                vipFlag.setVisibility(View.VISIBLE);
                if (spaceEntity.getAvatarstatus().equals("1")) {
                    vipFlag.setImageResource(R.drawable.vip_flag);
                } else if (spaceEntity.getAvatarstatus().equals("2")) {
                    vipFlag.setImageResource(R.drawable.vips_flag);
                }
            }
            groupTitle.setText(spaceEntity.getGroup().getGrouptitle());
            //统计用户组
            int progressWidth = 0;
            // Group IDs "1" and "15" are shown as full, 100 of 100, without reading credits.
            if (userProfile.getVariables().getGroupid().equals("1") || userProfile.getVariables().getGroupid().equals("15")) {
                progressWidth = 100;
                groupProgressTips.setText("100 / 100");
            } else {
                if (spaceEntity.getGroup().getCreditslower() != null) {
                    float creditsLower = Float.parseFloat(spaceEntity.getGroup().getCreditslower());
                    float credits = Float.parseFloat(spaceEntity.getCredits());
                    // Progress is the share of credits against the group's creditslower value,
                    // scaled to 100 and truncated: credits "150" with creditslower "200" gives
                    // 0.75 × 100 = 75.
                    progressWidth = (int) ((credits / creditsLower) * 100);
                    groupProgressTips.setText(spaceEntity.getCredits() + " / " + spaceEntity.getGroup().getCreditslower());
                } else {
                    // Without creditslower, the tip shows a placeholder ratio and the bar stays at
                    // 0.
                    groupProgressTips.setText("000 / 000");
                }
            }
            // The bar is set only here, so when no profile is present it keeps its previous value.
            groupProgress.setProgress(progressWidth);
        }
    }
    
    /**
     * Only wires the twelve shortcut entries in the task, messaging and service sections to
     * onClick; it sets no data, so calling it again just registers the same listener again.
     */
    private void setCenterData() {
        LinearLayout manage = mView.findViewById(R.id.manage);
        LinearLayout refresh = mView.findViewById(R.id.refresh);
        LinearLayout audit = mView.findViewById(R.id.audit);
        LinearLayout bidding = mView.findViewById(R.id.bidding);
        manage.setOnClickListener(this);
        refresh.setOnClickListener(this);
        audit.setOnClickListener(this);
        bidding.setOnClickListener(this);
    
        LinearLayout myTask = mView.findViewById(R.id.myTask);
        LinearLayout follow = mView.findViewById(R.id.follow);
        LinearLayout message = mView.findViewById(R.id.message);
        LinearLayout report = mView.findViewById(R.id.report);
        myTask.setOnClickListener(this);
        follow.setOnClickListener(this);
        message.setOnClickListener(this);
        report.setOnClickListener(this);
    
        LinearLayout service = mView.findViewById(R.id.service);
        LinearLayout advise = mView.findViewById(R.id.advise);
        LinearLayout darkRoom = mView.findViewById(R.id.darkRoom);
        LinearLayout business = mView.findViewById(R.id.business);
        service.setOnClickListener(this);
        advise.setOnClickListener(this);
        darkRoom.setOnClickListener(this);
        business.setOnClickListener(this);
    }
    
    /**
     * Requests the user center data and branches on the result code: "success" updates the report
     * label, "first" shows a welcome dialog, "login" shows nothing, and any other code is passed
     * to NetError with its message.
     */
    private void getUserCenterData() {
        NetUtils.get("https://www.app-server.example/plugin.php?id=yz_user:user&ac=center", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            
            }
            
            @Override
            public void onSuccess(String response) {
                AppResult appResult = JSON.parseObject(response, AppResult.class);
                if (appResult.getCode().equals("success")) {
                    //举报维权数量
                    if (appResult.getData() != null && appResult.getData().getReportCount() != null && Integer.parseInt(appResult.getData().getReportCount()) > 0) {
                        reportCount.setText(Html.fromHtml("举报维权 <font color='#ff0000'>[" + appResult.getData().getReportCount() + "]</font>"));
                    } else {
                        reportCount.setText("举报维权");
                    }
                } else if (appResult.getCode().equals("first")) {
                    //第一次开启APP
                    Dialog.showConfirmDialog(mContext, "《欢迎老用户回归》<br><br>已赠送道具，100刷新点<br>已赠送会员，1个月。请查收！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUserProfile();
                            Dialog.hideConfirmDialog();
                            Intent intent = new Intent(mContext, CreditActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (!appResult.getCode().equals("login")) {
                    NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                }
            }
            
            @Override
            public void onFailure(int code) {
                // On failure only the numeric code is reported, and the report label keeps its
                // previous text.
                NetError.showError(mContext, code);
            }
        });
    }
    
    /**
     * Downloads the profile again after the welcome dialog. A result whose member UID is not "0"
     * replaces the field and is stored on MyApplication, and then setCenterData runs; the header
     * itself is not redrawn until the next onResume.
     */
    private void getUserProfile() {
        NetUtils.post("https://www.app-server.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            
            }
            
            @Override
            public void onSuccess(String response) {
                userProfile = JSON.parseObject(response, UserProfileData.class);
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    // The cast requires mContext to be an Activity whose application is
                    // MyApplication; mContext is set from getActivity().
                    MyApplication myApplication = (MyApplication) ((Activity) mContext).getApplication();
                    myApplication.setUserProfile(userProfile);
                    setCenterData();
                }
            }
            
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Every tap needs a cached profile; without one, the user is sent to login, whichever view
        // was tapped.
        if (userProfile != null) {
            Intent intent;
            switch (v.getId()) {
                case R.id.allowRight:
                case R.id.userAvatar:
                    startActivity(new Intent(mContext, UserProfileActivity.class));
                    break;
                case R.id.myTask:
                    //任务管理
                    startActivity(new Intent(mContext, JoinTaskActivity.class));
                    break;
                case R.id.report:
                    //举报维权
                    startActivity(new Intent(mContext, TaskReportActivity.class));
                    break;
                case R.id.mineAssets:
                    //我的资产
                    startActivity(new Intent(mContext, AssetsActivity.class));
                    break;
                case R.id.mineShop:
                    //我的商铺
                    intent = new Intent(mContext, UserShopActivity.class);
                    // The shop screen receives the member's own UID as touid.
                    intent.putExtra("touid", userProfile.getVariables().getMember_uid());
                    mContext.startActivity(intent);
                    break;
                case R.id.mineViper:
                    //VIP会员
                    startActivity(new Intent(mContext, UserVipActivity.class));
                    break;
                case R.id.btnSetting:
                    //应用设置
                    intent = new Intent(mContext, SettingActivity.class);
                    intent.putExtra("mode", "setting");
                    startActivity(intent);
                    break;
                case R.id.progressBox:
                    //用户组进度
                    startActivity(new Intent(mContext, UserGroupActivity.class));
                    break;
                case R.id.refresh:
                    //刷新点:任务刷新
                    startActivity(new Intent(mContext, TaskRefreshActivity.class));
                    break;
                case R.id.audit:
                // audit and manage share one destination.
                case R.id.manage:
                    //管理任务
                    startActivity(new Intent(mContext, ManageTaskActivity.class));
                    break;
                case R.id.message:
                    //消息中心
                    startActivity(new Intent(mContext, ChatEntryActivity.class));
                    break;
                case R.id.follow:
                    //关注商铺
                    startActivity(new Intent(mContext, ShopListActivity.class));
                    break;
                case R.id.business:
                    //商务合作
                    startActivity(new Intent(mContext, AboutActivity.class));
                    break;
                case R.id.darkRoom:
                    //小黑屋
                    startActivity(new Intent(mContext, DarkRoomActivity.class));
                    break;
                case R.id.advise:
                    //意见反馈:官网反馈页面
                    if (commonData != null) {
                        Jump.browser(mContext, "意见反馈", commonData.getRuleUrl().getAdviseUrl(), null);
                    } else {
                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bidding:
                    //投标进度
                    intent = new Intent(mContext, TaskBiddingActivity.class);
                    mContext.startActivity(intent);
                    break;
                case R.id.mineStock:
                    Jump.miner(mContext);
                    break;
                case R.id.service:
                    //客服
                    intent = new Intent(mContext, CustomerActivity.class);
                    mContext.startActivity(intent);
                    break;
                // Reached only by earnGame, the one registered view without its own case. It
                // re-reads the profile and common data instead of using the fields, opens the game
                // list only when the game flag is "1", and otherwise asks the user to finish the
                // newcomer tasks first.
                default: {
                    //其他按钮（如游戏入口）
                    UserProfileData currentProfile = Function.getUserProfile(mContext);
                    if (currentProfile != null) {
                        CommonData currentCommonData = Function.getCommonData(mContext);
                        if (currentCommonData != null && currentCommonData.getGame().equals("1")) {
                            Game game = Game.getInstance(mContext);
                            // The game list call receives the member UID together with the device
                            // ID from Function.
                            game.xwGameList(currentProfile.getVariables().getMember_uid(), Function.getDeviceId(mContext));
                        } else {
                            Dialog.toast(mContext, "请先完成所有新人任务");
                            mContext.startActivity(new Intent(mContext, UserNewActivity.class));
                        }
                    } else {
                        Jump.login(mContext);
                    }
                    break;
                }
            }
        } else {
            Jump.login(mContext);
        }
    }
    
}
