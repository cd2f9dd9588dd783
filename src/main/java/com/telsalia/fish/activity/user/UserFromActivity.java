/*
 * Friends screen with two tabs, each a UserFromFragment created with "1" or "2" and paged by a
 * ViewPager under a titled indicator. The indicator's page listener keeps pagerPosition in step
 * with the visible tab. Both the keyboard search action and the search button pass the typed UID
 * to the fragment at that position through getSearchData. Empty input only shows a toast and sends
 * nothing.
 */
package com.telsalia.fish.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.R;
import com.telsalia.fish.adapter.ChangeFragmentAdapter;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserFromActivity extends AppCompatActivity {

    private EditText searchText;
    /**
     * Index into mFragments; it starts at 0 to match setViewPager(mViewPager, 0).
     */
    private int pagerPosition = 0;
    /**
     * Order matters: index 0 pairs with the first title and index 1 with the second, and
     * pagerPosition indexes this list directly.
     */
    private final List<Fragment> mFragments = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_from);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的好友");

        UserFromFragment fromFragment1 = UserFromFragment.newInstance("1");
        UserFromFragment fromFragment2 = UserFromFragment.newInstance("2");
        mFragments.add(fromFragment1);
        mFragments.add(fromFragment2);

        ViewPager mViewPager = findViewById(R.id.contactsPager);
        mViewPager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));

        List<String> titles = Arrays.asList("一级好友", "二级好友");
        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.indicator);
        viewPagerIndicator.setTitles(titles);
        viewPagerIndicator.setViewPager(mViewPager, 0);
        // Only onPageSelected matters here; it records which fragment a search should go to.
        viewPagerIndicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search IME action is handled and consumed (even for empty input); other
                // actions return false so the default handling goes on.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchText.getText().toString().isEmpty()) {
                        Toast.makeText(UserFromActivity.this, "搜索UID不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        Function.toast(UserFromActivity.this, "搜索中...");
                        // The cast holds because only UserFromFragment instances are ever added to
                        // mFragments.
                        UserFromFragment f = (UserFromFragment) mFragments.get(pagerPosition);
                        f.getSearchData(searchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // The button repeats the editor-action logic so that a search works without the keyboard
        // action.
        TextView searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchText.getText().toString().isEmpty()) {
                    Toast.makeText(UserFromActivity.this, "搜索UID不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Function.toast(UserFromActivity.this, "搜索中...");
                    UserFromFragment f = (UserFromFragment) mFragments.get(pagerPosition);
                    f.getSearchData(searchText.getText().toString());
                }
            }
        });
    }


}
