/*
 * Checks several features, each reached either from a home banner through the banner helper or by
 * building its activity directly, and each verified by waiting on visible text or toasts that
 * follow server replies. Several tests check a once-per-day rule by repeating an action and
 * waiting for the refusal toast. One test stops the backend to reach the network error path.
 * Device details such as the Android id, the storage state, install permission and installed
 * packages are set through Robolectric shadows.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.account.BankLogActivity;
import com.telsalia.fish.activity.food.FoodActivity;
import com.telsalia.fish.activity.taskdisplay.TaskForumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MiscTest extends Harness {

    /** Opens the home banner with this title. */
    private static Activity banner(Activity main, String title) {
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(2);
        waitUntil(() -> withText(main.getWindow().getDecorView(), title) != null);
        ((View) withText(main.getWindow().getDecorView(), title).getParent()).performClick();
        return next(main);
    }

    /**
     * Clocking in turns 今日未打卡 into 今日已打卡 with a success toast; a second press on the same day is
     * refused by toast.
     */
    @Test
    public void clockInOncePerDay() {
        Activity clock = banner(loggedIn("xiaoyu", "xiaoyu123"), "每日打卡");
        TextView status = clock.findViewById(R.id.clockStatus);
        waitUntil(() -> "今日未打卡".equals(status.getText().toString()));
        clock.findViewById(R.id.btnClock).performClick();
        waitUntil(() -> "今日已打卡".equals(status.getText().toString()));
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        clock.findViewById(R.id.btnClock).performClick();
        waitUntil(() -> "今天已经打过卡了，明天再来".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The first visit shows 下载 0; downloading starts an install, the installed package makes the
     * reopened page show 下载 1 and 已安装, and signing counts one day, which a second sign on the same
     * day does not change.
     */
    @Test
    public void appStoreJoinsDownloadsInstallsAndSignsOncePerDay() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        // The device: its id, which the join and the sign send as its OAID, and its storage.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity store = banner(main, "应用商店");
        ListView apps = store.findViewById(R.id.appList);
        waitUntil(() -> visibleText(apps).contains("鱼塘小游戏\n下载试玩，每日签到  下载 0"));
        // A null view at position 0 is enough for the item click listener to open the first app's
        // page.
        apps.performItemClick(null, 0, 0);
        Activity app = next(store);
        // The package manager reports that installs may be requested, as on a device that holds
        // that permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        app.findViewById(R.id.btnDown).performClick();
        // The system's permission dialog, allowed.
        shadowOf(app).getNextStartedActivity();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission answer is delivered by hand with the request code the screen used, since
        // the test runner does not answer the request itself.
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The install intent is started only after the download finishes, so it is waited for
        // before its action is checked.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
        // Registering a package with this name and an install time of now makes the app appear
        // installed to the page opened next.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.telsalia.fishgame";
        installed.firstInstallTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(installed);
        apps.performItemClick(null, 0, 0);
        // Only a newly opened page reads the installed state and the server's counts again.
        Activity again = next(store);
        waitUntil(() -> text(again).contains("下载 1\n签到（已签 0 天）"));
        assertEquals("已安装", ((TextView) again.findViewById(R.id.btnDown)).getText().toString());
        again.findViewById(R.id.signBtn).performClick();
        waitUntil(() -> text(again).contains("签到（已签 1 天）"));
        again.findViewById(R.id.signBtn).performClick();
        waitUntil(() -> "今天已签到，明天再来".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(again).contains("签到（已签 1 天）"));
    }

    @Test
    public void bankLogListsMyDepositsAndTakesOneOut() {
        // Only the login matters here; the bank log is built directly rather than reached from
        // main.
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        Activity bank = Robolectric.buildActivity(BankLogActivity.class).setup().get();
        ListView list = bank.findViewById(R.id.logList);
        // Two rows are expected, one of them still 理财中 with 100.00 principal and 3.20 earnings.
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(text(bank), text(bank).contains("本金：100.00元  收益：3.20元\n理财中"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Waiting for the dialog to hide keeps the second log from loading before the take-out is
        // answered.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The rebuilt log still has two rows, but none of them is 理财中 any more.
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
        // Unwrapping the adapter leaves out the list's header and footer views, so exactly two
        // tasks are counted.
        assertEquals(2, ((HeaderViewListAdapter) ((ListView) forum.findViewById(R.id.taskList)).getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void forumUnreachableShowsTheErrorToast() {
        // With the backend stopped, the forum's request fails and the screen reports it with the
        // network error toast.
        backend.stop();
        Robolectric.buildActivity(TaskForumActivity.class).setup();
        waitUntil(() -> "网络请求失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Without a login, the user tab of the food screen offers 微信登录, and opening the shop starts a
     * screen that asks to log in first.
     */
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
