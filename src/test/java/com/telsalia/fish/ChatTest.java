/*
 * Exercises chat and the tool screens around it: the message centre's session list, sending text
 * and task cards, following a user from chat settings, enlarging an image, copying a share link,
 * and setting an unlock pattern. openFirstSession is the shared way into a conversation: it waits
 * for the single session, opens it and waits for the welcome text. click finds a view by its text
 * where the test uses no ID. Results from picker screens are passed back by hand with
 * receiveResult.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.fish.activity.chat.ChatActivity;
import com.telsalia.fish.activity.shop.ShopListActivity;
import com.telsalia.fish.activity.tool.ImageEnlargeActivity;
import com.telsalia.fish.activity.tool.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Harness {

    /** Clicks the shown TextView with exactly this text. */
    private static boolean click(View v, String text) {
        // Searches depth-first. A match whose performClick returns false makes this call return
        // false, so the search goes on to later siblings.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Activity openFirstSession(Activity entry) {
        ListView list = entry.findViewById(R.id.sessionList);
        // A count of exactly 1 both waits for loading and catches any extra session.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Activity chat = next(entry);
        // The welcome text marks that the conversation has loaded.
        waitUntil(() -> visibleText(chat.getWindow().getDecorView()).contains("欢迎来到鱼塘"));
        return chat;
    }

    @Test
    public void messageCentreListsTheSessionAndAReplyIsStored() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuCenter).performClick();
        Activity entry = next(main);
        Activity chat = openFirstSession(entry);
        EditText edit = chat.findViewById(R.id.imEdit);
        edit.setText("收到，谢谢");
        chat.findViewById(R.id.sendBtn).performClick();
        // The box clears once the message has been sent.
        waitUntil(() -> edit.getText().length() == 0);
        // Reopening the session from the same entry screen loads the conversation again, so the
        // reply must have been stored.
        Activity again = openFirstSession(entry);
        waitUntil(() -> visibleText(again.getWindow().getDecorView()).contains("收到，谢谢"));
    }

    @Test
    public void aTaskCardShowsItsTitleAsTextInTheChatAndTheMessageCentre() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuCenter).performClick();
        Activity chat = openFirstSession(next(main));
        chat.findViewById(R.id.sendTask).performClick();
        Activity pick = next(chat);
        // The task picker's list loads asynchronously. Its first task is the one sent.
        waitUntil(() -> pick.findViewById(R.id.manageList) != null && ((ListView) pick.findViewById(R.id.manageList)).getCount() > 0);
        ((ListView) pick.findViewById(R.id.manageList)).performItemClick(null, 0, 0);
        // The picked task comes back as the picker's result intent and is sent as a card.
        shadowOf(chat).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        waitUntil(() -> visibleText(chat.getWindow().getDecorView()).contains("悬赏金额: "));
        // The card's text must not show raw markup, either in the chat or in the admin's message
        // centre.
        assertFalse(visibleText(chat.getWindow().getDecorView()).contains("<br>"));
        Activity admin = loggedIn("admin", "admin888");
        admin.findViewById(R.id.menuCenter).performClick();
        Activity entry = next(admin);
        waitUntil(() -> visibleText(entry.getWindow().getDecorView()).contains("悬赏金额: "));
        assertFalse(visibleText(entry.getWindow().getDecorView()).contains("<font"));
    }

    @Test
    public void addFriendFromTheChatShowsInMyFollows() {
        loggedIn("xiaoyu", "xiaoyu123");
        Intent intent = new Intent().putExtra("mode", "task").putExtra("uid", "3").putExtra("appcode", "niubang");
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The settings entry in the toolbar is reached by its text, since the test uses no ID for
        // it.
        assertTrue(click(chat.findViewById(R.id.toolbar), "···"));
        Activity setting = next(chat);
        setting.findViewById(R.id.addFriend).performClick();
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        Activity follows = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        // The follow list shows the followed user by UID.
        waitUntil(() -> visibleText(follows.getWindow().getDecorView()).contains("UID: 3"));
    }

    @Test
    public void enlargedImageShowsThePicture() {
        // The image URL points at the backend origin, so Picasso fetches a real file.
        Intent intent = new Intent().putExtra("imageUrl", backend.origin() + "/static/proof.png");
        Activity a = Robolectric.buildActivity(ImageEnlargeActivity.class, intent).setup().get();
        LinearLayout box = a.findViewById(R.id.imageBox);
        // Picasso hands decoded images on in delayed batches: let the clock run.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ((ImageView) box.getChildAt(0)).getDrawable() != null;
        });
    }

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        Intent intent = new Intent().putExtra("title", "任务鱼").putExtra("desc", "赚零花").putExtra("url", "http://down.example/a").putExtra("mode", "new");
        Activity a = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        a.findViewById(R.id.copyLink).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("http://down.example/a"));
        // Besides filling the clipboard, the share screen sets RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void patternUserSetsThePatternTwiceAndIsUnlocked() {
        // For dabai, login leads on to the pattern screen.
        Activity pattern = next(login("dabai", "dabai123"));
        GridView grid = pattern.findViewById(R.id.patternGrid);
        for (int round = 0; round < 2; round++) {
            // The same four cells are tapped in both rounds: the first round sets the pattern and
            // the second confirms it.
            for (int dot : new int[]{0, 1, 2, 5}) grid.performItemClick(null, dot, dot);
            pattern.findViewById(R.id.positive).performClick();
        }
        assertTrue(pattern.isFinishing());
    }
}
