/*
 * Shows a pager of browse-ad lists, with one text-list fragment whose filter depends on the "mode"
 * extra. onCreate builds the toolbar, picks the fragment, binds it to the pager through
 * ChangeFragmentAdapter and wires the post and edit buttons, which it then hides along with the
 * indicator. onClick either reopens this activity with mode "mine" or passes posting to the
 * fragment it kept.
 */
package com.telsalia.fish.activity.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class BrowseListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Pages handed to the pager adapter; each branch of onCreate adds exactly one fragment.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * The text-list fragment built in onCreate, kept so the post button can call it.
     */
    private BrowseFragmentTxt browse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_list);

        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        ViewPager browsePager = findViewById(R.id.browsePager);
        final ViewPagerIndicator indicator = findViewById(R.id.indicator);

        // With no mode extra the fragment gets "all" and the indicator is shown; any other value,
        // such as "mine" from onClick, is passed to the fragment as its filter and the edit button
        // is hidden.
        String mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            toolbar.setTitle("任务曝光");
            indicator.setVisibility(View.VISIBLE);
            browse = BrowseFragmentTxt.newInstance("all");
            new BrowseFragmentVideo();

            mFragments.add(browse);
        } else {
            ImageView editBtn = findViewById(R.id.browseEdit);
            editBtn.setVisibility(View.GONE);

            toolbar.setTitle("管理浏览广告");
            indicator.setVisibility(View.GONE);
            BrowseFragmentTxt browseAll = browse = BrowseFragmentTxt.newInstance(mode);
            mFragments.add(browseAll);
        }
        // init adapter
        ChangeFragmentAdapter adapter = new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments);
        browsePager.setAdapter(adapter);

        // The indicator gets two titles and starts on page 0, while the adapter holds only the one
        // fragment added above.
        List<String> titles = Arrays.asList("图文浏览", "视频浏览");

        indicator.setTitles(titles);
        indicator.setViewPager(browsePager, 0);

        ImageView browsePost = findViewById(R.id.browsePost);
        ImageView browseEdit = findViewById(R.id.browseEdit);

        // Listeners are set before the buttons are hidden below; a GONE view gets no clicks, so
        // onClick runs only while a button is visible.
        browsePost.setOnClickListener(this);
        browseEdit.setOnClickListener(this);

        // Hide post and edit buttons and the indicator
        browsePost.setVisibility(View.GONE);
        browseEdit.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browseEdit:
                // Starts a new instance of this activity, which takes the non-null mode branch in
                // onCreate.
                Intent intent = new Intent(this, BrowseListActivity.class);
                intent.putExtra("mode", "mine");
                startActivity(intent);
                break;

            case R.id.browsePost:
                // Posting is handed to the kept fragment rather than handled here.
                if (browse != null) {
                    browse.postBrowseAction();
                }
                break;
        }
    }
}
