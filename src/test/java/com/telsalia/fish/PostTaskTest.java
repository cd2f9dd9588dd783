/*
 * Logs in as xiaoyu before every test and starts the app, then drives posting a task through the
 * type, base and step screens, the list of my posted tasks on the manage screen, and renaming a
 * task through its edit screen. Each screen is taken from the one before it with next or follow. A
 * result from the edit screen is handed back by hand through Robolectric shadows, because the
 * screens are not linked by a running system. The checks read visible text and toasts after the
 * server's replies.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.fish.activity.taskpost.ManageTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostTaskTest extends Harness {

    private Activity main;

    /**
     * Runs before each test, so every test starts logged in, with main holding the started app's
     * home screen.
     */
    @Before
    public void logIn() {
        login("xiaoyu", "xiaoyu123");
        main = startApp();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void postedTaskIsListedInTheHall() {
        main.findViewById(R.id.postTask).performClick();
        Activity types = next(main);
        ((CheckBox) types.findViewById(R.id.checkRule)).setChecked(true);
        // The click is repeated on every poll until a screen has been started, because an early
        // click may start none.
        waitUntil(() -> {
            types.findViewById(R.id.vote).performClick();
            return shadowOf(types).peekNextStartedActivity() != null;
        });
        Activity base = follow(types);
        type(base, R.id.platform, "拼多多");
        type(base, R.id.taskTitle, "帮忙砍一刀");
        type(base, R.id.taskReward, "0.5");
        type(base, R.id.taskNum, "10");
        base.findViewById(R.id.nextStep).performClick();
        Activity step = follow(base);
        type(step, R.id.stepName, "填写拼多多昵称");
        step.findViewById(R.id.addInfo).performClick();
        step.findViewById(R.id.postTask).performClick();
        // The first press of 发布 leads to the manage screen, the sign that the task was posted.
        assertTrue(next(step) instanceof ManageTaskActivity);
        // A second press on the same step screen is refused for lack of 余额, yet the task from the
        // first press still shows in the hall.
        step.findViewById(R.id.postTask).performClick();
        waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.menuTask).performClick();
        Activity hall = next(main);
        waitUntil(() -> visibleText(hall.getWindow().getDecorView()).contains("帮忙砍一刀"));
    }

    private static ListView myTasks() {
        Activity manage = Robolectric.buildActivity(ManageTaskActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.manageList);
        // Waits for both an adapter and at least one row, since the rows come from the server's
        // reply.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void myPostedTasksAreListed() {
        String text = visibleText(myTasks());
        assertTrue(text, text.contains("快手") && text.contains("抖音"));
        // 微信 must be absent, because it is not among the tasks that xiaoyu has posted.
        assertFalse(text, text.contains("微信"));
    }

    @Test
    public void ownerRenamesATaskAndSeesTheNewTitle() {
        ListView list = myTasks();
        // A null view at position 0 opens the first listed task's centre.
        list.performItemClick(null, 0, 0);
        Activity view = next((Activity) list.getContext());
        waitUntil(() -> ((TextView) view.findViewById(R.id.taskLog)).getText().toString().startsWith("接单记录"));
        view.findViewById(R.id.taskEdit).performClick();
        Activity edit = next(view);
        type(edit, R.id.taskTitle, "新的悬赏标题");
        edit.findViewById(R.id.nextStep).performClick();
        waitUntil(edit::isFinishing);
        // The edit screen's result is passed to the centre by hand; the centre must then show the
        // new title.
        shadowOf(view).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("新的悬赏标题", ((TextView) view.findViewById(R.id.taskTitle)).getText().toString());
    }
}
