/*
 * Builds the user tab: a header with the app name and version, a login button shown only when
 * signed out, and a ViewPager that starts with just UserFragmentCenter. On every resume the login
 * state is read again. For accounts with group id "1", a UserFragmentAdmin page is appended once
 * and the adminCenter toggle is shown. The toggle and its label follow currentPosition, which the
 * page listener keeps up to date, so a tap always moves to the page the label names.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.AddFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView and used by all later callbacks.
     */
    private Context mContext;

    private View root;
    private LinearLayout overView;
    private TextView overTips, overVersion, loginOrRegister;

    private TextView adminTips;
    private LinearLayout adminCenter;

    private ViewPager mineViewPager;
    private AddFragmentAdapter pagerAdapter;
    /**
     * Starts at 0, the center page, and changes only in onPageSelected.
     */
    private int currentPosition;
    private UserProfileData userProfileData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        root = View.inflate(getActivity(), R.layout.fragment_user, null);
        overView = root.findViewById(R.id.overView);
        overTips = root.findViewById(R.id.overTips);
        overVersion = root.findViewById(R.id.overVersion);
        loginOrRegister = root.findViewById(R.id.loginOrRegister);
        adminTips = root.findViewById(R.id.adminTips);
        adminCenter = root.findViewById(R.id.adminCenter);
        // Hidden until onResume confirms an admin account.
        adminCenter.setVisibility(View.GONE);
        mineViewPager = root.findViewById(R.id.mineViewPager);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        overTips.setText(getResources().getString(R.string.app_name_simple));
        overVersion.setText("Version " + Tools.getAppVersionName(mContext));

        loginOrRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jump.login(mContext);
            }
        });

        List<Fragment> fragmentList = new ArrayList<>();
        // Only the center page exists at first; onResume may append the admin page as page 1.
        fragmentList.add(new UserFragmentCenter());

        pagerAdapter = new AddFragmentAdapter(getChildFragmentManager(), fragmentList);
        mineViewPager.setAdapter(pagerAdapter);

        mineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // 动态变化提示文字
                switch (position) {
                    case 0:
                        adminTips.setText("管理中心");
                        break;
                    case 1:
                        adminTips.setText("个人中心");
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adminCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 0 it moves to page 1 only when the admin page exists (count at least
                // 2); from any other page it returns to page 0.
                if (currentPosition == 0) {
                    if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
                        mineViewPager.setCurrentItem(1);
                    }
                } else {
                    mineViewPager.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // 查询Application中是否存在数据
        userProfileData = Function.getUserProfile(mContext);
        // A uid of "0" counts as signed out, the same as a missing profile.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // 已登录则隐藏登录注册按钮
            overView.setVisibility(View.GONE);

            // 判断是否管理员
            if (userProfileData.getVariables().getGroupid().equals("1")) {
                adminCenter.setVisibility(View.VISIBLE);

                // 将管理员数据放到ViewPager
                if (pagerAdapter != null) {
                    // onResume runs every time the tab returns, so the count check keeps the admin
                    // page from being added twice. On the first resume the count goes from 1 to 2;
                    // on later resumes it only logs.
                    if (pagerAdapter.getCount() >= 2) {
                        Log.d("tag", "UserFragment:UserFragmentAdmin 已经载入！ ");
                    } else {
                        pagerAdapter.addFragment(new UserFragmentAdmin());
                    }
                }
            }

            // 首次任务新手引导
            setTipsAction();
        } else {
            // Signing out hides the toggle, but an admin page that was already added stays in the
            // adapter.
            overView.setVisibility(View.VISIBLE);
            adminCenter.setVisibility(View.GONE);
        }
    }

    /**
     * 用户新手引导
     */
    private void setTipsAction() {
        final LinearLayout tipsBox = root.findViewById(R.id.tipsBox);
        // The guide's seen state lives in the "NewUserTips_Prefs" preferences under the key
        // "biddingTask", with the value "yes" once seen.
        final SharedPreferences sp = mContext.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE);
        String biddingTask = sp.getString("biddingTask", null);
        // 已经显示过新手引导则隐藏
        if (biddingTask != null && biddingTask.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.GONE);
            LinearLayout tipsView1 = root.findViewById(R.id.tipsView1);
            // Tapping the guide hides it and stores "yes"; apply writes in the background, so the
            // next resume already takes the seen branch.
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsBox.setVisibility(View.GONE);

                    // 记录已看过引导
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("biddingTask", "yes");
                    editor.apply();
                }
            });
        }
    }
}
