/*
 * Robolectric tests of the member-facing task screens: the hall with its type filter and reward
 * ordering, search with history, everyday tasks, and browse ads (viewing, saving, deletion and
 * posting). Each test drives real views, waits for data from the backend to reach the lists, then
 * checks text, toasts or results. Lists with headers or footers are counted through their wrapped
 * adapter, and tabbed screens find their list by the fragment's arguments.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.activity.browse.BrowseFragmentPic;
import com.telsalia.fish.activity.browse.BrowseListActivity;
import com.telsalia.fish.activity.browse.BrowsePostActivity;
import com.telsalia.fish.activity.everyday.EverydayTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HallTest extends Harness {

    private static int rows(ListView list) {
        // Counts only data rows by reading the wrapped adapter, and returns -1 before any adapter
        // is set so that waits can poll safely. The cast relies on the list having a header or
        // footer, which makes ListView wrap its adapter.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The list of the everyday tab with this title. */
    private static ListView everyday(Activity a, String title) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "title" argument; an unknown title fails the test.
            if (title.equals(f.getArguments().getString("title"))) return f.getView().findViewById(R.id.everydayTask);
        }
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void hallFromMenuListsOpenTasksAndFiltersByType() {
        Activity main = startApp();
        main.findViewById(R.id.menuTask).performClick();
        Activity hall = next(main);
        View root = hall.getWindow().getDecorView();
        ListView list = hall.findViewById(R.id.taskList);
        // The unfiltered hall lists 3 tasks and does not show 收藏店铺加购. The game filter in the
        // goMore popup cuts it to 1.
        waitUntil(() -> rows(list) == 3);
        assertFalse(visibleText(root).contains("收藏店铺加购"));
        hall.findViewById(R.id.goMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.game).performClick();
        waitUntil(() -> rows(list) == 1);
        assertTrue(visibleText(root).contains("游戏体验") && visibleText(root).contains("给作品点赞评论"));
    }

    @Test
    public void hallShowsThePacketIconOfATaskWithAPacket() {
        Activity main = startApp();
        main.findViewById(R.id.menuTask).performClick();
        Activity hall = next(main);
        ListView list = hall.findViewById(R.id.taskList);
        waitUntil(() -> withText(list, "下载注册并实名") != null);
        // Two parents up from the title text is the row view, where the packet icon must be
        // visible. Tapping it opens a screen given pid "4".
        View packet = ((View) withText(list, "下载注册并实名").getParent().getParent()).findViewById(R.id.taskPacket);
        assertTrue(packet.isShown());
        packet.performClick();
        assertEquals("4", next(hall).getIntent().getStringExtra("pid"));
    }

    @Test
    public void highRewardTabListsTheDearestTaskFirst() {
        Activity main = startApp();
        main.findViewById(R.id.menuTask).performClick();
        Activity hall = next(main);
        ((ViewPager) hall.findViewById(R.id.taskListPager)).setCurrentItem(2);
        // Idling the main looper lets the pager attach the third page's fragment, which is found
        // by its "order" argument "reward".
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment f : ((FragmentActivity) hall).getSupportFragmentManager().getFragments()) {
            if ("reward".equals(f.getArguments().getString("order"))) list = f.getView().findViewById(R.id.taskList);
        }
        ListView reward = list;
        // childCount > 1 ensures rows are laid out, so the first child is the top of the reward
        // ordering.
        waitUntil(() -> rows(reward) == 3 && reward.getChildCount() > 1);
        assertTrue(visibleText(reward.getChildAt(0)).contains("下载注册并实名"));
    }

    @Test
    public void searchByProjectNameFindsItsTaskAndKeepsIt() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.searchTask).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.searchText)).setText("快手");
        // Searching "快手" must find the 快手 task and leave out 关注抖音号并截图. Reopening search shows it
        // as history1.
        search.findViewById(R.id.searchBtn).performClick();
        View root = search.getWindow().getDecorView();
        waitUntil(() -> visibleText(root).contains("给作品点赞评论"));
        assertFalse(visibleText(root).contains("关注抖音号并截图"));
        main.findViewById(R.id.searchTask).performClick();
        assertEquals("快手", ((TextView) next(main).findViewById(R.id.history1)).getText().toString());
    }

    @Test
    public void everydayTaskAppliedThenDrawnIsDone() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity day = Robolectric.buildActivity(EverydayTaskActivity.class).setup().get();
        waitUntil(() -> everyday(day, "新任务").getChildCount() == 2);
        View swipe = (View) everyday(day, "新任务").getParent();
        // A drag from y 400 to 100 on the swipe container asks for more rows. "没有更多了" appears
        // while the count stays at 2.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        waitUntil(() -> visibleText(swipe).contains("没有更多了"));
        assertEquals(2, rows(everyday(day, "新任务")));
        // Applying moves the task to 进行中 at 100 %. Drawing the reward moves it to 已完成 with a 0.10
        // toast.
        everyday(day, "新任务").getChildAt(0).findViewById(R.id.taskButton).performClick();
        waitUntil(() -> visibleText(everyday(day, "进行中")).contains("每日签到"));
        assertTrue(visibleText(everyday(day, "进行中")).contains("100 %"));
        everyday(day, "进行中").getChildAt(0).findViewById(R.id.taskButton).performClick();
        waitUntil(() -> visibleText(everyday(day, "已完成")).contains("每日签到"));
        assertEquals("恭喜完成任务，获得奖励 0.10 元", ShadowToast.getTextOfLatestToast());
    }

    /** xiaoyu's browse-ad list, from the home banner 浏览任务. */
    private static Activity browseList() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(2);
        waitUntil(() -> withText(main.getWindow().getDecorView(), "浏览任务") != null);
        ((View) withText(main.getWindow().getDecorView(), "浏览任务").getParent()).performClick();
        return next(main);
    }

    @Test
    public void viewingAPictureAdPaysOnceCountsItAndSavesThePicture() {
        Activity list = browseList();
        ListView ads = list.findViewById(R.id.browseList);
        waitUntil(() -> visibleText(ads).contains("鱼塘官方公众号"));
        // The second ad shows 100 left and the type 图片. After one view it shows 99 left and 已浏览.
        assertTrue(visibleText(ads.getChildAt(1)).contains("剩余:100条\n图片"));
        ads.performItemClick(ads.getChildAt(1), 1, 0);
        Activity view = next(list);
        waitUntil(() -> visibleText(view.getWindow().getDecorView()).contains("浏览成功，奖励0.05元"));
        // Mounted storage and the write permission let savePic succeed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view.findViewById(R.id.savePic).performClick();
        waitUntil(() -> "成功保存:\n打开微信扫一扫，从相册选取二维码".equals(ShadowToast.getTextOfLatestToast()));
        ListView again = Robolectric.buildActivity(BrowseListActivity.class).setup().get().findViewById(R.id.browseList);
        waitUntil(() -> visibleText(again).contains("鱼塘官方公众号"));
        assertTrue(visibleText(again.getChildAt(1)).contains("剩余:99条\n已浏览"));
    }

    @Test
    public void thePictureAdGridListsTheRunningAds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its grid can be found right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BrowseFragmentPic()).commitNow();
        GridView grid = host.findViewById(R.id.browseGridPic);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    @Test
    public void anAdWhoseTaskIsNoLongerShownIsDeleted() {
        Activity list = browseList();
        ListView ads = list.findViewById(R.id.browseList);
        waitUntil(() -> visibleText(ads).contains("小红书关注，赏金到账快"));
        ads.performItemClick(ads.getChildAt(2), 2, 0);
        Activity task = next(list);
        // The task screen returns status "0" for a task no longer shown. Handing that result to
        // the list removes the ad with a toast.
        waitUntil(() -> shadowOf(task).getResultIntent() != null && "0".equals(shadowOf(task).getResultIntent().getStringExtra("status")));
        shadowOf(list).receiveResult(task.getIntent(), Activity.RESULT_OK, shadowOf(task).getResultIntent());
        waitUntil(() -> !visibleText(ads).contains("小红书关注，赏金到账快"));
        assertTrue(ShadowToast.showedToast("该广告的任务已下架，广告已删除"));
    }

    @Test
    public void postingAnAdChargesCoinsAndListsIt() {
        loggedIn("xiaoyu", "xiaoyu123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowsePostActivity.class)
                .putExtra("mode", "task").putExtra("tid", "101").putExtra("title", "关注抖音号并截图");
        Activity post = Robolectric.buildActivity(BrowsePostActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.price)).setText("0.03");
        post.findViewById(R.id.btnPost).performClick();
        ListView ads = next(post).findViewById(R.id.browseList);
        waitUntil(() -> visibleText(ads).contains("关注抖音号并截图"));
        assertTrue(visibleText(ads.getChildAt(0)).contains("￥0.03元\n剩余:500条"));
        Activity second = Robolectric.buildActivity(BrowsePostActivity.class, intent).setup().get();
        second.findViewById(R.id.btnPost).performClick();
        waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
    }
}
