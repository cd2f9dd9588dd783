/*
 * Shows the membership screen: a pager of membership tiers with a title indicator, the current
 * tier's name and expiry, and the user's avatar. onCreate sets up the views and the indicator,
 * loads the avatar from the stored profile, then calls getVipData. getVipData posts to the server,
 * parses the reply into userVipData and hands it to setAdapter. setAdapter creates the
 * UserVipAdapter on the first reply and only refreshes it afterwards, so the adapter can call
 * getVipData again after a purchase to redraw both the pages and the header labels.
 */
package com.telsalia.fish.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserVipActivity extends AppCompatActivity {

    /**
     * Latest parsed server reply; it is replaced on every successful getVipData and handed to the
     * adapter through setAdapter.
     */
    private UserVipData userVipData;

    private ViewPager userVipPager;
    private UserVipAdapter userVipAdapter;
    private ViewPagerIndicator indicator;
    private View levelBackground;
    private TextView vipName, vipTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // The #00ffffff color has zero alpha, so the toolbar background is fully transparent over
        // the header.
        toolbar.setStyle("black", "#00ffffff");
        toolbar.setTitle("开通会员");

        // 初始化TAB菜单数据
        List<String> menuTitles = Arrays.asList("年费会员", "月费会员", "普通会员");

        vipName = findViewById(R.id.vipName);
        vipTime = findViewById(R.id.vipTime);

        levelBackground = findViewById(R.id.levelBackground);

        userVipPager = findViewById(R.id.userVipPager);

        // 初始化滑动菜单
        indicator = findViewById(R.id.indicator);
        // Titles are indexed like the pager pages: 0 yearly, 1 monthly, 2 normal, the same indexes
        // the background switch below uses.
        indicator.setTitles(menuTitles);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Each page index picks its header background; an index outside 0–2 leaves the
                // previous background in place.
                switch (position) {
                    case 0:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_year);
                        break;
                    case 1:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_month);
                        break;
                    case 2:
                        levelBackground.setBackgroundResource(R.drawable.background_vip_normal);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // 点击头像进入个人资料
        ImageView avatar = findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserVipActivity.this, UserProfileActivity.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so returning from the
                // profile does not come back to it.
                finish();
            }
        });
        // 加载个人信息
        UserProfileData profileData = Function.getUserProfile(this);
        // A member uid of "0" skips the avatar request and leaves the layout's image; otherwise
        // the uid is appended to the avatar URL and the logo shows while it loads.
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            Picasso.with(this).load("https://www.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + profileData.getVariables().getMember_uid()).placeholder(R.drawable.logo).into(avatar);
        }

        // 初始化
        getVipData();
    }

    /**
     * Can be called more than once: the adapter calls it after a successful purchase, and each
     * reply overwrites userVipData and refreshes the pager and the header.
     */
    public void getVipData() {
        String url = "https://www.app.example/plugin.php?id=yz_user:user&ac=info";
        HashMap<String, String> map = null;
        NetUtils.post(url, map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String resp) { }

            @Override
            public void onSuccess(String resp) {
                // A reply that parses to null changes nothing on screen.
                userVipData = JSON.parseObject(resp, UserVipData.class);
                if (userVipData != null) {
                    setAdapter();
                    // 更新VIP等级和到期时间
                    if (userVipData.getIsVip() != null) {
                        switch (userVipData.getIsVip()) {
                            case "1":
                                vipName.setText("月费会员");
                                vipTime.setText("到期时间：" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()));
                                break;
                            case "2":
                                vipName.setText("年费会员");
                                vipTime.setText("到期时间：" + Function.timeFormat("yyyy-MM-dd HH:mm", userVipData.getVipTime()));
                                break;
                            default:
                                vipName.setText("普通会员");
                                vipTime.setText("到期时间：无");
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                // A failed request leaves the current data on screen and only reports the code
                // through NetError.
                NetError.showError(UserVipActivity.this, code);
            }
        });
    }

    /**
     * The first call creates the adapter, attaches it to the pager and binds the indicator
     * starting at page 0; later calls pass the new data to the existing adapter, so the pager and
     * indicator are not rebuilt.
     */
    private void setAdapter() {
        if (userVipAdapter == null) {
            userVipAdapter = new UserVipAdapter(this, userVipData);
            userVipPager.setAdapter(userVipAdapter);
            indicator.setViewPager(userVipPager, 0);
        } else {
            userVipAdapter.updateAdapter(userVipData);
        }
    }

}
