/*
 * Runs the app in food mode, selected by the fish.packet system property. The property is set
 * before each test and cleared after it, so other tests in the same JVM start in normal mode. Most
 * tests log in with WeChat from the user tab through foodLogin, which answers the WeChat screen
 * with a code. They then tap through the food screens and check toasts, lists and started intents.
 * tap idles the main looper after every click, so work posted by the click runs before the next
 * step.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.fish.activity.food.OrderDetailActivity;
import com.telsalia.fish.activity.share.ShareRankingActivity;
import com.telsalia.fish.activity.tool.WebBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Food mode: the stand-in's home config answers packet = food, so the app starts in FoodActivity. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest extends Harness {

    @Before
    public void foodMode() {
        System.setProperty("fish.packet", "food");
    }

    @After
    public void normalMode() {
        System.clearProperty("fish.packet");
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle runs what is already due on the main looper. Delayed tasks need idleFor, as in the
        // image test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app in food mode and logs in with WeChat from its 我的 tab; returns the food screen. */
    private static Activity foodLogin(String code) {
        return foodLogin(startApp(), code);
    }

    /**
     * Returns the same food screen that was passed in, now logged in.
     */
    private static Activity foodLogin(Activity food, String code) {
        tap(food, R.id.menuUser);
        tap(food, R.id.weChatLogin);
        Activity wx = weChat("food", code);
        wx.findViewById(R.id.weChatLogin).performClick();
        // The WeChat screen finishing marks the login as complete.
        waitUntil(wx::isFinishing);
        return food;
    }

    @Test
    public void weChatLoginOpensTakeawayLinksAndMyOrders() {
        login("xiaoyu", "xiaoyu123");
        Activity food = foodLogin("f1");
        tap(food, R.id.menuHome);
        // Resetting first means showedToast can only match a toast raised by this tap.
        ShadowToast.reset();
        tap(food, R.id.mtBox);
        // the link came back and goes to WeChat's mini program, which is not installed here
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端！"));
        tap(food, R.id.order);
        Activity orders = next(food);
        assertEquals(OrderDetailActivity.class, orders.getClass());
        ListView all = orders.findViewById(R.id.creditList);
        // Two orders are expected, and one of them is a reward task.
        waitUntil(() -> all.getChildCount() == 2);
        assertTrue(visibleText(all), visibleText(all).contains("悬赏任务"));
    }

    @Test
    public void privacyIsAskedOnlyUntilAgreed() {
        startApp();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Resetting ShadowDialog makes a null latest dialog after the second start mean that no
        // privacy dialog was shown.
        ShadowDialog.reset();
        startApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void giftTabSignsInOnceADay() {
        Activity food = foodLogin("f2");
        tap(food, R.id.menuGift);
        TextView sign = food.findViewById(R.id.signAction);
        waitUntil(() -> "立即签到".equals(sign.getText().toString()));
        sign.performClick();
        waitUntil(() -> "已签到".equals(sign.getText().toString()));
        // The first sign-in gives 10 points. The second tap must be refused with the once-a-day
        // toast, not with a missing-page error.
        assertEquals("10", ((TextView) food.findViewById(R.id.integral)).getText().toString());
        sign.performClick();
        waitUntil(() -> "今日已签到，明天再来".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast("请求页面不存在！"));
    }

    @Test
    public void posterEncodesTheShareLinkAndShowsTheInviteCode() {
        Activity food = loggedIn("xiaoyu", "xiaoyu123");
        tap(food, R.id.menuCenter);
        waitUntil(() -> {
            // The tap is repeated until it starts an activity. peek leaves the intent in place for
            // next to take.
            tap(food, R.id.poster);
            return shadowOf(food).peekNextStartedActivity() != null;
        });
        assertEquals(backend.origin() + "/reg.php?code=2", shadowOf(food).peekNextStartedActivity().getStringExtra("shareUrl"));
        Activity poster = next(food);
        // The share URL carries code 2, and the poster shows that code padded to six digits,
        // 000002.
        assertEquals("000002", ((TextView) poster.findViewById(R.id.inviteCode)).getText().toString());
        tap(food, R.id.rank);
        assertEquals(ShareRankingActivity.class, next(food).getClass());
    }

    @Test
    public void shopListsTheGoodsAndOpensOne() {
        Activity food = foodLogin("f3");
        tap(food, R.id.menuShop);
        Activity shop = next(food);
        ListView goods = shop.findViewById(R.id.goodsList);
        waitUntil(() -> goods.getChildCount() == 2);
        assertTrue(visibleText(goods), visibleText(goods).contains("瑞幸 生椰拿铁\n￥9.90"));
        // The second item opens the web browser on the goods page for id 2 in shop 1.
        goods.performItemClick(goods.getChildAt(1), 1, 0);
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.origin() + "/h5/goods?id=2&sid=1", page.getStringExtra("browserAddress"));
    }

    @Test
    public void helpShowsTheGuidePictures() {
        Activity food = startApp();
        tap(food, R.id.help);
        LinearLayout box = next(food).findViewById(R.id.imageBox);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Each check advances the clock by 250 ms so that delayed image batches arrive. Every
            // one of the eight guide images must have a drawable.
            for (int i = 0; i < box.getChildCount(); i++) if (((ImageView) box.getChildAt(i)).getDrawable() == null) return false;
            return box.getChildCount() == 8;
        });
    }
}
