/*
 * Checks what the joined-task list offers once a task has passed, and how the admin reaches a
 * task's passed logs. passedTab() logs in as the ordinary user, opens task management and switches
 * to the passed tab. It returns once the rate button is shown. The tests then rate the task or
 * claim its packet, checking dialogs, started screens and toasts. The admin test logs in again
 * inside the audit screen and walks from search by task id down to a single log.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telsalia.fish.activity.admin.AuditTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinedTaskTest extends Harness {

    /** xiaoyu's 任务管理 on its 已通过 tab, once the passed task shows. */
    private static Activity passedTab() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.myTask) != null);
        main.findViewById(R.id.myTask).performClick();
        Activity mine = next(main);
        // The tab is matched by its text inside the indicator only, so a row with the same text
        // elsewhere is not tapped.
        withText(mine.findViewById(R.id.indicator), "已通过").performClick();
        View root = mine.getWindow().getDecorView();
        // The rate button's text includes a space, and withText matches it exactly.
        waitUntil(() -> withText(root, "评 价") != null);
        return mine;
    }

    @Test
    public void ratingAPassedTaskSaysSo() {
        withText(passedTab().getWindow().getDecorView(), "评 价").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown. The test picks a moderate rating and enters a
        // comment before confirming.
        d.findViewById(R.id.moderateComment).performClick();
        ((EditText) d.findViewById(R.id.commentContent)).setText("步骤清楚，审核很快");
        d.findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful rating dismisses the dialog as well as showing the toast.
        assertFalse(d.isShowing());
    }

    @Test
    public void claimingAPassedTasksPacketOpensItsLogOnce() {
        Activity mine = passedTab();
        View root = mine.getWindow().getDecorView();
        withText(root, "领取红包").performClick();
        // The first claim opens the packet's log screen with pid "2" and pays 1.00 yuan.
        assertEquals("2", next(mine).getIntent().getStringExtra("pid"));
        assertEquals("恭喜，领到 1.00 元", ShadowToast.getTextOfLatestToast());
        withText(root, "领取红包").performClick();
        // A second claim still opens the log screen, which next consumes, but the toast says the
        // packet was already claimed.
        next(mine);
        assertEquals("您已领取过该红包", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminFinishListOpensAPassedLogReadOnly() {
        Activity main = loggedIn("admin", "admin888");
        // The audit screen starts a login screen at once, even though the admin is already logged
        // in. The admin credentials are entered there again.
        Activity login = next(Robolectric.buildActivity(AuditTaskActivity.class).setup().get());
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("admin888");
        login.findViewById(R.id.btnLogin).performClick();
        // The admin login must finish before the user tab shows the admin search button.
        waitUntil(login::isFinishing);
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.btnSearch) != null);
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.taskID)).setText("104");
        search.findViewById(R.id.btnTask).performClick();
        Activity close = next(search);
        waitUntil(() -> withText(close.getWindow().getDecorView(), "完成列表") != null);
        withText(close.getWindow().getDecorView(), "完成列表").performClick();
        Activity finish = next(close);
        ListView logs = finish.findViewById(R.id.logsList);
        waitUntil(() -> visibleText(logs).contains("提交用户: UID2"));
        // The finish list shows the log submitted by UID2 and none from UID1.
        assertFalse(visibleText(logs).contains("UID1"));
        // Opening the first log starts a view of it that shows the submitter's account text.
        logs.performItemClick(null, 0, 0);
        Activity view = next(finish);
        waitUntil(() -> text(view).contains("tb_xiaoyu"));
    }
}
