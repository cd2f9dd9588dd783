/*
 * Lists chat sessions built from the server's recent messages and opens a chat on tap. onResume
 * reloads the list whenever the screen returns, setAdapter filters the reply into the sessions
 * field and the list rows together, and the click listener looks a session up by row position.
 * openSession then turns that message into the extras ChatActivity reads.
 */
package com.telsalia.fish.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.ChatError;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat sessions: the latest message of each user who wrote to me, newest first. A tap opens
 * the chat with that user.
 */
public class ChatEntryActivity extends AppCompatActivity {

    protected CommonToolbar toolbar;
    private ListView sessionList;
    /**
     * Kept parallel to the adapter rows: entry i is the message shown in row i, and both are
     * filled in the same loop in setAdapter.
     */
    private final List<ChatData.MessageBean> sessions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_entry);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("消息中心");
        sessionList = findViewById(R.id.sessionList);
        sessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSession(sessions.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSessionData();
    }

    protected void openSession(ChatData.MessageBean session) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The partner is identified by the message's account; the nickname extra is added only
        // when the message has one, so otherwise the chat screen gets no "nickname" extra.
        intent.putExtra("mode", "task");
        intent.putExtra("uid", session.getAccount());
        intent.putExtra("appcode", "niubang");
        if (session.getUid_nickname() != null) {
            intent.putExtra("nickname", session.getUid_nickname());
        }
        startActivity(intent);
    }

    private void getSessionData() {
        Map<String, String> params = new HashMap<>();
        params.put("order", "2");
        params.put("limit", "30");
        NetUtils.post("https://chat.backend.example/chat/user/getMsgPageList", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ChatEntryActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                ChatData chatData = JSON.parseObject(json, ChatData.class);
                // The reply has two status levels: the outer code must be 200 and the inner
                // result_status 2000, and either mismatch shows that code instead of updating the
                // list.
                if (chatData.getCode() != 200) {
                    ChatError.showError(ChatEntryActivity.this, chatData.getCode());
                } else if (chatData.getData().getResult_status() != 2000) {
                    ChatError.showError(ChatEntryActivity.this, chatData.getData().getResult_status());
                } else {
                    setAdapter(chatData.getData().getMsg_list());
                }
            }
        });
    }

    private void setAdapter(List<ChatData.MessageBean> msgList) {
        // Clearing first keeps sessions in step with the new rows; a null message list leaves both
        // empty, so an empty adapter replaces the old rows.
        sessions.clear();
        List<Map<String, String>> items = new ArrayList<>();
        Set<String> users = new HashSet<>();
        if (msgList != null) {
            for (ChatData.MessageBean message : msgList) {
                // Messages with is_my "1" are skipped, and Set.add returns false for an account
                // already seen, so only the first message per account in list order becomes a row:
                // for messages from A, B, A the rows are A's first message and B.
                if (!"1".equals(message.getIs_my()) && users.add(message.getAccount())) {
                    sessions.add(message);
                    Map<String, String> item = new HashMap<>();
                    // Falls back to the account when no nickname is set; the second line is the
                    // summary, two spaces, then the create time.
                    item.put("name", message.getUid_nickname() != null ? message.getUid_nickname() : message.getAccount());
                    item.put("text", summary(message) + "  " + message.getCreate_time());
                    items.add(item);
                }
            }
        }
        sessionList.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[]{"name", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    static CharSequence summary(ChatData.MessageBean message) {
        // String.valueOf turns a null type into "null", which takes the default branch. Task
        // content goes through Html.fromHtml, but the caller concatenates the result into a
        // String, so tags are dropped and only their text shows.
        switch (String.valueOf(message.getMsg_type())) {
            case "image":
                return "[图片]";
            case "audio":
                return "[语音]";
            case "packet":
                return "[红包] " + message.getContent();
            case "task":
                return Html.fromHtml("[任务] " + message.getContent());
            default:
                return message.getContent();
        }
    }
}
