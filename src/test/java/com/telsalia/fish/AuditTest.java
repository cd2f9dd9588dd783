/*
 * Covers both sides of a task submission: the worker hands in proof or gives up, and the owner
 * audits pass or fail, reports failed logs, asks for customer service, cancels a refresh and
 * exports logs. Each test enters through open. It logs in with a password made by appending 123 to
 * the username, starts the screen with extras given as key-value pairs, and waits for an expected
 * text. Image pickers and report screens are not run; their started intents are answered directly
 * with receiveResult. A state change is confirmed by building the screen again and waiting for the
 * changed text.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.taskaudit.TaskAuditActivity;
import com.telsalia.fish.activity.taskaudit.TaskLogsActivity;
import com.telsalia.fish.activity.taskdisplay.TaskSubmitActivity;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.taskpost.TaskExportActivity;
import com.telsalia.fish.activity.taskpost.TaskRefreshActivity;
import com.telsalia.fish.activity.taskreport.ReportViewActivity;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuditTest extends Harness {

    /** Logs in, starts the screen with its caller's extras and waits until it shows the text. */
    private static Activity open(String user, Class<? extends Activity> c, String shows, String... extras) {
        loggedIn(user, user + "123");
        Intent i = new Intent();
        // Extras alternate key and value. An odd number of arguments would read past the end of
        // the array on the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        waitUntil(() -> text(a).contains(shows));
        return a;
    }

    /**
     * Presses the positive button of the most recent dialog, which is the confirmation that the
     * previous click opened.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    /** The list of the pager's fragments that shows the text. */
    private static ListView list(FragmentActivity a, int id, String shows) {
        // Several pager fragments may each hold a view with this ID, so the list is picked by the
        // text it shows. Fragments without a view are skipped.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            ListView l = f.getView() == null ? null : f.getView().findViewById(id);
            if (l != null && visibleText(l).contains(shows)) return l;
        }
        throw new AssertionError("no list shows " + shows);
    }

    private static View step(Activity submit, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so only
        // steps that are laid out can be reached.
        return ((RecyclerView) submit.findViewById(R.id.taskRecycle)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void handingInProofWaitsForTheAudit() {
        // As xiaoyu, log 1 shows the steps of a taken task. Step 1 has the proof upload button and
        // step 2 the account field.
        Activity submit = open("xiaoyu", TaskSubmitActivity.class, "填写淘宝账号", "logID", "1");
        step(submit, 1).findViewById(R.id.btnCollect).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        // The picker's intent is answered with an image URL and the imageOss path that the
        // submission sends.
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageUrl", "file:///none.png").putExtra("imageOss", "static/proof1.png"));
        ((EditText) step(submit, 2).findViewById(R.id.collectInfo)).setText("tb_xiaoyu");
        submit.findViewById(R.id.btnSubmit).performClick();
        waitUntil(submit::isFinishing);
        // Rebuilding with the same intent reloads log 1, which now reads as submitted and waiting
        // for audit.
        Activity again = Robolectric.buildActivity(TaskSubmitActivity.class, submit.getIntent()).setup().get();
        waitUntil(() -> text(again).contains("已成功提交，等待审核中..."));
    }

    @Test
    public void givingUpATakenTaskClosesIt() {
        Activity submit = open("xiaoyu", TaskSubmitActivity.class, "已接单", "logID", "1");
        // Cancelling and then confirming ends the log. Reopened, it reads as expired or cancelled.
        submit.findViewById(R.id.btnCancel).performClick();
        confirm();
        waitUntil(submit::isFinishing);
        Activity again = Robolectric.buildActivity(TaskSubmitActivity.class, submit.getIntent()).setup().get();
        waitUntil(() -> text(again).contains("任务已失效，取消或过期！"));
    }

    @Test
    public void theOwnerSeesALogWaitingForAuditAndOpensIt() {
        // The owner's logs for task 104 include one waiting for audit, submitted by UID1.
        FragmentActivity logs = (FragmentActivity) open("dabai", TaskLogsActivity.class, "等待审核", "tid", "104", "deposit", "0");
        ListView list = list(logs, R.id.logsList, "等待审核");
        assertTrue(visibleText(list).contains("提交用户: UID1"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity audit = next(logs);
        // The audit screen shows both the pass button and the submitted account.
        waitUntil(() -> text(audit).contains("审核通过") && text(audit).contains("tb_admin01"));
    }

    @Test
    public void theOwnersAuditButtonCountsWhatWaitsAndOpensTheAudit() {
        // The owner's audit button carries the number of waiting logs in parentheses.
        FragmentActivity manage = (FragmentActivity) open("dabai", ManageTaskActivity.class, "审核(1)");
        list(manage, R.id.manageList, "审核(1)").getChildAt(0).findViewById(R.id.taskAudit).performClick();
        // Only the started intent is checked; the audit screen itself is not built.
        assertEquals(TaskAuditActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportingAFailedLogMarksThatRow() {
        Activity audit = open("dabai", TaskAuditActivity.class, "审核失败", "tid", "104");
        audit.findViewById(R.id.auditNo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.auditReason)).setText("截图不符");
        d.findViewById(R.id.selectImage).performClick();
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("imageOss", "static/proof1.png"));
        // The fail is sent with a reason and a picked image, after which the logs screen offers
        // reporting.
        d.findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> text(audit).contains("已审核为失败！"));
        FragmentActivity logs = Robolectric.buildActivity(TaskLogsActivity.class, new Intent().putExtra("tid", "104").putExtra("deposit", "0")).setup().get();
        waitUntil(() -> text(logs).contains("举报维权"));
        ListView list = list(logs, R.id.logsList, "举报维权");
        list.performItemClick(list.getChildAt(1), 1, 0);
        // A canceled result from opening row 1 must leave the list as it was before the report is
        // made.
        shadowOf(logs).receiveResult(shadowOf(logs).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        list.getChildAt(0).findViewById(R.id.taskReport).performClick();
        // The report button on row 0 returns OK, and that row's action text switches to viewing
        // the report.
        shadowOf(logs).receiveResult(shadowOf(logs).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitUntil(() -> visibleText(list.getChildAt(0)).contains("查看举报"));
    }

    @Test
    public void passingASubmissionPaysItAndLeavesNothingToAudit() {
        Activity audit = open("dabai", TaskAuditActivity.class, "审核失败", "tid", "104");
        audit.findViewById(R.id.auditYes).performClick();
        confirm();
        waitUntil(() -> text(audit).contains("已审核为通过！"));
        // A new audit screen for the same task finds nothing left and says so in a toast.
        Robolectric.buildActivity(TaskAuditActivity.class, audit.getIntent()).setup();
        waitUntil(() -> "暂无审核！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSubmittersAvatarOpensTheSubmittersShop() {
        Activity audit = open("dabai", TaskAuditActivity.class, "审核失败", "tid", "104");
        audit.findViewById(R.id.userAvatar).performClick();
        // The avatar opens the submitter's shop with touid set to user 1.
        assertEquals("1", shadowOf(audit).getNextStartedActivity().getStringExtra("touid"));
    }

    @Test
    public void failingASubmissionSendsItBackForRework() {
        Activity audit = open("dabai", TaskAuditActivity.class, "审核失败", "tid", "104");
        audit.findViewById(R.id.auditNo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("截图不清楚");
        dialog.findViewById(R.id.selectImage).performClick();
        shadowOf(audit).receiveResult(shadowOf(audit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("imageOss", "static/why.png"));
        confirm();
        waitUntil(() -> text(audit).contains("已审核为失败！"));
        // Opened by logID 2 instead of tid, the failed log offers a pass on re-audit.
        Activity again = Robolectric.buildActivity(TaskAuditActivity.class, new Intent().putExtra("logID", "2")).setup().get();
        waitUntil(() -> text(again).contains("重新审核通过"));
    }

    @Test
    public void cancellingMyReportEndsIt() {
        Activity reports = open("xiaoyu", TaskReportActivity.class, "取消举报");
        // Only the report that offers cancelling is acted on. Confirming marks it as cancelled.
        list((FragmentActivity) reports, R.id.reportList, "取消举报").findViewById(R.id.reportAction).performClick();
        confirm();
        waitUntil(() -> text(reports).contains("已经取消"));
    }

    @Test
    public void askingForTheCustomerServiceIsRecorded() {
        // status 1 and reportID 1 open the reporter's view of report 1.
        Activity view = open("xiaoyu", ReportViewActivity.class, "举报人 - 2", "status", "1", "reportID", "1");
        view.findViewById(R.id.reportCustomer).performClick();
        confirm();
        waitUntil(() -> text(view).contains("等待客服介入"));
        // The report list shows the same waiting-for-customer-service status.
        Activity reports = Robolectric.buildActivity(TaskReportActivity.class).setup().get();
        waitUntil(() -> text(reports).contains("等待客服介入"));
    }

    @Test
    public void cancellingARefreshRemovesIt() {
        Activity refresh = open("xiaoyu", TaskRefreshActivity.class, "大厅刷新，已消耗：12 点");
        // The refresh record shows the points spent and the refreshing mark. Cancelling removes
        // the row, which is checked by its platform text disappearing.
        assertTrue(text(refresh).contains("[刷新中]"));
        refresh.findViewById(R.id.refreshCancel).performClick();
        waitUntil(() -> !text(refresh).contains("快手"));
    }

    @Test
    public void exportingGivesTheLinkOfTheLogs() {
        Activity export = open("dabai", TaskExportActivity.class, "", "tid", "104");
        export.findViewById(R.id.output).performClick();
        waitUntil(() -> text(export).contains("成功导出"));
        // The export link carries the mode, task ID 104 and uid 3 as query parameters.
        assertTrue(text(export).contains("mode=url&task_id=104&uid=3"));
    }
}
