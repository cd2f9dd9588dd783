/*
 * Drives the dabai account from the home banner's 极速审核 entry into a task and tries to take it,
 * then checks that low credit is refused and leads to the simple-task tab. Each screen is reached
 * with next(...) from the one before it. The refused result is handed back by hand with
 * receiveResult, so the steps must run in this order.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleListTest extends Harness {

    @Test
    public void lackingCreditInTheFastListOpensTheSimpleTabWithTasksICanDo() {
        Activity main = loggedIn("dabai", "dabai123");
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(2);
        waitUntil(() -> main.findViewById(R.id.bannerGrid) != null && withText(main.findViewById(R.id.bannerGrid), "极速审核") != null);
        ((View) withText(main.findViewById(R.id.bannerGrid), "极速审核").getParent()).performClick();
        Activity fast = next(main);
        ListView list = fast.findViewById(R.id.taskList);
        waitUntil(() -> withText(list, "下载注册并实名") != null);
        // The row is located by its title rather than a fixed index, so a reordered list still
        // picks the same task.
        list.performItemClick(null, list.getPositionForView(withText(list, "下载注册并实名")), 0);
        Activity view = next(fast);
        waitUntil(() -> text(view).contains("剩余：5个"));
        view.findViewById(R.id.btnJoin).performClick();
        waitUntil(view::isFinishing);
        // The refused join finishes the task view with a result; delivering that result to the
        // fast list is what makes it show the credit dialog checked next.
        shadowOf(fast).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        // The dialog text names the current credit of 20 and the threshold of 50 needed for other
        // tasks.
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前信誉20只能做简单任务。\n\n信誉达到50后"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Activity simple = next(fast);
        // Index 3 is the fourth pager page, the one the dialog's confirm button opens on.
        assertEquals(3, ((ViewPager) simple.findViewById(R.id.taskListPager)).getCurrentItem());
        View tab = null;
        // Tabs are told apart by their "order" argument; only the fragment tagged "simple" is
        // kept.
        for (Fragment f : ((FragmentActivity) simple).getSupportFragmentManager().getFragments()) {
            if ("simple".equals(f.getArguments().getString("order"))) tab = f.getView();
        }
        // A final copy is needed because the lambda below cannot capture tab, which the loop
        // reassigns.
        View shown = tab;
        waitUntil(() -> visibleText(shown).contains("给作品点赞评论") && visibleText(shown).contains("关注抖音号并截图"));
        // The task that was refused must not be listed among the simple tasks.
        assertFalse(visibleText(shown).contains("下载注册并实名"));
    }
}
