/*
 * Provides the shared scaffolding for all the Robolectric tests. Before each test it starts a
 * Backend on a free loopback port and stops it afterwards. The static helpers drive the app as a
 * user would. waitUntil idles the main looper until a condition holds, and next/follow build
 * whichever activity a screen has just started. login, loggedIn and startApp perform the usual
 * entry sequences, and weChatAnswer and weChat feed in an auth response. visibleText and withText
 * walk view trees so that tests can assert on, or find and click, shown text.
 */
package com.telsalia.fish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsalia.fish.activity.tool.WelcomeActivity;
import com.telsalia.fish.activity.user.UserLoginActivity;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared by the tests and the start: the backend stand-in on loopback, and the app started the way a user starts it. */
public abstract class Harness {
    /**
     * Holds a new Backend for each test, so no test sees another test's state. Tests read origin()
     * from it to build expected URLs.
     */
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the operating system pick a free port. The resulting origin is published as
        // the "fish.server" system property before any activity is built.
        backend = Backend.start(0);
        System.setProperty("fish.server", backend.origin());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds (the network answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 30 seconds from the call. On timeout the helper throws an
        // AssertionError, so a missing answer fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling comes before the check, so callbacks that other threads have posted to the
            // main looper run first. The condition is therefore checked at least once, even if the
            // deadline has already passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The 20 ms pause lets network threads make progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the recorded queue, so a second call sees
        // only a later start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from);
        try {
            // Only explicit intents work here, because the class is resolved from the intent's
            // component name.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() runs the activity through create, start and resume with the started intent,
            // so it reads its extras as it would on a device.
            return Robolectric.buildActivity(c, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the activity starts another one, then starts that. */
    public static Activity next(Activity from) {
        Intent[] seen = new Intent[1];
        // peekNextStartedActivity leaves the intent queued, and follow then consumes it. The
        // one-element array only exists so the lambda can assign to it.
        waitUntil(() -> (seen[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return follow(from);
    }

    /** The launcher screen, run on until MainActivity (FoodActivity in food mode). */
    public static Activity startApp() {
        // Each pass hands over to whatever the current screen started. If no screen follows, next
        // times out after 30 seconds, so the loop cannot run forever.
        Activity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (!a.getClass().getSimpleName().matches("MainActivity|FoodActivity")) a = next(a);
        return a;
    }

    /** Logs in through the login screen, the last user's chat token dropped as logging out drops it; returns that screen (finished on success). */
    public static Activity login(String username, String password) {
        // The chat token is cleared first so that a token from an earlier login does not carry
        // over.
        NetUtils.setChatToken(RuntimeEnvironment.getApplication(), null);
        Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The wait ends on success (the screen finishing) or on failure (an error set on the
        // password field). The caller has to check which one happened.
        waitUntil(() -> login.isFinishing() || ((EditText) login.findViewById(R.id.password)).getError() != null);
        return login;
    }

    /** WeChat's answer to the app's auth request (state bind / login / update / food), delivered to WXEntryActivity as the WeChat app would; returns that screen. */
    public static WXEntryActivity weChatAnswer(int errCode, String state, String code) {
        // Builds the entry screen, then calls onResp directly with a SendAuth.Resp carrying the
        // given error code, state and code.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        entry.onResp(resp);
        return entry;
    }

    /** WeChat authorises the code for state: the WeChat screen the app opens, once it shows that WeChat user. */
    public static Activity weChat(String state, String code) {
        // The screen to follow is the one the entry screen starts after handling the response. It
        // counts as ready once its text includes the user label ending in the given code, e.g.
        // code "abc" expects "微信用户abc".
        Activity wx = follow(weChatAnswer(BaseResp.ErrCode.ERR_OK, state, code));
        waitUntil(() -> text(wx).contains("微信用户" + code));
        return wx;
    }

    /** The text of every shown TextView under the view, one a line. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        // Empty and hidden TextViews add nothing. Each shown text ends with a newline, so a test
        // can match neighbouring views with one string such as "a\nb".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        // Children are visited in order, depth first. A hidden parent also makes its children
        // report not shown, so a hidden subtree adds nothing.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(visibleText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The text of every shown TextView on the activity's screen. */
    public static String text(Activity a) {
        return visibleText(a.getWindow().getDecorView());
    }

    /** Logs in, then starts the app, which loads the profile the screens read; returns the main screen. */
    public static Activity loggedIn(String username, String password) {
        ((MyApplication) login(username, password).getApplication()).clearUserProfile();
        // The profile was cleared after login, so the wait below passes only once startApp has
        // loaded the profile again.
        Activity main = startApp();
        waitUntil(() -> ((MyApplication) main.getApplication()).getUserProfile() != null);
        return main;
    }

    /** The view under v whose text is exactly this, or null. */
    public static View withText(View v, String text) {
        // The match is exact on the text's string form and ignores visibility. The view itself is
        // checked before its children.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The first match in depth-first order is returned. Callers often take getParent() of it
        // to reach the clickable row.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
