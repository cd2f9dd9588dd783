/*
 * Robolectric tests of the admin flows, driven through the app's own screens against the harness's
 * backend. They cover back-office login, passing and rejecting audited tasks, lookup and takedown,
 * referral reward audit, dispute rulings and chat quick replies. Tests click real views, wait for
 * text, toasts or finishing, and often rebuild a list activity to check that a change stuck. The
 * helpers chain: adminSite logs in as the admin, adminCenter opens its user tab, and adminToken
 * logs in on the screen AuditTaskActivity opens when no token is held.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.admin.AdminReportActivity;
import com.telsalia.fish.activity.admin.AuditTaskActivity;
import com.telsalia.fish.activity.admin.CreditAuditActivity;
import com.telsalia.fish.activity.admin.TaskCloseActivity;
import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.taskreport.ReportViewActivity;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;
import com.telsalia.fish.base.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminTest extends Harness {

    private static Activity adminSite() {
        return loggedIn("admin", "admin888");
    }

    /** The app on the admin center of the user tab. */
    private static Activity adminCenter() {
        // btnAudit appearing is taken as the sign that the admin center has rendered.
        Activity main = adminSite();
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.btnAudit) != null);
        return main;
    }

    /**
     * Only fills both fields and presses login; callers wait for the outcome themselves.
     */
    private static void send(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** The audit list without a back-office token sends to its login; logs in there. */
    private static void adminToken() {
        // Building the audit list with no token makes it start its login screen, which next
        // returns.
        Activity login = next(Robolectric.buildActivity(AuditTaskActivity.class).setup().get());
        send(login, "admin", "admin888");
        waitUntil(login::isFinishing);
    }

    /**
     * Waits until every adapter item has a child view and the data rows equal count. One row plus
     * a footer gives an adapter count of 2, and 2 - 1 footer - 0 headers = 1.
     */
    private static ListView rows(Activity a, int id, int count) {
        ListView list = a.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
                && list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == count);
        return list;
    }

    @Test
    public void adminCenterAsksForBackOfficeLoginAndRefusesMember() {
        Activity main = adminCenter();
        // The back-office token starts empty, so the login below is what sets it.
        assertNull(NetUtils.getAdminToken());
        main.findViewById(R.id.btnAudit).performClick();
        Activity login = next(main);
        // A member account is refused with a toast and the login stays open. A retry with username
        // "1" and the admin password finishes it and stores a token.
        send(login, "xiaoyu", "xiaoyu123");
        waitUntil(() -> "该账号不是管理员".equals(ShadowToast.getTextOfLatestToast()));
        send(login, "1", "admin888");
        waitUntil(login::isFinishing);
        assertNotNull(NetUtils.getAdminToken());
        main.findViewById(R.id.btnAudit).performClick();
        Activity audit = next(main);
        waitUntil(() -> text(audit).contains("关注小红书账号"));
    }

    @Test
    public void passingAPendingTaskPutsItInTheHall() {
        adminToken();
        Activity list = Robolectric.buildActivity(AuditTaskActivity.class).setup().get();
        // Exactly one pending task is expected, and its row is opened.
        rows(list, R.id.auditList, 1).performItemClick(null, 0, 0);
        Activity view = next(list);
        waitUntil(() -> text(view).contains("关注小红书账号"));
        view.findViewById(R.id.auditYes).performClick();
        // The pass dialog prefills the name field with "小红书". The test renames it so the hall
        // check below can see which name was sent.
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.auditTaskId);
        assertEquals("小红书", name.getText().toString());
        name.setText("小红书企业号");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.auditReason)).setText("关注");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(view::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        // Once passed, the pending list is empty.
        rows(Robolectric.buildActivity(AuditTaskActivity.class).setup().get(), R.id.auditList, 0);
        Activity main = startApp();
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(3);
        waitUntil(() -> text(main).contains("关注小红书账号") && text(main).contains("小红书企业号"));
        assertFalse(text(main).contains("粉丝关注"));
    }

    @Test
    public void rejectingWithASavedTemplateSendsItsReason() {
        adminSite();
        adminToken();
        Activity list = Robolectric.buildActivity(AuditTaskActivity.class).setup().get();
        rows(list, R.id.auditList, 1).performItemClick(null, 0, 0);
        Activity view = next(list);
        view.findViewById(R.id.auditNo).performClick();
        Activity words = next(view);
        ListView templates = rows(words, R.id.fastList, 2);
        // Deletes the second of two templates, then waits for the list to drop to one.
        templates.getChildAt(1).findViewById(R.id.close).performClick();
        rows(words, R.id.fastList, 1);
        ((EditText) words.findViewById(R.id.auditReason)).setText("截图要求不明确");
        // Saves the typed reason as a template, bringing the list back to two.
        words.findViewById(R.id.setWord).performClick();
        ListView saved = rows(words, R.id.fastList, 2);
        ((EditText) words.findViewById(R.id.auditReason)).setText("");
        // The reason box is emptied first, so the "reason" sent back can only come from the picked
        // template.
        saved.performItemClick(null, 1, 0);
        words.findViewById(R.id.positive).performClick();
        Intent back = shadowOf(words).getResultIntent();
        assertEquals("截图要求不明确", back.getStringExtra("reason"));
        // Robolectric does not hand results back by itself, so the quick-words result is passed to
        // the audit view by hand.
        shadowOf(view).receiveResult(words.getIntent(), Activity.RESULT_OK, back);
        waitUntil(view::isFinishing);
        rows(Robolectric.buildActivity(AuditTaskActivity.class).setup().get(), R.id.auditList, 0);
    }

    @Test
    public void quickLookupFindsATaskAndTakesItDown() {
        Activity main = adminCenter();
        adminToken();
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.taskID)).setText("101");
        search.findViewById(R.id.btnTask).performClick();
        Activity close = next(search);
        ListView list = rows(close, R.id.auditList, 1);
        list.getChildAt(0).findViewById(R.id.taskPause).performClick();
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.reasonList);
        waitUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        reasons.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The row is gone when only the footer is left.
        waitUntil(() -> list.getCount() == list.getFooterViewsCount());
        // Reopening by id shows the task marked 已下架.
        Activity again = Robolectric.buildActivity(TaskCloseActivity.class, new Intent().putExtra("taskID", "101")).setup().get();
        waitUntil(() -> text(again).contains("已下架"));
    }

    @Test
    public void aLookedUpTaskStillOpensAfterAFailedSearch() {
        adminCenter();
        adminToken();
        Activity close = Robolectric.buildActivity(TaskCloseActivity.class, new Intent().putExtra("taskID", "101")).setup().get();
        ListView list = rows(close, R.id.auditList, 1);
        // With the backend stopped the new search fails. The rows already loaded must still open
        // the task with tid 101.
        backend.stop();
        close.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("101", shadowOf(close).getNextStartedActivity().getStringExtra("tid"));
    }

    @Test
    public void quickLookupShowsTheReportOfAnIdOrTheChatUsersReports() {
        Activity main = adminCenter();
        adminToken();
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.logsID)).setText("1");
        search.findViewById(R.id.btnReport).performClick();
        Activity byId = next(search);
        waitUntil(() -> text(byId).contains("[1] 淘宝 - 收藏店铺加购"));
        // A chat in task mode with user 2 reaches the quick-words screen; its report button lists
        // that user's reports.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("mode", "task").putExtra("uid", "2")).setup().get();
        chat.findViewById(R.id.adminFast).performClick();
        Activity words = next(chat);
        words.findViewById(R.id.btnReport).performClick();
        Activity byUser = next(words);
        waitUntil(() -> text(byUser).contains("[1] 淘宝 - 收藏店铺加购"));
    }

    @Test
    public void passingAReferralRewardClearsIt() {
        Activity main = adminCenter();
        main.findViewById(R.id.btnCredit).performClick();
        Activity credits = next(main);
        ListView list = rows(credits, R.id.auditList, 1);
        // The reward row names task 104 with its title in parentheses.
        assertTrue(text(credits).contains("104(收藏店铺加购)"));
        list.getChildAt(0).findViewById(R.id.btnAuditPass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> "奖励已发放".equals(ShadowToast.getTextOfLatestToast()));
        rows(Robolectric.buildActivity(CreditAuditActivity.class).setup().get(), R.id.auditList, 0);
    }

    @Test
    public void rulingADisputeShowsInTheReportersList() {
        // A member first asks for customer service on report 1; the admin then takes the dispute
        // from the admin center.
        loggedIn("xiaoyu", "xiaoyu123");
        Activity ask = Robolectric.buildActivity(ReportViewActivity.class, new Intent().putExtra("status", "1").putExtra("reportID", "1")).setup().get();
        ask.findViewById(R.id.reportCustomer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> text(ask).contains("等待客服介入"));
        Activity main = adminCenter();
        adminToken();
        main.findViewById(R.id.btnReport).performClick();
        Activity disputes = next(main);
        waitUntil(() -> text(disputes).contains("[1] 淘宝 - 收藏店铺加购"));
        ((ListView) disputes.findViewById(R.id.adminReportList)).performItemClick(null, 0, 0);
        Activity view = next(disputes);
        waitUntil(() -> text(view).contains("申请客服介入"));
        view.findViewById(R.id.reportCustomer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // actionBox shows once the admin has stepped in, and userWin rules for the reporter.
        waitUntil(() -> view.findViewById(R.id.actionBox).isShown());
        view.findViewById(R.id.userWin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(view::isFinishing);
        rows(Robolectric.buildActivity(AdminReportActivity.class).setup().get(), R.id.adminReportList, 0);
        // Logging back in as the member, their report list shows 举报成功.
        loggedIn("xiaoyu", "xiaoyu123");
        Activity reports = Robolectric.buildActivity(TaskReportActivity.class).setup().get();
        waitUntil(() -> text(reports).contains("举报成功"));
    }

    @Test
    public void chatQuickReplyFillsTheMessageBox() {
        adminSite();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "10002")).setup().get();
        chat.findViewById(R.id.adminFast).performClick();
        Activity words = next(chat);
        rows(words, R.id.fastList, 1).performItemClick(null, 0, 0);
        // The first template, delivered back by hand, lands in the chat input.
        shadowOf(chat).receiveResult(words.getIntent(), Activity.RESULT_OK, shadowOf(words).getResultIntent());
        assertEquals("您好，请问有什么可以帮您？", ((EditText) chat.findViewById(R.id.imEdit)).getText().toString());
    }

    @Test
    public void aNumberLastInTheChatFillsTheQuickLookup() {
        adminSite();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "10002")).setup().get();
        EditText edit = chat.findViewById(R.id.imEdit);
        // A number sent as the last message is prefilled into the quick lookup's userID field.
        edit.setText("101");
        chat.findViewById(R.id.sendBtn).performClick();
        waitUntil(() -> edit.getText().length() == 0);
        chat.findViewById(R.id.adminFast).performClick();
        assertEquals("101", ((EditText) next(chat).findViewById(R.id.userID)).getText().toString());
    }
}
