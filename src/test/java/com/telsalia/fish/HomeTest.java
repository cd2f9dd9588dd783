/*
 * Covers the home screen's banners and links, its task-row tabs, the update prompt and the game
 * wall after a deep-link start. banner() scrolls the home RecyclerView so the banner row is bound,
 * then taps a banner by its title. The tests then follow the started screens through next() and
 * check their texts and extras.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.tool.WelcomeActivity;
import com.telsalia.fish.base.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Harness {

    /** Taps the home banner with this title. */
    private static void banner(Activity main, String title) {
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(2);
        // Scrolling to position 2 creates the banner row. The banner's title is a TextView inside
        // the tappable item, so the tap goes to its parent.
        waitUntil(() -> withText(main.getWindow().getDecorView(), title) != null);
        ((View) withText(main.getWindow().getDecorView(), title).getParent()).performClick();
    }

    @Test
    public void rulesLinksOpenAndForumAndDayBannersAreReachable() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        banner(main, "论坛推广");
        // Each banner starts a screen, and next consumes that start so the following banner's
        // screen is the next one in the queue.
        assertTrue(text(next(main)).contains("论坛推广"));
        banner(main, "每日任务");
        assertEquals("EverydayTaskActivity", next(main).getClass().getSimpleName());
        banner(main, "卡券中心");
        Activity card = next(main);
        withText(card.getWindow().getDecorView(), "活动说明").performClick();
        // The rules link opens a browser screen whose "browserAddress" extra is the Backend origin
        // plus "/rule/card.html".
        assertEquals(backend.origin() + "/rule/card.html", next(card).getIntent().getStringExtra("browserAddress"));
        main.findViewById(R.id.menuUser).performClick();
        // The user tab has to render its content before the advise link exists, so the test waits
        // for that text first.
        waitUntil(() -> text(main).contains("下载注册并实名\n注册\n微信"));
        main.findViewById(R.id.advise).performClick();
        assertEquals(backend.origin() + "/advise.html", next(main).getIntent().getStringExtra("browserAddress"));
    }

    @Test
    public void homeTabsFilterTheTaskRow() {
        Activity main = startApp();
        RecyclerView home = main.findViewById(R.id.mainRecycle);
        // Position 3 holds the task row with its tabs. The wait needs both a task title and the
        // tab before the tab can be tapped.
        home.scrollToPosition(3);
        waitUntil(() -> withText(home, "给作品点赞评论") != null && withText(home, "极速审核") != null);
        withText(home, "极速审核").performClick();
        // After the tab is tapped, one task drops out of the row while another stays shown.
        waitUntil(() -> withText(home, "给作品点赞评论") == null);
        assertTrue(withText(home, "关注抖音号并截图").isShown());
    }

    @Test
    public void updateNowOpensTheUpdatesPage() {
        // The installed versionCode is set to 390 before startup, so the launch check finds the
        // Backend's version newer and shows a dialog. Its button opens a page mentioning 3.9.1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.telsalia.fish").versionCode = 390;
        Activity main = startApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        assertTrue(text(next(main)).contains("3.9.1"));
    }

    @Test
    public void gameAfterADeepLinkStartOpensTheGameWall() {
        Game.instance = null; // a fresh process: nothing has made the game helper yet
        login("admin", "admin888");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fish://task?taskid=103"));
        // A VIEW intent with the custom-scheme link goes to the welcome screen, which leads to the
        // main screen. That screen then starts the screen the link asked for, which is finished
        // straight away.
        Activity main = next(Robolectric.buildActivity(WelcomeActivity.class, link).setup().get());
        next(main).finish();
        banner(main, "游戏试玩");
        // The game banner is expected to write "offer wall for 1" as the first log under the
        // XWADPage tag.
        assertEquals("offer wall for 1", ShadowLog.getLogsForTag("XWADPage").get(0).msg);
    }
}
