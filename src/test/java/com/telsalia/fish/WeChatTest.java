/*
 * Tests WeChat binding and login through WXEntryActivity: a cancelled response, binding after a
 * password login, logging out and back in by WeChat, and rebinding from the profile. weChat opens
 * the entry screen for an action and a code, confirm presses its button and waits for it to close,
 * and username reads the account that the code resolved to.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.telsalia.fish.activity.app.SettingActivity;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends Harness {

    /** Taps 确认绑定 / 确认登录 on the WeChat screen and waits for the screen to close. */
    private static void confirm(Activity wx) {
        wx.findViewById(R.id.weChatLogin).performClick();
        waitUntil(wx::isFinishing);
    }

    private static String username(Activity wx) {
        return ((TextView) wx.findViewById(R.id.username)).getText().toString();
    }

    @Test
    public void bindAfterPasswordLoginThenLogInWithWeChat() {
        login("xiaoyu", "xiaoyu123");
        // A cancelled WeChat answer must close the screen without starting any other screen.
        WXEntryActivity cancelled = weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, "bind", null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        Activity bind = weChat("bind", "xy1");
        // In bind mode the button reads 确认绑定.
        assertEquals("确认绑定", ((TextView) bind.findViewById(R.id.weChatLogin)).getText().toString());
        confirm(bind);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        // Logs out through settings, then starts WeChat login from the login screen.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.about_exit).performClick();
        Robolectric.buildActivity(UserLoginActivity.class).setup().get().findViewById(R.id.btnWeChat).performClick();
        Activity wx = weChat("login", "xy1");
        // Code xy1 now resolves to the xiaoyu account.
        assertEquals("xiaoyu", username(wx));
        confirm(wx);
        ((MyApplication) wx.getApplication()).clearUserProfile();
        startApp();
        waitUntil(() -> ((MyApplication) wx.getApplication()).getUserProfile() != null);
        assertEquals("2", ((MyApplication) wx.getApplication()).getUserProfile().getVariables().getMember_uid());
    }

    @Test
    public void rebindFromProfileLeavesTheOldWeChatUnbound() {
        loggedIn("admin", "admin888");
        confirm(weChat("bind", "ad1"));
        // The profile's WeChat row starts an update, which moves the binding from ad1 to ad2.
        Robolectric.buildActivity(UserProfileActivity.class).setup().get().findViewById(R.id.weChatBox).performClick();
        confirm(weChat("update", "ad2"));

        Activity old = weChat("login", "ad1");
        // A code that is no longer bound shows the app name in place of a username.
        assertEquals(old.getString(R.string.app_name), username(old));
        old.findViewById(R.id.weChatLogin).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Trying to log in with it shows a dialog saying it is not bound.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString().contains("尚未绑定"));
        // The new code ad2 resolves to admin.
        assertEquals("admin", username(weChat("login", "ad2")));
    }
}
