package com.telsalia.fish.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.activity.chat.ChatData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 聊天连接：有聊天令牌时每 5 秒轮询 /chat/user/getMsgPageList（unread=1，只取未送达的新消息）
public class ChatUtils {

    public static int msgCount;
    private static ChatUtils instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnConnectListener onConnectListener;
    private OnMessageListener onMessageListener;
    private boolean connected;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!connected || NetUtils.getChatToken() == null) {
                connected = false;
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("order", "2");
            params.put("limit", "30");
            params.put("unread", "1");
            NetUtils.post("https://chat.backend.example/chat/user/getMsgPageList", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    ChatData chatData = JSON.parseObject(json, ChatData.class);
                    if (chatData != null && chatData.getCode() == 200 && chatData.getData() != null) {
                        List<ChatData.MessageBean> list = chatData.getData().getMsg_list();
                        if (list != null && list.size() > 0) {
                            if (onMessageListener != null) {
                                onMessageListener.onMessage(list);
                            } else {
                                setUnread(msgCount + list.size());
                            }
                            if (onConnectListener != null) onConnectListener.onMessage(list);
                        }
                    }
                    next();
                }

                @Override
                public void onFailure(int code) {
                    next();
                }
            });
        }
    };

    private ChatUtils(Context context) {
        this.context = context;
    }

    public static ChatUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) instance.closeConnect();
            instance = new ChatUtils(app);
        }
        return instance;
    }

    public void startConnect(OnConnectListener listener) {
        if (listener != null) onConnectListener = listener;
        if (!connected) {
            connected = true;
            handler.post(poll);
        }
    }

    public void closeConnect() {
        connected = false;
        handler.removeCallbacks(poll);
        msgCount = 0;
    }

    // 打开聊天界面即视为已读
    public void setOnMessageListener(OnMessageListener listener) {
        onMessageListener = listener;
        if (listener != null) setUnread(0);
    }

    private void setUnread(int count) {
        msgCount = count;
        if (onConnectListener != null) onConnectListener.onUnread(count);
    }

    private void next() {
        handler.removeCallbacks(poll);
        if (connected) handler.postDelayed(poll, 5000);
    }

    // 系统消息（提交、审核），发出即不管结果
    public static void sendWebMessage(String fromUid, String toAppCode, String toUid, String type, String content, String taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", fromUid);
        params.put("to_app_code", toAppCode);
        params.put("to_uid", toUid);
        params.put("msg_type", type);
        params.put("content", content);
        params.put("msg_extend", taskId);
        NetUtils.post("https://api.backend.example/api/user/sendChat", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    public interface OnConnectListener {
        void onMessage(List<ChatData.MessageBean> messages);

        void onUnread(int count);
    }

    public interface OnMessageListener {
        void onMessage(List<ChatData.MessageBean> messages);
    }
}
