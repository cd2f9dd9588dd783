package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.account.BankLogActivity;
import com.telsalia.fish.activity.food.FoodActivity;
import com.telsalia.fish.activity.taskdisplay.TaskForumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiscTest extends Harness {

    @Test
    public void homeBannerOpensClockAndStore() {
        Activity main = startApp();
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(2);
        waitUntil(() -> withText(main.getWindow().getDecorView(), "每日打卡") != null);
        ((View) withText(main.getWindow().getDecorView(), "每日打卡").getParent()).performClick();
        assertTrue(text(next(main)).contains("暂无打卡活动"));
        ((View) withText(main.getWindow().getDecorView(), "应用商店").getParent()).performClick();
        assertTrue(text(next(main)).contains("暂无可下载的应用"));
    }

    @Test
    public void bankLogListsMyDepositsAndTakesOneOut() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        Activity bank = Robolectric.buildActivity(BankLogActivity.class).setup().get();
        ListView list = bank.findViewById(R.id.logList);
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(text(bank), text(bank).contains("本金：100.00元  收益：3.20元\n理财中"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Activity again = Robolectric.buildActivity(BankLogActivity.class).setup().get();
        waitUntil(() -> ((ListView) again.findViewById(R.id.logList)).getChildCount() == 2);
        assertFalse(text(again), text(again).contains("理财中"));
    }

    @Test
    public void forumPromotionShowsBlocksAndTasks() {
        Activity forum = Robolectric.buildActivity(TaskForumActivity.class).setup().get();
        waitUntil(() -> text(forum).contains("关注抖音号并截图"));
        String text = text(forum);
        assertTrue(text, text.contains("任务交流") && text.contains("新手求助"));
        assertEquals(2, ((HeaderViewListAdapter) ((ListView) forum.findViewById(R.id.taskList)).getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void forumUnreachableShowsTheErrorToast() {
        backend.stop();
        Robolectric.buildActivity(TaskForumActivity.class).setup();
        waitUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void foodUserTabOffersWeChatLoginAndShopAsksForIt() {
        Activity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
        food.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> text(food).contains("微信登录"));
        food.findViewById(R.id.menuShop).performClick();
        next(food);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
