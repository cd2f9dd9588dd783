/*
 * Drives flows that span several screens and the backend: SMS codes for phone binding and password
 * reset, admin punishment from a shop page and how bans show in the dark room and at WeChat login,
 * and the VIP tab colours. Screens started for a result are reached with follow, and result passes
 * their answers back, because nothing else delivers them to the caller. sendCode reads the sent
 * code from backend so the test can type it in.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.activity.user.DarkRoomActivity;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.activity.vip.UserVipActivity;
import com.telsalia.fish.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS verification (bind a phone, reset the password), the dark room, the VIP backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class UserToolTest extends Harness {

    /**
     * Callers pass a null intent when the screen needs no extras.
     */
    private static Activity open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Fills the phone, sends the code (waiting for its toast), and returns the code the stand-in sent. */
    private String sendCode(Activity sms, String phone) {
        ((EditText) sms.findViewById(R.id.mobile)).setText(phone);
        sms.findViewById(R.id.sendCode).performClick();
        // The code is read only after the sent toast appears.
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        return backend.smsCode(phone);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void result(Activity from, Activity done) {
        waitUntil(done::isFinishing);
        // Robolectric does not route results between activities, so the caller's own started
        // intent, along with the finished screen's code and data, is fed back to it by hand.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void profileBindsAPhoneWithTheSentCode() {
        loggedIn("dabai", "dabai123");
        Activity p = open(UserProfileActivity.class, null);
        p.findViewById(R.id.phoneNumberBox).performClick();
        Activity sms = follow(p);
        String code = sendCode(sms, "13712345678");
        ((EditText) sms.findViewById(R.id.code)).setText("000000");
        sms.findViewById(R.id.positive).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sms.findViewById(R.id.code)).setText(code);
        sms.findViewById(R.id.positive).performClick();
        result(p, sms);
        assertEquals("13712345678", ((TextView) p.findViewById(R.id.phoneNumber)).getText().toString());
        // Logging in again reloads the profile, whose first space entry must carry the new number.
        Activity main = loggedIn("dabai", "dabai123");
        assertEquals("13712345678", ((MyApplication) main.getApplication()).getUserProfile().getVariables().getSpace().get(0).getMobile());
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        Activity login = open(UserLoginActivity.class, null);
        login.findViewById(R.id.btnForget).performClick();
        Activity sms = follow(login);
        // This is the phone number on the xiaoyu account, as the username filled in after the
        // reset shows.
        String code = sendCode(sms, "13800000002");
        ((EditText) sms.findViewById(R.id.code)).setText(code);
        ((EditText) sms.findViewById(R.id.password)).setText("river7788");
        sms.findViewById(R.id.positive).performClick();
        result(login, sms);
        // After the reset, the login screen comes back holding that account's username.
        assertEquals("xiaoyu", ((EditText) login.findViewById(R.id.username)).getText().toString());
        // The new password must now log in.
        assertTrue(login("xiaoyu", "river7788").isFinishing());
    }

    /** As admin, punishes the user from his shop page with the dialog's choice. */
    private static void punish(String uid, int choice) {
        // touid picks whose shop page opens.
        Activity shop = open(UserShopActivity.class, new Intent().putExtra("touid", uid));
        TextView title = shop.findViewById(R.id.groupTitle);
        // Waits for the shop to fill its title before acting.
        waitUntil(() -> title.getText().length() > 0);
        // Long-pressing the avatar opens the punishment dialog; choice is the id of the option to
        // select in it.
        shop.findViewById(R.id.userAvatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The title is read after confirming, and the wait runs until it changes, which marks the
        // punishment as applied.
        String before = title.getText().toString();
        waitUntil(() -> !title.getText().toString().equals(before));
    }

    @Test
    public void adminSearchesTheDarkRoomByUidAndSeesNewBans() {
        loggedIn("admin", "admin888");
        // other1 picks the option that the dark room later lists as 禁止发言 with reason 脏话.
        punish("3", R.id.other1);
        Activity room = open(DarkRoomActivity.class, null);
        // Before searching, the entry for user 5 is shown.
        waitUntil(() -> text(room).contains("用户 · 5"));
        ((EditText) room.findViewById(R.id.searchText)).setText("3");
        room.findViewById(R.id.searchBtn).performClick();
        waitUntil(() -> text(room).contains("用户 · 3"));
        String t = text(room);
        // After a search for uid 3, only that user's entries remain, with the admin shown as
        // operator.
        assertTrue(t, t.contains("禁止发言") && t.contains("操作人员: 工号1") && t.contains("违规原因: 脏话") && !t.contains("用户 · 5"));
    }

    @Test
    public void aDarkRoomSearchAfterLoadingMoreShowsOnlyThatUser() {
        loggedIn("admin", "admin888");
        Activity room = open(DarkRoomActivity.class, null);
        // Logged in as admin, the first page includes an entry for user 6.
        waitUntil(() -> text(room).contains("用户 · 6"));
        ListView list = room.findViewById(R.id.crimeList);
        // Calling the scroll listener with the idle state asks the list for its next page, and
        // idling the main looper runs the posted work.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) room.findViewById(R.id.searchText)).setText("5");
        room.findViewById(R.id.searchBtn).performClick();
        // The search must replace the longer list rather than append to it: user 6 disappears
        // while user 5 remains.
        waitUntil(() -> !text(room).contains("用户 · 6"));
        assertTrue(text(room).contains("用户 · 5"));
    }

    @Test
    public void aBannedUserLoggingInWithWeChatIsWarnedInTheDarkRoom() {
        login("dabai", "dabai123");
        // The dabai account binds WeChat code db1 first, so a later WeChat login with db1 maps to
        // it.
        Activity bind = weChat("bind", "db1");
        bind.findViewById(R.id.weChatLogin).performClick();
        waitUntil(bind::isFinishing);
        loggedIn("admin", "admin888");
        // reason2 chooses the ban whose warning later reads 禁止访问 and 恶意提交任务.
        punish("3", R.id.reason2);
        open(UserLoginActivity.class, null).findViewById(R.id.btnWeChat).performClick();
        Activity wx = weChat("login", "db1");
        wx.findViewById(R.id.weChatLogin).performClick();
        // A banned account is sent to the dark room instead of the main screen.
        Activity room = next(wx);
        assertTrue(room instanceof DarkRoomActivity);
        // The warning dialog appears after loading, so the wait also checks for its content view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent) != null);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString();
        assertTrue(shown, shown.contains("禁止访问") && shown.contains("恶意提交任务"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Confirming closes the warning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipTabsShowTheirOwnBackgrounds() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity vip = open(UserVipActivity.class, null);
        waitUntil(() -> text(vip).contains("立即开通"));
        withText(vip.findViewById(R.id.indicator), "月费会员").performClick();
        // Each tab sets its own fill colour on levelBackground, and the colours are compared as
        // ARGB ints.
        assertEquals(0xFFFFE0B2, ((GradientDrawable) vip.findViewById(R.id.levelBackground).getBackground()).getColor().getDefaultColor());
        withText(vip.findViewById(R.id.indicator), "年费会员").performClick();
        assertEquals(0xFFFFF59D, ((GradientDrawable) vip.findViewById(R.id.levelBackground).getBackground()).getColor().getDefaultColor());
    }
}
