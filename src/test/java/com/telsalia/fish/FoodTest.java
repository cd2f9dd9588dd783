package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telsalia.fish.activity.food.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app in food mode and logs in with WeChat from its 我的 tab; returns the food screen. */
    private static Activity foodLogin(String code) {
        Activity food = startApp();
        tap(food, R.id.menuUser);
        tap(food, R.id.weChatLogin);
        Activity wx = weChat("food", code);
        wx.findViewById(R.id.weChatLogin).performClick();
        waitUntil(wx::isFinishing);
        return food;
    }

    @Test
    public void weChatLoginOpensTheOrders() {
        Activity food = foodLogin("f1");
        tap(food, R.id.menuHome);
        tap(food, R.id.order);
        assertEquals(OrderDetailActivity.class, next(food).getClass());
    }
}
