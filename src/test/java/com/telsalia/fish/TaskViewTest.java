/*
 * Exercises the task detail screen reached from the home grid: taking a task while logged out,
 * taking one while logged in and seeing the remaining count fall, listing taken tasks, and bidding
 * on a slot. openTask and userTab are shared setups. openTask can be called again on the same
 * MainActivity to re-read a task after a change.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.activity.user.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskViewTest extends Harness {

    /** Scrolls home down to its task grid, taps the row, waits until the task view it opens shows the text. */
    private static Activity openTask(Activity main, int row, String shows) {
        ((RecyclerView) main.findViewById(R.id.mainRecycle)).scrollToPosition(3);
        // The grid exists only once the home list has scrolled to position 3, so this wait covers
        // its first layout.
        waitUntil(() -> main.findViewById(R.id.gridTask) != null);
        ((ViewGroup) main.findViewById(R.id.gridTask)).getChildAt(row).performClick();
        Activity view = next(main);
        // Waiting on the expected text rather than on the screen alone lets the task's details
        // finish loading.
        waitUntil(() -> text(view).contains(shows));
        return view;
    }

    /** xiaoyu logged in, on the user tab; returns MainActivity. */
    private static Activity userTab() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> main.findViewById(R.id.myTask) != null);
        return main;
    }

    @Test
    public void homeTaskOpensItsViewAndTakingItLoggedOutAsksForLogin() {
        Activity view = openTask(startApp(), 1, "下载注册并实名");
        // The spaces between bounty and remaining count are matched literally.
        assertTrue(text(view).contains("赏金：4.00元    剩余：5个"));
        view.findViewById(R.id.btnJoin).performClick();
        // Logged out, the join button starts the login screen instead of taking the task.
        assertEquals(UserLoginActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takingATaskOpensItsSubmitScreenAndTheHallSeesOneLess() {
        // Logging in before startApp means the app starts with a profile already present.
        login("xiaoyu", "xiaoyu123");
        Activity main = startApp();
        Activity view = openTask(main, 1, "剩余：5个");
        view.findViewById(R.id.btnJoin).performClick();
        Activity submit = next(view);
        waitUntil(() -> text(submit).contains("已接单，请在1小时内完成提交！"));
        // The submit screen already reflects the take, with the count dropping from 5 to 4.
        assertTrue(text(submit).contains("剩余：4个"));
        // Reopening from the same home screen must also show 4, proving that the hall reads the
        // new count.
        openTask(main, 1, "剩余：4个");
    }

    @Test
    public void myTasksListsTheTaskITook() {
        Activity main = userTab();
        main.findViewById(R.id.myTask).performClick();
        Activity mine = next(main);
        waitUntil(() -> text(mine).contains("收藏店铺加购"));
        assertTrue(text(mine).contains("提交任务"));
    }

    @Test
    public void aBidOnAnOpenSlotShowsMyTaskAtMyPrice() {
        Activity main = userTab();
        main.findViewById(R.id.bidding).performClick();
        Activity bidding = next(main);
        // Booth 2 shows no bid yet; this is the open slot the test bids on.
        waitUntil(() -> text(bidding).contains("展位2：暂无竞价"));
        // The first fragment holds today's bidding list.
        ListView today = ((FragmentActivity) bidding).getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.biddingList);
        // Row 1 is booth 2; clicking it starts a task picker for a result.
        today.performItemClick(today.getChildAt(1), 1, 0);
        Intent pick = shadowOf(bidding).getNextStartedActivity();
        // The picker is not run, so its answer is delivered directly as a task JSON with id 101.
        shadowOf(bidding).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("taskJson", "{\"task_id\":\"101\",\"title\":\"关注抖音号并截图\"}"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auditReason)).setText("20");
        dialog.findViewById(R.id.positiveButton).performClick();
        // The price entered as 20 is shown formatted as 20.0, and the row changes only after the
        // bid is saved.
        waitUntil(() -> visibleText(today.getChildAt(1)).contains("当前价格：20.0元"));
        assertTrue(visibleText(today.getChildAt(1)).contains("关注抖音号并截图"));
    }
}
