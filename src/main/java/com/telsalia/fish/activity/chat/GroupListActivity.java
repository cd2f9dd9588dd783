/*
 * Reuses the session list to forward a task: onCreate parses the "share" extra only in "select"
 * mode, and openSession either falls back to the normal chat opening or sends the task card to the
 * tapped partner. Sending needs a logged-in profile and then closes the screen.
 */
package com.telsalia.fish.activity.chat;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.data.TaskRewardData;
import com.telsalia.fish.data.UserProfileData;

/**
 * The chat sessions to forward a task to ("mode" select, "share" = TaskRewardData JSON): a tap
 * sends the task card to that user. Without a task to share a tap opens the chat.
 */
public class GroupListActivity extends ChatEntryActivity {

    /**
     * Null unless mode is "select" and a share JSON is present; while null, taps open chats as in
     * the parent.
     */
    private TaskRewardData share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("share");
        if ("select".equals(getIntent().getStringExtra("mode")) && json != null) {
            share = JSON.parseObject(json, TaskRewardData.class);
            // toolbar is assigned in super.onCreate, so retitling has to come after that call.
            toolbar.setTitle("转悬赏群");
        }
    }

    @Override
    protected void openSession(ChatData.MessageBean session) {
        if (share == null) {
            super.openSession(session);
            return;
        }
        UserProfileData userProfile = Function.getUserProfile(this);
        // No profile or a member uid of "0" sends the user to login without forwarding anything.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        // The card goes from my uid to the partner's account with type "task", the task title as
        // content and the tid as extend; ChatAdapter later passes that extend to Jump.taskView.
        // The screen then closes after the toast.
        ChatUtils.sendWebMessage(userProfile.getVariables().getMember_uid(), "niubang", session.getAccount(), "task", share.getTitle(), share.getTid());
        Dialog.toast(this, "已转发");
        finish();
    }
}
