/*
 * Drives picture picking through ImageSelectActivity and checks that picked pictures are uploaded
 * and shown. picture() writes a temporary PNG of a known width, choose() answers the selection
 * screen's album request with that file, and back() hands the finished screen's result to its
 * opener, since Robolectric does not deliver it. shows() waits until an ImageView holds a bitmap
 * of the expected width, and that width is how each test tells which picture ended up where.
 * changeAvatar, chat and list prepare the profile, the chat screen and the report lists.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.activity.taskjoin.JoinTaskActivity;
import com.telsalia.fish.activity.taskreport.TaskReportActivity;
import com.telsalia.fish.activity.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Pictures picked in ImageSelectActivity: uploaded for the chat and the avatar, filed with a report and a plea. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectTest extends Harness {

    /** A picture on the device, w×h pixels. */
    private static Uri picture(int w, int h) throws IOException {
        // The file lives only for this JVM. Its pixels are left at zero, and only its width and
        // height matter to the tests.
        File f = File.createTempFile("pick", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    /** Picks the picture from the album in the selection screen that from opened; returns that screen once it is done. */
    private static Activity choose(Activity from, Uri picture) {
        Activity select = next(from);
        // Some openers make the selection screen start the picker on its own. The album button is
        // pressed only when nothing has been started yet.
        if (shadowOf(select).peekNextStartedActivity() == null) select.findViewById(R.id.btnAlbum).performClick();
        // getNextStartedActivity takes the picker intent off the queue, and the answer returns the
        // file's Uri as RESULT_OK data.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        // The selection screen finishes once it has handled the picked picture. Callers that need
        // its result pass it on with back().
        waitUntil(select::isFinishing);
        return select;
    }

    /** Hands the finished screen's result to the screen that opened it for one. */
    private static void back(Activity to, Activity from) {
        // Forwards the finished screen's own result code and intent to the opener, as if the
        // system returned them.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits until the view shows a picture w pixels wide (Picasso hands pictures on in delayed batches). */
    private static void shows(ImageView v, int w) {
        waitUntil(() -> {
            // Every pass moves the looper clock forward by 250 ms, so batches that are posted with
            // a delay are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == w;
        });
    }

    /** xiaoyu changes her avatar on her profile to a w-pixel-wide picture. */
    private static void changeAvatar(int w) throws IOException {
        // The avatar picture is w×2, so a later check for width w tells it apart from the other
        // pictures in these tests.
        loggedIn("xiaoyu", "xiaoyu123");
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.avatarBox).performClick();
        back(profile, choose(profile, picture(w, 2)));
        waitUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** xiaoyu's chat with the admin, from the message centre. */
    private static Activity chat() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuCenter).performClick();
        Activity entry = next(main);
        ListView sessions = entry.findViewById(R.id.sessionList);
        // The wait asks for exactly one session before tapping. performItemClick with a null view
        // and position 0 opens it.
        waitUntil(() -> sessions.getAdapter() != null && sessions.getAdapter().getCount() == 1);
        sessions.performItemClick(null, 0, 0);
        Activity chat = next(entry);
        waitUntil(() -> text(chat).contains("欢迎来到鱼塘"));
        return chat;
    }

    /** The list of the pager's fragments that shows the text. */
    private static ListView list(FragmentActivity a, int id, String shows) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments whose view is not yet created are skipped instead of failing the lookup.
            ListView l = f.getView() == null ? null : f.getView().findViewById(id);
            if (l != null && visibleText(l).contains(shows)) return l;
        }
        // Thrown when no page's list shows the text, so a missing report fails at this point.
        throw new AssertionError("no list shows " + shows);
    }

    @Test
    public void aChangedAvatarAndAChatPictureAreUploadedAndShow() throws IOException {
        changeAvatar(3);
        Activity chat = chat();
        ListView msgs = chat.findViewById(R.id.msgList);
        // n is the message count before the picture is sent. The new message is expected at index
        // n.
        int n = msgs.getAdapter().getCount();
        chat.findViewById(R.id.selectImage).performClick();
        back(chat, choose(chat, picture(5, 4)));
        waitUntil(() -> msgs.getAdapter().getCount() == n + 1);
        // The row is built through the adapter, not taken from the ListView's children, so it does
        // not depend on the list having laid it out.
        View bubble = msgs.getAdapter().getView(n, null, msgs);
        // The message picture must be the 5-pixel-wide upload, and the sender's avatar the
        // 3-pixel-wide one set earlier.
        shows(bubble.findViewById(R.id.picMessage), 5);
        shows(bubble.findViewById(R.id.fromAvatar), 3);
    }

    @Test
    public void anAvatarTheAdminClearsIsTheDefaultAgain() throws IOException {
        changeAvatar(3);
        loggedIn("admin", "admin888");
        // Opens the shop page of the user whose id is "2", as the admin. A long press on the
        // avatar shows the dialog with the clear option.
        Activity shop = Robolectric.buildActivity(UserShopActivity.class, new Intent().putExtra("touid", "2")).setup().get();
        shop.findViewById(R.id.userAvatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clearAvatar).performClick();
        waitUntil(() -> "头像已清空".equals(ShadowToast.getTextOfLatestToast()));
        Activity chat = chat();
        ListView msgs = chat.findViewById(R.id.msgList);
        int n = msgs.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.imEdit)).setText("头像呢");
        chat.findViewById(R.id.sendBtn).performClick();
        waitUntil(() -> msgs.getAdapter().getCount() == n + 1);
        // After the clear, the avatar on the user's new message is expected to be 1 pixel wide,
        // not the 3-pixel upload.
        shows(msgs.getAdapter().getView(n, null, msgs).findViewById(R.id.fromAvatar), 1);
    }

    @Test
    public void aReportOnATakenTaskIsFiledAndAPleaAddsToItsThread() throws IOException {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(3);
        waitUntil(() -> main.findViewById(R.id.gridTask) != null);
        ((ViewGroup) main.findViewById(R.id.gridTask)).getChildAt(1).performClick();
        Activity view = next(main);
        waitUntil(() -> text(view).contains("下载注册并实名"));
        view.findViewById(R.id.btnJoin).performClick();
        next(view);
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.myTask) != null);
        main.findViewById(R.id.myTask).performClick();
        Activity mine = next(main);
        waitUntil(() -> text(mine).contains("下载注册并实名"));
        // The report action on the joined task opens the selection screen. The chosen 3×3 picture
        // is filed with the report, so its result is not passed back.
        withText(mine.getWindow().getDecorView(), "举报维权").performClick();
        choose(mine, picture(3, 3));

        FragmentActivity reports = Robolectric.buildActivity(TaskReportActivity.class).setup().get();
        waitUntil(() -> text(reports).contains("微信 - 下载注册并实名"));
        // A fresh joined-task list still shows the task but no longer offers the report action,
        // because it is already filed.
        Activity again = Robolectric.buildActivity(JoinTaskActivity.class).setup().get();
        waitUntil(() -> text(again).contains("下载注册并实名"));
        assertFalse(text(again).contains("举报维权"));

        ListView list = list(reports, R.id.reportList, "微信 - 下载注册并实名");
        // The first report row's view is opened to reach its message thread, which starts with one
        // message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.reportView).performClick();
        Activity thread = next(reports);
        ListView msgs = thread.findViewById(R.id.msgList);
        waitUntil(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
        thread.findViewById(R.id.reportPlea).performClick();
        // The plea adds a 4×3 picture to the thread as the second message, which is told apart by
        // its width of 4.
        back(thread, choose(thread, picture(4, 3)));
        waitUntil(() -> msgs.getAdapter().getCount() == 2);
        shows(msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.picMessage), 4);
    }
}
