/*
 * Robolectric tests that drive the account screens end to end: assets, recharge, transfer,
 * withdrawal and its audit, the credit log, red packets and the miner dividend. Each test logs in
 * through Harness helpers, starts activities, clicks views and dialog controls, and waits with
 * waitUntil for asynchronous results before asserting on the shown text. Dialog controls are
 * always read from the latest dialog. Activity results are handed back with receiveResult, since
 * Robolectric does not deliver them between separate activity instances.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.account.CreditActivity;
import com.telsalia.fish.activity.account.ExtractLogsActivity;
import com.telsalia.fish.activity.account.RechargeLogsActivity;
import com.telsalia.fish.activity.miner.MinerActivity;
import com.telsalia.fish.activity.packet.PackageActivity;
import com.telsalia.fish.activity.packet.PacketPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Harness {

    private static Activity open(Class<? extends Activity> c, Intent i) {
        // setup runs the lifecycle through resume and visible, so views exist on return.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Dialog d() {
        // Read on every call, so after a click opens a new dialog, d() already returns it.
        return ShadowDialog.getLatestDialog();
    }

    private static Activity assets() {
        Activity a = open(AssetsActivity.class, null);
        // Waits for all three asset rows, so balances have loaded before the total is read.
        waitUntil(() -> ((ViewGroup) a.findViewById(R.id.linearLayoutAssets)).getChildCount() == 3);
        return a;
    }

    private static String total(Activity assets) {
        return ((TextView) assets.findViewById(R.id.allMoney)).getText().toString();
    }

    @Test
    public void assetsShowBalances() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity a = assets();
        assertEquals("25.00", total(a));
        // Each asset row's text joins title, amount, unit, note and button with line breaks.
        assertTrue(text(a), text(a).contains("赏金\n20.00\n元\n任务收入，可提现\n申请提现") && text(a).contains("积分\n120\n分"));
    }

    @Test
    public void rechargeStaysUnpaidAndIsLogged() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity a = assets();
        a.findViewById(R.id.assetsRecharge).performClick();
        ((EditText) d().findViewById(R.id.rechargeMoney)).setText("50");
        d().findViewById(R.id.modeAliPay).performClick();
        // The payment is expected to end in a user-cancel toast. The total stays 25.00, and the
        // order is logged as waiting for payment.
        waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("25.00", total(assets()));
        Activity logs = open(RechargeLogsActivity.class, null);
        waitUntil(() -> text(logs).contains("支付宝充值（等待支付）"));
        assertTrue(text(logs).contains("+ 50 元"));
    }

    @Test
    public void adminFixesAnUnpaidRechargeByHand() {
        loggedIn("admin", "admin888");
        Activity a = assets();
        a.findViewById(R.id.assetsRecharge).performClick();
        ((EditText) d().findViewById(R.id.rechargeMoney)).setText("23");
        d().findViewById(R.id.modeAliPay).performClick();
        waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
        Activity logs = open(RechargeLogsActivity.class, null);
        ListView list = logs.findViewById(R.id.rechargeList);
        waitUntil(() -> text(logs).contains("支付宝充值（等待支付）"));
        // Clicking the first log row and confirming marks the unpaid order as fixed by hand.
        list.performItemClick(list.getChildAt(0), 0, 0);
        d().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> text(logs).contains("支付宝充值（人工补单）"));
        // The 23 yuan order is expected to lift admin's total to 623.00.
        assertEquals("623.00", total(assets()));
    }

    @Test
    public void transferMovesRewardToBalance() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity a = assets();
        a.findViewById(R.id.assetsChange).performClick();
        ((EditText) d().findViewById(R.id.dialogNumber)).setText("5");
        d().findViewById(R.id.positive).performClick();
        // Moving 5 from reward is expected to show reward 15.00 and balance 10.00.
        waitUntil(() -> text(a).contains("15.00"));
        assertTrue(text(a), text(a).contains("余额\n10.00\n元"));
    }

    @Test
    public void withdrawalIsListedAsWaitingForAudit() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity a = assets();
        ((ViewGroup) a.findViewById(R.id.linearLayoutAssets)).getChildAt(0).findViewById(R.id.itemBox).performClick();
        Activity ex = next(a);
        ((EditText) ex.findViewById(R.id.extractMoney)).setText("10");
        ex.findViewById(R.id.btnConfirm).performClick();
        d().findViewById(R.id.modeWeChat).performClick();
        // Waits for the confirm dialog that follows choosing WeChat.
        waitUntil(() -> d().findViewById(R.id.dialogContent) != null);
        d().findViewById(R.id.positiveButton).performClick();
        Activity logs = next(ex);
        waitUntil(() -> text(logs).contains("微信号提现\n等待审核"));
        // Withdrawing 10 from 25.00 is expected to leave 15.00.
        assertEquals("15.00", total(assets()));
    }

    @Test
    public void failedPayoutCanBeAskedAgain() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity logs = open(ExtractLogsActivity.class, null);
        waitUntil(() -> text(logs).contains("支付失败"));
        ((ListView) logs.findViewById(R.id.extractList)).getChildAt(0).findViewById(R.id.apply).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> text(logs).contains("正在支付"));
    }

    @Test
    public void adminPassesWithdrawalInHall() {
        loggedIn("admin", "admin888");
        Activity hall = open(ExtractLogsActivity.class, new Intent().putExtra("mode", "audit"));
        ListView list = hall.findViewById(R.id.extractList);
        // The hall title counts one waiting withdrawal, and rows must be laid out before
        // performItemClick.
        waitUntil(() -> text(hall).contains("提现大厅(1)") && list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity credit = follow(hall);
        credit.findViewById(R.id.pass).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        waitUntil(credit::isFinishing);
        // Passes the credit activity's result intent back to the hall as RESULT_OK for the request
        // it started, so the hall reloads.
        shadowOf(hall).receiveResult(shadowOf(hall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(credit).getResultIntent());
        waitUntil(() -> text(hall).contains("正在支付"));
    }

    @Test
    public void adminFailsWithdrawalInHall() {
        loggedIn("admin", "admin888");
        Activity hall = open(ExtractLogsActivity.class, new Intent().putExtra("mode", "audit"));
        ListView list = hall.findViewById(R.id.extractList);
        waitUntil(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity credit = follow(hall);
        credit.findViewById(R.id.fail).performClick();
        d().findViewById(R.id.positiveButton).performClick();
        waitUntil(credit::isFinishing);
        // Same hand-off as in the pass case, and the voided order is then expected to read 订单作废.
        shadowOf(hall).receiveResult(shadowOf(hall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(credit).getResultIntent());
        waitUntil(() -> text(hall).contains("订单作废"));
    }

    @Test
    public void creditLogListsIncome() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity c = open(CreditActivity.class, null);
        waitUntil(() -> text(c).contains("悬赏任务"));
        assertTrue(text(c).contains("+ 1.20 赏金"));
    }

    /** The list of the hall's tab (0 reward, 1 share) once it shows the text. */
    private static ListView packets(Activity hall, int tab, String shows) {
        // Relies on the fragments being added in tab order.
        ListView list = ((AppCompatActivity) hall).getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.packageList);
        waitUntil(() -> visibleText(list).contains(shows));
        return list;
    }

    @Test
    public void sharePacketIsClaimedAfterSharing() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity hall = open(PackageActivity.class, null);
        ListView list = packets(hall, 1, "分享悬赏领红包");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil(() -> {
            // Clicks again on each wait until an activity starts, so a dialog that is not yet
            // ready does not fail the test.
            d().findViewById(R.id.btnOpen).performClick();
            return shadowOf(hall).getNextStartedActivity() != null;
        });
        // RESULT_OK with no data reports the share as done, after which the hall opens the packet
        // log.
        shadowOf(hall).receiveResult(shadowOf(hall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Activity log = next(hall);
        waitUntil(() -> text(log).contains("2个红包 已被抢光"));
        assertTrue(text(log), text(log).contains("10.00\n已存入余额，可直接提现") && text(log).contains("手气最佳"));
    }

    @Test
    public void loadingMorePacketsKeepsThoseShown() {
        Activity hall = open(PackageActivity.class, null);
        // Seeing 悬赏红包13 on tab 0 means the first page has loaded.
        ListView list = packets(hall, 0, "悬赏红包13");
        list.setSelection(9);
        // Idling the looper lays the list out at row 9, where it cannot scroll further down.
        shadowOf(Looper.getMainLooper()).idle();
        View swipe = (View) list.getParent();
        // A drag from y 400 to y 100 is 300 px upward, past the touch slop SwipeRefreshView
        // checks, so it calls loadMore.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        // The wrapped adapter excludes header and footer, so 11 rows means the next page was
        // appended.
        waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 11);
        for (int row : new int[]{0, 10}) {
            list.performItemClick(null, row, 0);
            d().findViewById(R.id.packageLog).performClick();
            // Row 0 still holds packet 13 and row 10 holds packet 2, so the new page did not
            // replace the rows shown.
            assertEquals(row == 0 ? "13" : "2", shadowOf(hall).getNextStartedActivity().getStringExtra("pid"));
        }
    }

    @Test
    public void taskPacketIsPostedToHall() {
        loggedIn("xiaoyu", "xiaoyu123");
        // The task JSON carries the id, title and remaining count the post screen reads.
        Activity post = open(PacketPostActivity.class, new Intent().putExtra("taskDataJson",
                "{\"task_id\":\"101\",\"title\":\"关注抖音号并截图\",\"surplus_number\":38}"));
        ((EditText) post.findViewById(R.id.packageNum)).setText("40");
        ((EditText) post.findViewById(R.id.packageMoney)).setText("10");
        post.findViewById(R.id.positive).performClick();
        packets(next(post), 0, "关注抖音号并截图");
        // Posting 40 packets with 10 in the amount field is expected to leave xiaoyu's total at
        // 14.00.
        assertEquals("14.00", total(assets()));
    }

    @Test
    public void minerDividendIsClaimed() {
        loggedIn("xiaoyu", "xiaoyu123");
        // Gives any MediaPlayer data source empty media info, so the activity's player can prepare
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Activity m = open(MinerActivity.class, null);
        waitUntil(() -> text(m).contains("你有 0.36 元分红待领取"));
        m.findViewById(R.id.getMoney).performClick();
        waitUntil(() -> text(m).contains("领取分红 0.36元"));
        // The claim record ends with today's date, so the expected text is built at run time.
        assertTrue(text(m), text(m).contains("领取分红 0.36元\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(text(m).contains("距离分红时间"));
    }
}
