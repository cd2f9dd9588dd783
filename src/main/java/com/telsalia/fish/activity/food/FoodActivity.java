/*
 * Main screen with a bottom menu. Four menu items swap fragments inside one container, and the
 * shop item starts GoodsActivity. onCreate uses common data cached in the application, showing the
 * home fragment and the privacy dialog at once, or fetches it when absent. It also fetches the
 * user profile when none is cached or the cached member uid is "0". Each startFragment method
 * creates its fragment lazily and adds it once, then hides all the others in the same transaction
 * and shows the chosen one.
 */
package com.telsalia.fish.activity.food;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

/**
 * Acts as the click listener for all five menu buttons, sending them through onClick.
 */
public class FoodActivity extends AppCompatActivity implements View.OnClickListener {

    /** 菜单 */
    private RadioButton menuHome, menuShop, menuGift, menuUser, menuCenter;

    /** Fragment */
    private FoodHomeFragment foodHomeFragment;
    /**
     * Each tab fragment stays null until its tab is first chosen; allFragmentHide skips the null
     * ones.
     */
    private FoodUserFragment foodUserFragment;
    private FoodGiftFragment foodGiftFragment;
    private FoodShareFragment foodShareFragment;
    private FragmentManager fragmentManager;

    /**
     * Set only in onCreate from the application. showPrivacyDialog is reached only when it is
     * non-null, which the link click handlers depend on.
     */
    private CommonData commonData;
    private UserProfileData userProfile;
    /**
     * Built once on first need and reused on later calls.
     */
    private AlertDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);

        ShareSDK.register(this);
        Function.setStatusBarColor(this, "FULLSCREEN");

        menuHome = findViewById(R.id.menuHome);
        menuShop = findViewById(R.id.menuShop);
        menuGift = findViewById(R.id.menuGift);
        menuUser = findViewById(R.id.menuUser);
        menuCenter = findViewById(R.id.menuCenter);

        menuHome.setOnClickListener(this);
        menuShop.setOnClickListener(this);
        menuGift.setOnClickListener(this);
        menuUser.setOnClickListener(this);
        menuCenter.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        // With cached data the home tab and privacy prompt appear at once. Otherwise getCommonData
        // shows home after the fetch, and the privacy prompt is not shown from that path.
        commonData = ((MyApplication) getApplication()).getCommonData();
        if (commonData != null) {
            startFragmentHome();
            showPrivacyDialog();
        } else {
            getCommonData();
        }

        userProfile = ((MyApplication) getApplication()).getUserProfile();

        // A member uid of "0" counts as having no usable profile, so it is fetched again.
        // getVariables is assumed non-null here.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            getUserInfo();
        }
    }

    /**
     * Posts with no parameters. A result with a non-"0" uid shows a toast with the group title and
     * is cached in the application. A "0" result stays only in the field.
     */
    private void getUserInfo() {
        NetUtils.post("https://www.backend.example/api/mobile/index.php?module=profile&mod=space&do=profile", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(FoodActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                userProfile = JSON.parseObject(json, UserProfileData.class);
                if (userProfile != null) {
                    if (!userProfile.getVariables().getMember_uid().equals("0")) {
                        // Reads the first space entry, so the response must hold at least one.
                        String groupTitle = userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle();
                        String usergroup = "信誉级别 [ " + groupTitle + " ]";
                        Function.toast(FoodActivity.this, usergroup);

                        MyApplication myApplication = (MyApplication) getApplication();
                        myApplication.setUserProfile(userProfile);
                    }
                }
            }
        });
    }

    /**
     * On success the parsed data is stored in the application and the home tab is shown. On
     * failure only the error is shown, with no retry.
     */
    public void getCommonData() {
        NetUtils.post("https://www.backend.example/plugin.php?id=yz_base:common&ac=home&version=392", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Log.d("tips", "mainActivity getCommonData again! ");
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(FoodActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // This local hides the field, so the field keeps its value from onCreate.
                CommonData commonData = JSON.parseObject(json, CommonData.class);
                if (commonData != null) {
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    startFragmentHome();
                }
            }
        });
    }

    /**
     * Returns at once when the "privacy" preference already equals "yes". Declining saves nothing,
     * so the prompt comes back on a later launch that takes the cached-data path.
     */
    private void showPrivacyDialog() {
        if ("yes".equals(getSharedPreferences("agreed_Prefs", MODE_PRIVATE).getString("privacy", null))) {
            return;
        }
        if (privacyDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_privacy, null);
            final TextView negativeButton = view.findViewById(R.id.negativeButton);
            final TextView positiveButton = view.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    // Declining closes the prompt and shows a notice whose button only closes the
                    // notice itself.
                    Dialog.showConfirmDialog(FoodActivity.this, "如您不同意，将使用基本功能！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                        }
                    });
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    // Saving "yes" is what stops showPrivacyDialog on later calls; apply writes it
                    // in the background.
                    SharedPreferences.Editor editor = getSharedPreferences("agreed_Prefs", MODE_PRIVATE).edit();
                    editor.putString("privacy", "yes");
                    editor.apply();
                }
            });

            TextView text = view.findViewById(R.id.text);
            String txt = "欢迎使用" + getResources().getString(R.string.app_name) + "！" +
                    "为帮助您了解我们收集，使用，存储和共享个人信息的情况以及您享有的相关权利，特向您说明软件的隐私政策" +
                    "<br><br>请您仔细阅读并点击\"同意\"按钮以接受我们的服务，我们可能会收集，申请以下信息和权限：" +
                    "<br>1，我们可能会收集，使用设备信息用于推荐" +
                    "<br>2，我们可能会申请存储权限，用于海报分享" +
                    "<br>3，我们需要软件安装列表信息权限用于广告平台监测用户是否已经安装推广的软件" +
                    "<br>4，我们需要位置信息权限用于平台的安全风控，用于平台的用户真实判定" +
                    "<br>5，您可在APP内\"我的\"页面随时查看《用户协议》《隐私政策》详细内容";
            // fromHtml turns the br tags in the text into line breaks.
            text.setText(Html.fromHtml(txt));

            TextView regRuleUrlA = view.findViewById(R.id.regRuleUrlA);
            TextView regRuleUrlB = view.findViewById(R.id.regRuleUrlB);
            regRuleUrlA.setText(Html.fromHtml("<font color='#666666'>查看完整版</font>《用户协议》"));
            regRuleUrlB.setText(Html.fromHtml("<font color='#666666'>和</font>《隐私政策》"));

            regRuleUrlA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getRuleUrl only gates the tap; the page opened is the fixed article address,
                    // not the value it returns.
                    if (commonData.getRuleUrl() != null) {
	                    String url = "https://articles.example/api/article/id/3";
                        Jump.browser(FoodActivity.this, "用户协议", url, null);
                    }
                }
            });

            regRuleUrlB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commonData.getRuleUrl() != null) {
	                    String url = "https://articles.example/api/article/id/4";
                        Jump.browser(FoodActivity.this, "隐私政策", url, null);
                    }
                }
            });

            // Not cancelable, so one of the two buttons is the only way to close it.
            privacyDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }

        Dialog.dialogShowStyle(this, privacyDialog);
    }

    @Override
    public void onClick(View v) {
        // The shop item opens a separate activity instead of a fragment, so the container keeps
        // whatever tab it showed.
        switch (v.getId()) {
            case R.id.menuHome:
                startFragmentHome();
                break;
            case R.id.menuShop:
                startActivity(new Intent(FoodActivity.this, GoodsActivity.class));
                break;
            case R.id.menuGift:
                startFragmentGift();
                break;
            case R.id.menuUser:
                startFragmentUser();
                break;
            case R.id.menuCenter:
                startFragmentShare();
                break;
        }
    }

    /**
     * Example: the first call creates and adds the home fragment, then hides every created
     * fragment and shows home, all in one transaction. Later calls skip the add because isAdded is
     * true.
     */
    public void startFragmentHome() {
        menuHome.setChecked(true);
        if (foodHomeFragment == null) {
            foodHomeFragment = new FoodHomeFragment();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!foodHomeFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentMainBox, foodHomeFragment);
        }

        // Hiding runs over every created fragment, the target included, but the show after it in
        // the same transaction leaves the target visible.
        allFragmentHide(fragmentTransaction);
        fragmentTransaction.show(foodHomeFragment);
        // Allowing state loss lets this commit run from a network callback that arrives after
        // state is saved, at the cost of the change maybe not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startFragmentShare() {
        menuCenter.setChecked(true);
        if (foodShareFragment == null) {
            foodShareFragment = new FoodShareFragment();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!foodShareFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentMainBox, foodShareFragment);
        }

        allFragmentHide(fragmentTransaction);
        fragmentTransaction.show(foodShareFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startFragmentGift() {
        menuGift.setChecked(true);
        if (foodGiftFragment == null) {
            foodGiftFragment = new FoodGiftFragment();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!foodGiftFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentMainBox, foodGiftFragment);
        }

        allFragmentHide(fragmentTransaction);
        fragmentTransaction.show(foodGiftFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void startFragmentUser() {
        menuUser.setChecked(true);
        if (foodUserFragment == null) {
            foodUserFragment = new FoodUserFragment();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!foodUserFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragmentMainBox, foodUserFragment);
        }

        allFragmentHide(fragmentTransaction);
        fragmentTransaction.show(foodUserFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Only queues hide operations on the given transaction; the caller commits it.
     */
    private void allFragmentHide(FragmentTransaction fragmentTransaction) {
        if (foodHomeFragment != null) {
            fragmentTransaction.hide(foodHomeFragment);
        }

        if (foodShareFragment != null) {
            fragmentTransaction.hide(foodShareFragment);
        }

        if (foodGiftFragment != null) {
            fragmentTransaction.hide(foodGiftFragment);
        }

        if (foodUserFragment != null) {
            fragmentTransaction.hide(foodUserFragment);
        }
    }

}
