/*
 * Robolectric UI tests for accounts: registering and logging in, profile bindings, credit groups,
 * VIP and cards, invitations, settings and help screens. Most tests log in first and build a
 * single screen directly with open, then wait for server data to appear as text before asserting.
 * Web screens are checked by fetching the address they were given, not by rendering it. Dialogs
 * are reached through the latest one shown.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.activity.account.AssetsActivity;
import com.telsalia.fish.activity.app.CustomerActivity;
import com.telsalia.fish.activity.app.SettingActivity;
import com.telsalia.fish.activity.tool.PatternUnlockActivity;
import com.telsalia.fish.activity.user.DarkRoomActivity;
import com.telsalia.fish.activity.user.UserCardActivity;
import com.telsalia.fish.activity.user.UserFromActivity;
import com.telsalia.fish.activity.user.UserGroupActivity;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.activity.user.UserNewActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;
import com.telsalia.fish.activity.vip.UserVipActivity;
import com.telsalia.fish.base.CookieStore;
import com.telsalia.fish.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends Harness {

    /**
     * Builds the activity and runs it through setup, which creates, starts, resumes and shows it,
     * so its views can be clicked at once.
     */
    private static <T extends Activity> Activity open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Confirms whichever dialog opened last through its positiveButton.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void registerWithInviterThenLogIn() {
        Activity reg = register("2");
        // After registering, the screen that opens should have the new phone number filled in,
        // ready for logging in.
        Activity back = next(reg);
        assertEquals("13900000009", ((EditText) back.findViewById(R.id.username)).getText().toString());
        assertTrue(login("13900000009", "fish1234").isFinishing());
    }

    @Test
    public void refusedRegistrationStopsTheSpinner() {
        Activity reg = register("999");
        // Inviter 999 is refused: the spinner stops, and the registration screen stays open.
        waitUntil(() -> !reg.findViewById(R.id.registerProgress).isShown());
        assertFalse(reg.isFinishing());
    }

    /** From the login screen, fills the registration form with this inviter and sends it. */
    private static Activity register(String inviter) {
        Activity login = open(UserLoginActivity.class);
        login.findViewById(R.id.btnRegister).performClick();
        Activity reg = next(login);
        // The form is filled only after the rule box shows, which means the form has loaded.
        waitUntil(() -> reg.findViewById(R.id.ruleBox).isShown());
        ((EditText) reg.findViewById(R.id.username)).setText("13900000009");
        ((EditText) reg.findViewById(R.id.password)).setText("fish1234");
        ((EditText) reg.findViewById(R.id.passwordConfirm)).setText("fish1234");
        ((EditText) reg.findViewById(R.id.field1)).setText(inviter);
        ((CheckBox) reg.findViewById(R.id.regRule)).setChecked(true);
        reg.findViewById(R.id.btnRegister).performClick();
        return reg;
    }

    /** The page a web screen was opened on, as the server answers it. */
    private static String page(Activity browser) throws Exception {
        // Reads the browserAddress extra and fetches the whole body as UTF-8, so the test checks
        // the page the server returns.
        try (InputStream in = new URL(browser.getIntent().getStringExtra("browserAddress")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void registrationRulesOpenTheirPages() throws Exception {
        Activity login = open(UserLoginActivity.class);
        login.findViewById(R.id.btnRegister).performClick();
        Activity reg = next(login);
        waitUntil(() -> reg.findViewById(R.id.ruleBox).isShown());
        reg.findViewById(R.id.regRuleUrlA).performClick();
        // Each rule link opens a web screen whose page holds that rule's title.
        assertTrue(page(next(reg)).contains("用户协议"));
        reg.findViewById(R.id.regRuleUrlB).performClick();
        assertTrue(page(next(reg)).contains("隐私政策"));
    }

    @Test
    public void businessInTheUserCentreOpensAbout() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.business) != null);
        main.findViewById(R.id.business).performClick();
        Activity about = next(main);
        // The about screen shows the business contact line once loaded.
        waitUntil(() -> text(about).contains("商务合作请加微信：yutang_biz"));
    }

    @Test
    public void profileBindsAlipay() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity p = open(UserProfileActivity.class);
        p.findViewById(R.id.aliPayBox).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialogName)).setText("王小鱼");
        ((EditText) d.findViewById(R.id.dialogNumber)).setText("xiaoyu@alipay.example");
        d.findViewById(R.id.positive).performClick();
        // The profile shows the bound account once the server accepts it, together with the name
        // entered.
        waitUntil(() -> ((TextView) p.findViewById(R.id.payNumber)).getText().toString().equals("xiaoyu@alipay.example"));
        assertEquals("王小鱼", ((TextView) p.findViewById(R.id.realName)).getText().toString());
    }

    @Test
    public void realNameIsVerifiedOnce() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity p = open(UserProfileActivity.class);
        p.findViewById(R.id.idCardBox).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialogName)).setText("王小鱼");
        ((EditText) d.findViewById(R.id.dialogNumber)).setText("11010119900101123X");
        d.findViewById(R.id.positive).performClick();
        waitUntil(() -> ((TextView) p.findViewById(R.id.cardNumber)).getText().toString().equals("11010119900101123X"));
        p.findViewById(R.id.realNameBox).performClick();
        // Once the ID card is saved, the real-name dialog offers only "已认证" on its positive
        // button.
        assertEquals("已认证", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positive)).getText().toString());
    }

    @Test
    public void creditGroupsMarkTheReachedOnesAndExplainThemselves() throws Exception {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity g = open(UserGroupActivity.class);
        // Four credit groups are expected.
        waitUntil(() -> ((ListView) g.findViewById(R.id.groupList)).getChildCount() == 4);
        String t = text(g);
        // Splitting into three parts means "开始赚钱" appears twice with text after the last one, so
        // two groups still show the button and the rest are marked as reached.
        assertTrue(t, t.contains("信誉良好") && t.split("开始赚钱").length == 3);
        withText(g.getWindow().getDecorView(), "升级说明").performClick();
        assertTrue(page(next(g)).contains("等级说明"));
    }

    @Test
    public void vipPurchaseWithoutMoneyIsRefused() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity vip = open(UserVipActivity.class);
        ViewPager pager = vip.findViewById(R.id.userVipPager);
        waitUntil(() -> pager.getChildCount() > 0 && text(vip).contains("立即开通"));
        pager.getChildAt(0).findViewById(R.id.btnOpen).performClick();
        confirm();
        // Without money the confirmed purchase leads to the assets screen, and the VIP level stays
        // unchanged.
        assertEquals(AssetsActivity.class, next(vip).getClass());
        assertEquals("普通会员", ((TextView) vip.findViewById(R.id.vipName)).getText().toString());
    }

    @Test
    public void cardClaimedInTheHallIsUsedInMine() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity hall = open(UserCardActivity.class);
        ListView list = hall.findViewById(R.id.cardList);
        // Claims the first of the two cards in the hall; confirming opens my card list.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.gift).performClick();
        confirm();
        Activity mine = next(hall);
        ListView mineList = mine.findViewById(R.id.cardList);
        waitUntil(() -> mineList.getChildCount() == 2 && text(mine).contains("月费会员激活码"));
        mineList.getChildAt(0).findViewById(R.id.use).performClick();
        confirm();
        // Using the card marks it "已使用", and a freshly opened VIP screen then shows the monthly
        // level.
        waitUntil(() -> text(mine).contains("已使用"));
        Activity vip = open(UserVipActivity.class);
        waitUntil(() -> ((TextView) vip.findViewById(R.id.vipName)).getText().toString().equals("月费会员"));
    }

    @Test
    public void darkRoomListsPunishedUsers() {
        Activity room = open(DarkRoomActivity.class);
        // Opened without logging in, the list still shows punished users and their reasons.
        waitUntil(() -> text(room).contains("用户 · 5"));
        assertTrue(text(room).contains("违规原因: 重大违规"));
    }

    @Test
    public void invitedUsersListsMyInvitees() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity from = open(UserFromActivity.class);
        // The invitee with UID 3 is listed with its group and name.
        waitUntil(() -> text(from).contains("UID: 3"));
        assertTrue(text(from).contains("普通用户 - 大白"));
    }

    @Test
    public void newUserEntersInviterCode() {
        loggedIn("admin", "admin888");
        Activity n = open(UserNewActivity.class);
        waitUntil(() -> n.findViewById(R.id.code).isShown());
        ((EditText) n.findViewById(R.id.code)).setText("3");
        n.findViewById(R.id.masterButton).performClick();
        // Entering code 3 binds the inviter, whose ID is then shown.
        waitUntil(() -> ((TextView) n.findViewById(R.id.masterText)).getText().toString().equals("（ID: 3）"));
    }

    @Test
    public void settingsLogOut() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity s = open(SettingActivity.class);
        s.findViewById(R.id.about_exit).performClick();
        assertTrue(s.isFinishing());
        // Logging out finishes the screen and clears the profile held by the application.
        assertNull(((MyApplication) s.getApplication()).getUserProfile());
    }

    @Test
    public void aPatternLoginLeftWithoutUnlockingIsDropped() {
        Activity login = login("dabai", "dabai123");
        // Builds the unlock screen from the intent the pattern login started.
        ActivityController<?> unlock = Robolectric.buildActivity(PatternUnlockActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertNotNull(CookieStore.getInstance(login).getCookies("127.0.0.1"));
        unlock.pause().stop().destroy();
        assertNull(CookieStore.getInstance(login).getCookies("127.0.0.1"));
    }

    @Test
    public void customerServiceThenAbout() {
        Activity c = open(CustomerActivity.class);
        // The customer-service screen shows the agent line once loaded, and its business entry
        // leads to the same about screen.
        waitUntil(() -> text(c).contains("问题咨询（工号:00001）"));
        c.findViewById(R.id.business).performClick();
        Activity about = next(c);
        waitUntil(() -> text(about).contains("商务合作请加微信"));
    }
}
