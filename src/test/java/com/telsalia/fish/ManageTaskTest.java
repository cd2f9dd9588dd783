/*
 * Robolectric UI tests that drive a poster's task management end to end, from the mine menu
 * through each screen a click opens. The helpers chain together: mine opens a menu entry, list
 * finds the pager fragment list showing a given text, row picks the matching row, and center opens
 * that row's 管理中心 once its log line has loaded. The screens answer from a server, so each step
 * waits for visible text before acting, and assertions read toasts, dialog texts and view texts.
 * Several tests reuse views from screens opened earlier after newer screens are on top.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telsalia.fish.activity.browse.BrowsePostActivity;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting and managing my own tasks: 我的 → 管理 (放单管理), a task's 管理中心, 发布任务 → 悬赏提现, 我的 → 刷新, and the back office's 完成列表. */
@RunWith(RobolectricTestRunner.class)
public class ManageTaskTest extends Harness {

    /**
     * Looks up the latest dialog on every call, so a click that opens a second dialog makes the
     * next d() return that new one, as the double confirmation on cancelling relies on.
     */
    private static Dialog d() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for a toast with exactly this text rather than checking once, because the toast only
     * appears after the server has answered.
     */
    private static void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 我的 → the entry with that id; returns the screen it opens. */
    private static Activity mine(Activity main, int id) {
        // The user menu has to be opened first, because its entries exist only after that click,
        // hence the wait before clicking the entry.
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(id) != null);
        main.findViewById(id).performClick();
        return next(main);
    }

    /** The list of the pager's fragments that shows the text. */
    private static ListView list(Activity a, String shows) {
        // A one-element array so the lambda can store the list it finds, since a captured local
        // cannot be reassigned.
        ListView[] found = new ListView[1];
        waitUntil(() -> {
            // Fragments without a view yet are skipped. When several lists show the text, the last
            // one checked is kept.
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                ListView l = f.getView() == null ? null : f.getView().findViewById(R.id.manageList);
                if (l != null && visibleText(l).contains(shows)) found[0] = l;
            }
            // The wait ends only once some fragment's list shows the text, which also covers pages
            // still loading.
            return found[0] != null;
        });
        return found[0];
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String shows) {
        // Only children currently laid out are searched, so a row scrolled out of view is reported
        // as missing.
        for (int i = 0; i < list.getChildCount(); i++) if (visibleText(list.getChildAt(i)).contains(shows)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + shows);
    }

    /** 放单管理 → the 管理中心 of my task on that platform, once /api/task/center has answered. */
    private static Activity center(Activity main, String platform) {
        // Opens 放单管理 and waits for the list showing the platform before opening its centre.
        return center(list(mine(main, R.id.manage), platform), platform);
    }

    /** The 管理中心 of the row of that list that shows the platform. */
    private static Activity center(ListView run, String platform) {
        // The position passed is the row's child index, which equals its adapter position only
        // while the list's first row is on screen.
        run.performItemClick(row(run, platform), run.indexOfChild(row(run, platform)), 0);
        Activity view = next((Activity) run.getContext());
        // The log line starting with "接单记录 [" is what shows the centre's data has arrived; the
        // counters are read only after it appears.
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskLog)).getText().toString().startsWith("接单记录 ["));
        return view;
    }

    /** Opens the add dialog of the 管理中心 with that id and sends the value. */
    private static void add(Activity view, int id, String value) {
        // The add dialog reuses the auditReason field for the amount and its positiveButton for
        // sending.
        view.findViewById(id).performClick();
        ((EditText) d().findViewById(R.id.auditReason)).setText(value);
        d().findViewById(R.id.positiveButton).performClick();
    }

    /** 资产 → 转换: 20 元 of 赏金 into 余额 (5 → 25). */
    private static void topUp(Activity assets) {
        // Three asset rows mean the amounts have loaded, so the conversion dialog acts on real
        // values.
        waitUntil(() -> ((ViewGroup) assets.findViewById(R.id.linearLayoutAssets)).getChildCount() == 3);
        assets.findViewById(R.id.assetsChange).performClick();
        ((EditText) d().findViewById(R.id.dialogNumber)).setText("20");
        d().findViewById(R.id.positive).performClick();
        // Waiting for the new 余额 line shows the server accepted the conversion.
        waitUntil(() -> text(assets).contains("余额\n25.00"));
    }

    /** The text of 任务大厅 once it lists tasks. */
    private static String hall(Activity main) {
        // 任务大厅 is counted as loaded once the "人已赚" text of a task row appears.
        main.findViewById(R.id.menuTask).performClick();
        Activity hall = next(main);
        waitUntil(() -> text(hall).contains("人已赚"));
        return text(hall);
    }

    @Test
    public void pausingResumingAndCancellingShowAfterAReloadAndInTheHall() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        ListView run = list(mine(main, R.id.manage), "快手");
        // Pausing one task should hide it from the hall while the other stays listed.
        row(run, "快手").findViewById(R.id.taskPause).performClick();
        toast("任务已暂停");
        assertFalse(hall(main).contains("给作品点赞评论"));
        // Cancelling asks twice, and each d() fetches the newer dialog; the toast expects 38 to be
        // refunded.
        row(run, "抖音").findViewById(R.id.taskCancel).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        toast("已取消发布，返款38个");
        // Reopening 管理 checks that a page now shows "暂无任务进行中!" after the reload.
        Activity again = mine(main, R.id.manage);
        waitUntil(() -> text(again).contains("暂无任务进行中!"));
        // Resumes through the row of the first list, still held from before the reload.
        row(run, "快手").findViewById(R.id.taskPause).performClick();
        toast("任务已开启");
        String hall = hall(main);
        // The resumed task is back in the hall and the cancelled one stays gone.
        assertTrue(hall, hall.contains("给作品点赞评论") && !hall.contains("关注抖音号并截图"));
    }

    @Test
    public void theCentreCountsOpeningsFailedLogsAndReports() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        // Opening task 104 and then giving it up from my tasks should each be counted in the
        // poster's centre.
        Activity task = Robolectric.buildActivity(TaskViewActivity.class, new Intent(main, TaskViewActivity.class).putExtra("tid", "104")).setup().get();
        waitUntil(() -> text(task).contains("收藏店铺加购"));
        Activity mine = mine(main, R.id.myTask);
        waitUntil(() -> withText(mine.getWindow().getDecorView(), "放弃任务") != null);
        withText(mine.getWindow().getDecorView(), "放弃任务").performClick();
        d().findViewById(R.id.positiveButton).performClick();
        toast("操作成功");
        // Logs in as the poster of that task to read its counters.
        Activity view = center(loggedIn("dabai", "dabai123"), "淘宝");
        assertEquals("1\n\n浏览次数", ((TextView) view.findViewById(R.id.taskView)).getText().toString());
        assertEquals("1\n\n失败次数", ((TextView) view.findViewById(R.id.taskFailed)).getText().toString());
        // The log line is expected to count one audit and one report alongside the view and
        // failure.
        assertEquals("接单记录 [审核1] [举报1]", ((TextView) view.findViewById(R.id.taskLog)).getText().toString());
    }

    @Test
    public void addingNumberChargesTheBalanceOrSaysWhyNot() {
        Activity view = center(loggedIn("xiaoyu", "xiaoyu123"), "快手");
        // An increase of 3 is refused with the minimum of 5. An increase of 5 is accepted, and the
        // count goes to 85, so it started at 80.
        add(view, R.id.taskNum, "3");
        toast("增加数量5个起");
        add(view, R.id.taskNum, "5");
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskNum)).getText().toString().equals("85个"));
        // After paying for the extra places, topping is refused for lack of balance.
        view.findViewById(R.id.taskTop).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        toast("余额不足，请先充值");
    }

    @Test
    public void addingRewardAndToppingPutTheTaskFirstInTheHall() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        // Converts 20 into the balance first, so the extra reward and the topping can be paid.
        topUp(mine(main, R.id.mineAssets));
        Activity view = center(main, "快手");
        add(view, R.id.taskReward, "0.2");
        // Adding 0.2 brings the reward to 1.00, so it stood at 0.80 before.
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskReward)).getText().toString().equals("1.00元"));
        view.findViewById(R.id.taskTop).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        toast("置顶成功");
        String hall = hall(main);
        // The topped task comes before the other one in the hall text.
        assertTrue(hall, hall.indexOf("给作品点赞评论") < hall.indexOf("关注抖音号并截图") && hall.contains("0.75"));
    }

    @Test
    public void aSecondRiseAddsToTheFirstAndTheListShowsTheAddedPlaces() {
        ListView run = list(mine(loggedIn("admin", "admin888"), R.id.manage), "微信");
        Activity view = center(run, "微信");
        // Starts from a reward shown as 5.0 and 5 places.
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskReward)).getText().toString().equals("5.0元"));
        add(view, R.id.taskReward, "0.2");
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskReward)).getText().toString().equals("5.20元"));
        add(view, R.id.taskReward, "0.2");
        // The second rise of 0.2 adds to the first: 5.0 → 5.20 → 5.40.
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskReward)).getText().toString().equals("5.40元"));
        add(view, R.id.taskNum, "5");
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskNum)).getText().toString().equals("10个"));
        // Robolectric does not deliver results between activities by itself, so the centre's
        // result is handed to the list screen, which is then expected to reload the row.
        shadowOf((Activity) run.getContext()).receiveResult(view.getIntent(), Activity.RESULT_OK, shadowOf(view).getResultIntent());
        waitUntil(() -> visibleText(row(run, "微信")).contains("剩余: 10 个"));
    }

    @Test
    public void fastAuditTurnsOffAndThePacketShowsItsOwnRate() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        Activity view = center(main, "抖音");
        // Fast audit starts switched on, so the click asks to switch it off and return to 24-hour
        // review.
        view.findViewById(R.id.taskFast).performClick();
        assertTrue(((TextView) d().findViewById(R.id.dialogContent)).getText().toString().contains("将恢复为原来的24小时审核！"));
        d().findViewById(R.id.positiveButton).performClick();
        toast("操作成功！");
        // A fresh centre for the same task now offers to switch it on, which shows the change was
        // saved.
        center(main, "抖音").findViewById(R.id.taskFast).performClick();
        assertTrue(((TextView) d().findViewById(R.id.dialogContent)).getText().toString().startsWith("确认开启"));
        // The packet entry is clicked on the first centre, whose screen is still held.
        view.findViewById(R.id.taskPackage).performClick();
        assertTrue(text(next(view)).contains("红包金额的5%，最低1元"));
    }

    @Test
    public void aPickedTaskShowsItsName() {
        loggedIn("xiaoyu", "xiaoyu123");
        // The post screen in browse mode picks one of my tasks through selectTid.
        Activity post = Robolectric.buildActivity(BrowsePostActivity.class, new Intent().putExtra("mode", "browse")).setup().get();
        post.findViewById(R.id.selectTid).performClick();
        Activity pick = next(post);
        ListView list = list(pick, "快手");
        list.performItemClick(row(list, "快手"), list.indexOfChild(row(list, "快手")), 0);
        // Passes the picker's result back by hand so the post screen can show the picked task's
        // name and ID.
        shadowOf(post).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(text(post), text(post).contains("快手（ID: 102）"));
    }

    @Test
    public void buyingRefreshPointsNeedsTheBalance() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        Activity refresh = mine(main, R.id.refresh);
        waitUntil(() -> text(refresh).contains("快手"));
        withText(refresh.getWindow().getDecorView(), "添 加").performClick();
        Activity post = next(refresh);
        post.findViewById(R.id.buyRefresh).performClick();
        // The purchase dialog is kept here because topUp opens other dialogs, after which d()
        // would no longer return it.
        Dialog buy = d();
        buy.findViewById(R.id.positive).performClick();
        toast("余额不足，请先充值");
        // The refused purchase opens another screen, which is topped up as 资产.
        topUp(next(post));
        // Clicks the dialog kept earlier again, now with enough balance.
        buy.findViewById(R.id.positive).performClick();
        toast("购买成功");
        // After buying, the total is 160 points, and reopening 刷新 shows the same total.
        assertEquals("160点", ((TextView) post.findViewById(R.id.allRefresh)).getText().toString());
        Activity again = mine(main, R.id.refresh);
        waitUntil(() -> text(again).contains("快手"));
        withText(again.getWindow().getDecorView(), "添 加").performClick();
        assertTrue(text(next(again)).contains("160点"));
    }

    @Test
    public void aWithdrawalBountyIsPaidFromTheBalanceAndListed() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.postTask).performClick();
        Activity types = next(main);
        ((CheckBox) types.findViewById(R.id.checkRule)).setChecked(true);
        types.findViewById(R.id.extract).performClick();
        Activity extract = next(types);
        waitUntil(() -> text(extract).contains("服务费 5%"));
        TextView limit = extract.findViewById(R.id.taskSubmitLimit);
        extract.findViewById(R.id.submitLimitBox).performClick();
        // Picking 3, then reopening and cancelling, must keep the limit at 3 hours; a later pick
        // of 1 replaces it.
        d().findViewById(R.id.number3).performClick();
        extract.findViewById(R.id.submitLimitBox).performClick();
        d().findViewById(R.id.btnCancel).performClick();
        assertEquals("限制 3 小时内提交", limit.getText().toString());
        extract.findViewById(R.id.submitLimitBox).performClick();
        d().findViewById(R.id.number1).performClick();
        assertEquals("限制 1 小时内提交", limit.getText().toString());
        ((EditText) extract.findViewById(R.id.taskReward)).setText("3");
        ((EditText) extract.findViewById(R.id.taskNum)).setText("2");
        // A reward of 3 for 2 places is refused for lack of balance; a reward of 2 for the same 2
        // places goes through.
        extract.findViewById(R.id.nextStep).performClick();
        toast("余额不足，请先充值");
        ((EditText) extract.findViewById(R.id.taskReward)).setText("2");
        extract.findViewById(R.id.nextStep).performClick();
        Activity bank = next(extract);
        // The bank screen shows the 2.00 payment, and the check on the hall text makes sure it is
        // not another page.
        waitUntil(() -> text(bank).contains("微信打款2.00元") && !text(bank).contains("关注抖音号并截图"));
        // The new task must then appear in 放单管理.
        list(mine(main, R.id.manage), "微信");
    }

    @Test
    public void theBackOfficeEndsTheCompensationOfAGuaranteedTask() {
        Activity search = mine(loggedIn("admin", "admin888"), R.id.btnSearch);
        ((EditText) search.findViewById(R.id.taskID)).setText("103");
        search.findViewById(R.id.btnTask).performClick();
        // Searching opens the closing screen, which first opens a login for the back office.
        Activity close = next(search), login = next(close);
        ((EditText) login.findViewById(R.id.username)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText("admin888");
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for the login screen to finish before searching, so the search runs with the back
        // office session.
        waitUntil(login::isFinishing);
        close.findViewById(R.id.searchBtn).performClick();
        ListView rows = close.findViewById(R.id.auditList);
        waitUntil(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.taskCancel).performClick();
        Activity logs = next(close);
        logs.findViewById(R.id.btnFinish).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        // The finish button reading "已关闭" shows the compensation has ended.
        waitUntil(() -> ((TextView) logs.findViewById(R.id.btnFinish)).getText().toString().equals("已关闭"));
    }
}
