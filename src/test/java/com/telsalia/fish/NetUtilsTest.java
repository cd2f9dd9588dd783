/*
 * Tests NetUtils.post through a recording listener: the callback fills its fields, and the post
 * helper polls them until a body or a failure code is set. The tests check that callbacks run on
 * the main thread, that an HTTP error passes its status code, that an unreachable server gives
 * NET_ERROR, and that the login cookie is sent with later requests. A last test checks that a
 * picture from the app's host loads into the home screen.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest extends Harness {
    static final String HOME = "http://www.app-host.example/plugin.php?id=yz_base:common&ac=home&version=392";
    static final String PROFILE = "https://www.app.example/api/mobile/index.php?module=profile&mod=space&do=profile";

    /**
     * body and failure stay null until a callback fires, which is what the helper polls;
     * onMainThread records the thread of the last callback.
     */
    static class Answer implements NetUtils.onDisposeListener {
        String body;
        Integer failure;
        boolean onMainThread;

        public void onBefore(String url) {
        }

        public void onSuccess(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            body = response;
        }

        public void onFailure(int code) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            failure = code;
        }
    }

    static Answer post(String url, Map<String, String> params) {
        Answer a = new Answer();
        NetUtils.post(url, params, a);
        // Either field ends the wait, so success and failure take the same path back to the test.
        waitUntil(() -> a.body != null || a.failure != null);
        return a;
    }

    @Test
    public void postAnswersOnTheMainThread() {
        Answer a = post(HOME, null);
        assertTrue(a.onMainThread);
        // The home reply must parse as CommonData with its task section present.
        assertNotNull(JSON.parseObject(a.body, CommonData.class).getTask());
    }

    @Test
    public void httpErrorReachesOnFailureWithItsStatus() {
        Answer a = post("http://www.app.example/no/such/page", null);
        // The status is passed through unchanged, so a missing page gives 404 rather than a
        // generic error code.
        assertEquals(Integer.valueOf(404), a.failure);
        assertTrue(a.onMainThread);
    }

    @Test
    public void noServerReachesNetError() {
        backend.stop();
        // Stopping the backend turns the request into a connection failure, which is reported as
        // NET_ERROR.
        assertEquals(Integer.valueOf(NetError.NET_ERROR), post(HOME, null).failure);
    }

    @Test
    public void loginCookieIsKeptAndSentOnTheNextRequest() {
        // Before the login the profile reports member_uid 0; after the login form is posted, the
        // same request reports 2, which holds only if the cookie from the login reply was stored
        // and sent again.
        assertEquals("0", JSON.parseObject(post(PROFILE, null).body, UserProfileData.class).getVariables().getMember_uid());
        Map<String, String> params = new HashMap<>();
        params.put("username", "xiaoyu");
        params.put("password", "xiaoyu123");
        post("https://www.app.example/api/mobile/index.php?module=login&mod=logging&action=login&loginsubmit=yes", params);
        assertEquals("2", JSON.parseObject(post(PROFILE, null).body, UserProfileData.class).getVariables().getMember_uid());
    }

    @Test
    public void pictureFromTheAppsHostComesFromTheStandIn() {
        // Robolectric made the application, and with it NetUtils, before @Before set fish.server
        ImageView avatar = startApp().findViewById(R.id.imageCache);
        waitUntil(() -> {
            // Each poll advances the main looper by 250 ms, so delayed image work posted there can
            // run before the drawable is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return avatar.getDrawable() != null;
        });
    }
}
