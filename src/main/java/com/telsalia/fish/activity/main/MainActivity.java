/*
 * Runs the app's main screen. A bottom menu swaps three fragments in one container, and two menu
 * entries open separate activities for the task list and for chat. On creation it reads the shared
 * common data and user profile from the application object. If either is missing it fetches it
 * over the network, and the success callback stores it back and continues the same flow. Common
 * data drives the home fragment and checkAction, which covers the update prompt, the notification
 * permission and a task opened from a push. A logged-in profile leads to chatLogin, which saves a
 * chat token and then calls startConnect.
 */
package com.telsalia.fish.activity.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatData;
import com.telsalia.fish.activity.chat.ChatEntryActivity;
import com.telsalia.fish.activity.share.ShareFragment;
import com.telsalia.fish.activity.store.AppActivity;
import com.telsalia.fish.activity.store.StoreData;
import com.telsalia.fish.activity.taskdisplay.TaskListActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that all five menu buttons share the single onClick switch.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /* 消息中心 */
    private TextView unreadNumber;

    /* 底部菜单 */
    private RadioButton menuHome, menuTask, menuCenter, menuUser, menuShare;

    /**
     * Assigned in onCreate before any startFragment method runs, and every fragment transaction
     * needs it.
     */
    private FragmentManager fragmentManager;

    /**
     * The three fragments are created lazily and reused. Each stays null until first shown, and
     * allFragmentHide skips null ones.
     */
    private HomeFragment homeFragment;
    private UserFragment userFragment;
    private ShareFragment shareFragment;

    /**
     * Holds "home", "share" or "user" and is set only by the startFragment methods. Opening the
     * task list or chat leaves it unchanged, so onActivityResult can restore the right menu
     * button.
     */
    private String currentFragment = "home";

    /**
     * Time in milliseconds of the last back press. It starts at 0, so the first press always takes
     * the toast branch.
     */
    private long exitTime;
    private CommonData commonData;
    private UserProfileData userProfile;
    private AlertDialog updateDialog;
    /**
     * Keeps a strong reference to the latest Picasso Target. Picasso holds targets weakly, so an
     * anonymous target kept only locally could be collected before the avatar loads, and then no
     * notification would appear.
     */
    private Target chatAvatarTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 设置状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");

        /* 消息 */
        unreadNumber = findViewById(R.id.unreadNumber);

         /*底部菜单*/
        menuHome = findViewById(R.id.menuHome);
        menuTask = findViewById(R.id.menuTask);
        menuCenter = findViewById(R.id.menuCenter);
        menuUser = findViewById(R.id.menuUser);
        menuShare = findViewById(R.id.menuShare);

        menuHome.setOnClickListener(this);
        menuTask.setOnClickListener(this);
        menuCenter.setOnClickListener(this);
        menuUser.setOnClickListener(this);
        menuShare.setOnClickListener(this);

        // 获取fragmentManager实例
        fragmentManager = getSupportFragmentManager();

        // 从Application中全局获取commonData
        commonData = ((MyApplication) getApplication()).getCommonData();
        // With common data already in the application, the home fragment and checkAction run at
        // once. Otherwise getCommonData runs both after its request succeeds.
        if (commonData != null) {
            startFragmentHome();

            /*
             * 用户上次的头像
             * */
            if (commonData.getUid() != null) {
                ImageView imageCache = findViewById(R.id.imageCache);
                // Loads the avatar of the stored uid into the imageCache view with Picasso.
                Picasso.with(this).load("https://www.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + commonData.getUid()).into(imageCache);
            }

            // 本次行为，关于更新，关于推送
            checkAction();
        } else {
            // 再次请求数据
            getCommonData();
        }

        // 从Application中全局获取用户数据
        userProfile = ((MyApplication) getApplication()).getUserProfile();

        // A member uid of "0" counts as logged out. A missing or logged-out profile is fetched
        // again, and getUserInfo calls chatLogin itself on success.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            getUserInfo();
        } else {
            // 已经登录，直接登陆聊天
            chatLogin("connect");
        }

        // 设置消息提示
        if (ChatUtils.msgCount > 0) {
            // ChatUtils.msgCount is read once here. Later changes reach the badge through the
            // onUnread callback set up in startConnect.
            unreadNumber.setVisibility(View.VISIBLE);
            unreadNumber.setText(String.valueOf(ChatUtils.msgCount));
        }
    }

    /**
     * 聊天服务器登录
     */
    public void chatLogin(final String mode) {
        // Same login test as in onCreate. A logged-out user sends no chat request at all.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            return;
        }

        Map<String, String> signMap = new HashMap<>();
        signMap.put("white_platform_code", "YOUR_PLATFORM_CODE");
        // The request time and fixed platform code go into the map, and Function.setChatSign turns
        // it into the posted body. Nickname and face are added only when they are not null.
        signMap.put("request_time", String.valueOf(Function.getCurrentTime()));
        signMap.put("account", userProfile.getVariables().getMember_uid());
        if (userProfile.getVariables().getNickName() != null) {
            signMap.put("nickname", userProfile.getVariables().getNickName());
        }
        if (userProfile.getVariables().getAvatar() != null) {
            signMap.put("face", userProfile.getVariables().getAvatar());
        }
        // Mode "connect" logs in silently. Mode "jump" also shows a toast before the request and
        // opens ChatEntryActivity after a successful login.
        NetUtils.post("https://chat.taskhub.example/api/login/threeSign", Function.setChatSign(signMap), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // 跳转的时候提醒登录
                if (mode.equals("jump")) {
                    Dialog.toast(MainActivity.this, "聊天登录中...");
                }
            }

            @Override
            public void onSuccess(String result) {
                ChatData chatData = JSON.parseObject(result, ChatData.class);
                // Only a parsed response with code 200 counts. Other codes are dropped without a
                // message, while request failures go to NetError.showError.
                if (chatData != null && chatData.getCode() == 200) {
                    // 保存聊天令牌
                    NetUtils.setChatToken(MainActivity.this, chatData.getData().getToken());

                    startConnect();

                    if (mode.equals("jump")) {
                        Intent intent = new Intent(MainActivity.this, ChatEntryActivity.class);
                        // Request code 123 makes onActivityResult re-check the menu button for the
                        // visible fragment when chat closes.
                        startActivityForResult(intent, 123);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // 出错了提示
                NetError.showError(MainActivity.this, code);
            }
        });
    }

    /**
     * 开始聊天连接
     */
    private void startConnect() {
        // Called after every chat login and on every chat-menu click while a token exists. The
        // listener handles incoming messages and unread counts.
        final ChatUtils client = ChatUtils.getInstance(this);
        client.startConnect(new ChatUtils.OnConnectListener() {
            @Override
            public void onMessage(List<ChatData.MessageBean> result) {
                // Only the first message of a batch raises a notification. For a batch of three,
                // only result.get(0) is shown.
                if (result != null && result.size() > 0) {
                    final ChatData.MessageBean message = result.get(0);
                    // With a non-empty face URL, the notification is posted only from
                    // onBitmapLoaded once Picasso delivers the bitmap. Without one, it is posted
                    // immediately with a null bitmap.
                    if (message.getUid_face() != null && !message.getUid_face().isEmpty()) {
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                Dialog.notification(MainActivity.this, message, bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };
                        // Replaces any earlier target, so only the most recent avatar load is kept
                        // referenced.
                        chatAvatarTarget = target;
                        Picasso.with(MainActivity.this)
                                .load(message.getUid_face())
                                .into(target);
                    } else {
                        Dialog.notification(MainActivity.this, message, null);
                    }
                }
            }

            @Override
            public void onUnread(int count) {
                // A positive count shows the badge with the number. Zero or less hides it
                // completely.
                if (count > 0) {
                    unreadNumber.setVisibility(View.VISIBLE);
                    unreadNumber.setText(String.valueOf(count));
                } else {
                    unreadNumber.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取用户数据
     */
    private void getUserInfo() {
        NetUtils.post("https://www.taskhub.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                userProfile = JSON.parseObject(result, UserProfileData.class);
                // The field takes the parsed result even when logged out. For uid "0" it is
                // neither stored in the application nor used for chat login.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    // 是否已登录，是
                    // 显示用户信息
                    String alertText = "信誉级别 [ " + userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle() + " ]";
                    Function.toast(MainActivity.this, alertText);

                    // 保存用户数据到Application
                    ((MyApplication) getApplication()).setUserProfile(userProfile);

                    // 登录聊天
                    chatLogin("connect");
                }
            }

            @Override
            public void onFailure(int code) {
                // 出错了提示
                NetError.showError(MainActivity.this, code);
            }
        });
    }

    /**
     * 获取全局参数
     */
    public void getCommonData() {
        // On success the same steps as onCreate's non-null branch run: store the data, show home,
        // then checkAction.
        NetUtils.post("https://www.taskhub.example/plugin.php?id=yz_base:common&ac=home&version=392", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Log.d("tips", "mainActivity getCommonData again! ");
            }

            @Override
            public void onSuccess(String result) {
                // The local variable shadows the field, hence the explicit
                // MainActivity.this.commonData assignment below.
                CommonData commonData = JSON.parseObject(result, CommonData.class);
                if (commonData != null) {
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    MainActivity.this.commonData = commonData;

                    // 数据获取完毕再操作
                    startFragmentHome();

                    // 本次行为，关于更新，关于推送
                    checkAction();
                }
            }

            @Override
            public void onFailure(int code) {
                // 出错了提示
                NetError.showError(MainActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Home, share and user swap fragments in place. Task and center launch activities with
        // request code 123.
        switch (v.getId()) {
            case R.id.menuHome:
                startFragmentHome();
                break;
            case R.id.menuShare:
                startFragmentShare();
                break;
            case R.id.menuTask:
                // 跳转到任务列表
                Intent intent = new Intent(MainActivity.this, TaskListActivity.class);
                startActivityForResult(intent, 123);
                break;
            case R.id.menuCenter:
                // Reads the profile from the application again, so a profile stored after
                // onCreate, for example by getUserInfo, is used.
                userProfile = ((MyApplication) getApplication()).getUserProfile();
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Jump.login(this);
                } else {
                    // Without a token, chatLogin("jump") logs in and then opens chat. With one,
                    // the connection is restarted and chat opens at once.
                    if (NetUtils.getChatToken() == null) {
                        // 登录聊天，若成功则跳转到聊天列表界面
                        chatLogin("jump");
                    } else {
                        // 保持连接
                        startConnect();

                        Intent chatIntent = new Intent(MainActivity.this, ChatEntryActivity.class);
                        startActivityForResult(chatIntent, 123);
                    }
                }
                break;
            case R.id.menuUser:
                startFragmentUser();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only activities started with code 123 are handled: the task list and chat.
        if (requestCode == 123) {
            switch (currentFragment) {
                case "home":
                    menuHome.setChecked(true);
                    break;
                case "share":
                    menuShare.setChecked(true);
                    break;
                case "user":
                    menuUser.setChecked(true);
                    break;
            }
        }
    }

    public void startFragmentHome() {
        // Only this method checks its own button, because it is also called from code in onCreate
        // and getCommonData. The share and user methods are reached only through their clicked
        // buttons.
        menuHome.setChecked(true);
        currentFragment = "home";

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is added only once. Later calls only hide the others and show it.
        if (!homeFragment.isAdded()) {
            transaction.add(R.id.fragmentMainBox, homeFragment);
        }
        // Hides every created fragment, including the target. The show that follows in the same
        // transaction leaves the target visible.
        allFragmentHide(transaction);
        transaction.show(homeFragment);
        // Lets the commit run from network callbacks after the state is saved without throwing
        // IllegalStateException. The change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void startFragmentShare() {
        currentFragment = "share";


        if (shareFragment == null) {
            shareFragment = new ShareFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!shareFragment.isAdded()) {
            transaction.add(R.id.fragmentMainBox, shareFragment);
        }
        allFragmentHide(transaction);
        transaction.show(shareFragment);
        transaction.commitAllowingStateLoss();
    }

    public void startFragmentUser() {
        currentFragment = "user";

        // 跳转到用户fragment
        if (userFragment == null) {
            userFragment = new UserFragment();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!userFragment.isAdded()) {
            transaction.add(R.id.fragmentMainBox, userFragment);
        }
        allFragmentHide(transaction);
        transaction.show(userFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 隐藏Fragment
     *
     * @param transaction 显示隐藏用的transaction
     */
    private void allFragmentHide(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

        if (userFragment != null) {
            transaction.hide(userFragment);
        }

        if (shareFragment != null) {
            transaction.hide(shareFragment);
        }
    }

    /**
     * 其他事项
     */
    private void checkAction() {
        if (commonData == null) {
            return;
        }

        // 最新版本不为空，且大于当前App的版本，弹出更新提示
        if (commonData.getVersion() != null && commonData.getVersion().getCode() > Tools.getAppVersion(this)) {
            showUpdateDialog();
            return;
        }

        // 检查通知是否打开
        NotificationManagerCompat notification = NotificationManagerCompat.from(this);
        boolean isOpened = notification.areNotificationsEnabled();
        if (!isOpened) {
            // The confirm dialog does not block, so the push handling below still runs in the same
            // call.
            Dialog.showConfirmDialog(this, "为了能正常获取消息提示。<br><br>请开启应用消息通知权限！", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.openPermissionSetting(MainActivity.this, "notification");
                }
            });
        }

        // 推送 - 对网奖详情通知处理
        String taskId = getIntent().getStringExtra("taskId");
        // Reads the extra from the intent that launched this activity and opens TaskViewActivity
        // with it as "tid". This runs each time checkAction reaches this point.
        if (taskId != null && !taskId.isEmpty()) {
            // 打开网奖详情
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", taskId);
            startActivity(intent);
        }
    }

    /**
     * 显示更新提示框
     */
    private void showUpdateDialog() {
        // The dialog is built once, and its texts are taken from the version data present at that
        // moment. Later calls only show it again.
        if (updateDialog == null) {
            View dialogUpdate = View.inflate(this, R.layout.common_dialog_update, null);

            // 初始化控件
            final ImageView update_close = dialogUpdate.findViewById(R.id.btnClose);
            update_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });

            // 强制更新则隐藏close按钮
            if (commonData.getVersion().getMust().equals("1")) {
                // Forced updates hide the close button, and together with setCancelable(false) the
                // dialog then cannot be dismissed.
                update_close.setVisibility(View.GONE);
            } else {
                update_close.setVisibility(View.VISIBLE);
            }

            TextView update_name = dialogUpdate.findViewById(R.id.name);
            TextView update_desc = dialogUpdate.findViewById(R.id.desc);
            TextView update_btn = dialogUpdate.findViewById(R.id.btn);
            update_name.setText("Version " + commonData.getVersion().getName());
            update_desc.setText(Html.fromHtml(commonData.getVersion().getDesc()));
            update_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An openBrowser value of "1" opens the version URL in an ACTION_VIEW intent.
                    // Any other value opens AppActivity in "update" mode.
                    if (commonData.getVersion().getOpenBrowser().equals("1")) {
                        // 直接跳转
                        Uri uri = Uri.parse(commonData.getVersion().getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // 进入下载详情页进行下载
                        // 构建临时空间
                        StoreData.DataBean appInfo = new StoreData.DataBean();
                        appInfo.setAid("2"); // 标识更新数据
                        appInfo.setName(commonData.getVersion().getName());
                        appInfo.setText(commonData.getVersion().getDesc());
                        appInfo.setIcon(null);
                        appInfo.setDownUrl(commonData.getVersion().getUrl());
                        appInfo.setDownTimes("10000+");
                        appInfo.setPackageName("com.telsalia.bull"); // 标识更新数据
                        appInfo.setDateline("1");

                        // 跳转到 App 详情界面
                        Intent intent = new Intent(MainActivity.this, AppActivity.class);
                        intent.putExtra("mode", "update");
                        intent.putExtra("appJson", JSON.toJSONString(appInfo));
                        startActivity(intent);
                    }
                }
            });

            // 初始化更新提体窗体
            updateDialog = new AlertDialog.Builder(this)
                    .setView(dialogUpdate)
                    .setCancelable(false)
                    .create();
        }

        // 显示更新提示框
        Dialog.dialogShowStyle(MainActivity.this, updateDialog);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 shows the toast and records the time,
        // and a press at 11500 (1500 apart) exits. A press at 12500 instead (2500 apart) shows the
        // toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name) + "APP", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
