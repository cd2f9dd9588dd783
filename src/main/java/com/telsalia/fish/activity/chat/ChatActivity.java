/*
 * Runs a one-to-one chat screen for the peer named by the launching intent. It loads a page of
 * recent messages, listens for pushed messages through ChatUtils, and sends text, image, packet
 * and task messages. Each send goes to one of two endpoints, chosen by the "task" mode, and is
 * echoed into msgData at once so the ChatAdapter can render it. Picker screens are opened with
 * request codes 101 to 104, and their results come back through onActivityResult into sendTextMsg
 * or the input box. The record button only drives the permission requests and the cancel hint.
 */
package com.telsalia.fish.activity.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.admin.AdminWordActivity;
import com.telsalia.fish.activity.packet.PackageLogActivity;
import com.telsalia.fish.activity.packet.PacketPostActivity;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.ChatError;
import com.telsalia.fish.base.ChatUtils;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.PermissionTools;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, and onClick dispatches on view id for the send button,
 * the input toggles, the more-menu entries and the admin shortcut.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Peer id read from the "uid" extra. It is used as to_uid or to_account in requests and to
     * filter pushed messages.
     */
    private String sessionId;
    /**
     * Sent as to_white_platform_code when loading and as to_app_code when sending in task mode. It
     * is forwarded as "appcode" to FriendSettingActivity only when present.
     */
    private String sessionCode;        //客户端编码
    private String taskIcon;
    /**
     * "task" selects the platform-code request fields and the sendChat endpoint, while any other
     * value, including null, uses the plain chat endpoints.
     */
    private String mode;
    private ListView msgList;
    private ChatAdapter chatAdapter;
    private LinearLayout moreMenu, recordTimeBox;
    private TextView recordTips,imRecord;
    private ImageView imChange, imMore;
    private EditText imEdit;
    private Button sendBtn;
    private AnimationDrawable animation;
    private UserProfileData userProfile;
    /**
     * Starts as an empty list, so pushed and sent messages can be appended before the first page
     * arrives. The null checks elsewhere guard the setAdapter branch that assigns a possibly null
     * list directly.
     */
    private List<ChatData.MessageBean> msgData = new ArrayList<>();
    private File recordFile;
    /**
     * Set by the first long press on the record button and cleared on touch release. It makes one
     * press ask for permissions only once, and lets move events update the cancel hint only during
     * a press.
     */
    private boolean alreadyLongClick = false;
    private ChatUtils.OnMessageListener onMessageListener;
    /**
     * Input mode read by imChangeAction: "text" shows imEdit, and anything else the record button.
     */
    private String msgMode="text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");

        toolbar.setTitle("聊天窗口");
        // Quick-reply shortcut, hidden by default and shown only to users whose group id is "1".
        // The same check gates the packet entry in onClick.
        final LinearLayout adminFast=findViewById(R.id.adminFast);
        adminFast.setVisibility(View.GONE);
        userProfile = ((MyApplication)getApplication()).getUserProfile();
        if (userProfile!=null){
            // getVariables() is dereferenced without a null check, so a loaded profile must carry
            // its variables.
            if (userProfile.getVariables().getGroupid().equals("1")){
                adminFast.setVisibility(View.VISIBLE);
                adminFast.setOnClickListener(this);
            }
        }
        sessionId = getIntent().getStringExtra("uid");
        // Without a peer id the screen closes at once and none of the views below are bound. The
        // overridden finish() tolerates the missing adapter.
        if (sessionId == null) {
            Toast.makeText(this, "聊天对象获取失败，返回重试！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mode = getIntent().getStringExtra("mode");
            sessionCode = getIntent().getStringExtra("appcode");
            toolbar.setMenuText("···");
            String nickname = getIntent().getStringExtra("nickname");    //聊天对象昵称
            if (nickname != null) {
                toolbar.setTitle(nickname);
            }
            // The single toolbar menu item opens friend settings for this peer whatever position
            // is reported.
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    Intent intent = new Intent(ChatActivity.this, FriendSettingActivity.class);
                    if (sessionCode != null) {
                        intent.putExtra("appcode", sessionCode);
                    }
                    intent.putExtra("uid", sessionId);
                    startActivity(intent);
                }
            });
            msgList = findViewById(R.id.msgList);
            moreMenu = findViewById(R.id.moreMenu);
            moreMenu.setVisibility(View.GONE);
            recordTimeBox = findViewById(R.id.recordTimeBox);
            recordTips = findViewById(R.id.recordTips);
            ImageView recordTime = findViewById(R.id.recordTime);
            // The drawable is read from the background after it is set, so animation refers to
            // that same instance.
            recordTime.setBackgroundResource(R.drawable.anim_record);
            animation = (AnimationDrawable) recordTime.getBackground();

            imChange = findViewById(R.id.imChange);
            imMore = findViewById(R.id.imMore);
            imEdit = findViewById(R.id.imEdit);
            imRecord = findViewById(R.id.imRecord);
            sendBtn = findViewById(R.id.sendBtn);

            imChange.setOnClickListener(this);
            imMore.setOnClickListener(this);
            sendBtn.setOnClickListener(this);
            // Focusing or tapping the input collapses the more menu and resets its icon to the
            // open state.
            imEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        moreMenu.setVisibility(View.GONE);
                        imMore.setImageResource(R.drawable.im_more_open);
                    }
                }
            });
            imEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.setVisibility(View.GONE);
                    imMore.setImageResource(R.drawable.im_more_open);
                }
            });
            // Non-empty text swaps the more button for the send button, and clearing the box, as a
            // successful send does, swaps them back. Whitespace-only text still shows the send
            // button, which onClick then rejects.
            imEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s!=null&&!s.toString().isEmpty()){
                        sendBtn.setVisibility(View.VISIBLE);
                        imMore.setVisibility(View.GONE);
                    }else {
                        sendBtn.setVisibility(View.GONE);
                        imMore.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Audio permission is asked first with code 101. Storage (code 102) is requested here
            // only when that first call returns true; otherwise onRequestPermissionsResult asks
            // for it after audio is granted. Returning false leaves the event unconsumed.
            imRecord.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!alreadyLongClick){
                        alreadyLongClick = true;
                        if (PermissionTools.requestPermission(ChatActivity.this, Manifest.permission.RECORD_AUDIO, 101)) {
                            PermissionTools.requestPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
                        }
                    }
                    return false;
                }
            });
            // Sliding up beyond the button height switches the hint to "release to cancel"
            imRecord.setOnTouchListener(new View.OnTouchListener() {
                // Y values are in the view's own coordinates, so moveY is the vertical distance
                // from the press point. For example, a height of 120 and a drag from 60 to -80
                // gives 140, which exceeds the height and shows the red cancel hint.
                private int startY;
                private int endY;
                private int moveY;
                private int viewHeight;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = (int)event.getY();
                            viewHeight = v.getMeasuredHeight();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (alreadyLongClick) {
                                endY = (int) event.getY();
                                moveY = Math.abs(startY - endY);
                                if (moveY > viewHeight) {
                                    recordTips.setTextColor(Color.parseColor("#ff5941"));
                                    recordTips.setText("手指松开，取消发送");
                                } else {
                                    recordTips.setTextColor(Color.parseColor("#666666"));
                                    recordTips.setText("手指上滑，取消发送");
                                }
                            }
                            break;
                        // On release the flag is cleared on both sides of the threshold, so the
                        // next long press asks for permissions again.
                        case MotionEvent.ACTION_UP:
                            if (alreadyLongClick) {
                                endY = (int) event.getY();
                                moveY = Math.abs(startY - endY);
                                if (moveY > viewHeight) {
                                    alreadyLongClick = false;
                                } else {
                                    alreadyLongClick = false;
                                }
                            }
                            break;
                    }
                    // Returning false lets the view's own touch handling continue, which the
                    // long-click listener above depends on.
                    return false;
                }
            });

            initRecorder();
            // The adapter is created with no list before the first page loads, so setAdapter
            // always takes its append branch when called from getMsgData.
            chatAdapter = new ChatAdapter(this, null, sessionId);
            msgList.setAdapter(chatAdapter);
            getMsgData();
            // A pushed message is kept when its account or its uid equals the peer id. The adapter
            // is refreshed only if at least one message was added.
            onMessageListener = new ChatUtils.OnMessageListener() {
                @Override
                public void onMessage(List<ChatData.MessageBean> messageBeans) {
                    if (messageBeans != null) {
                        boolean hasNew = false;
                        for (ChatData.MessageBean messageBean : messageBeans) {
                            if (messageBean.getAccount().equals(sessionId) && msgData != null) {
                                msgData.add(messageBean);
                                hasNew = true;
                            }
                            if (messageBean.getUid().equals(sessionId) && msgData != null) {
                                msgData.add(messageBean);
                                hasNew = true;
                            }
                        }
                        if (hasNew) {
                            chatAdapter.updateAdapter(msgData);
                            int size = msgData.size();
                        }
                    }
                }
            };
            // onDestroy sets this listener back to null.
            ChatUtils.getInstance(this).setOnMessageListener(onMessageListener);
            LinearLayout camera = findViewById(R.id.takePhoto);
            LinearLayout makePacket = findViewById(R.id.sendPacket);
            LinearLayout image = findViewById(R.id.selectImage);
            LinearLayout sendTask = findViewById(R.id.sendTask);
            camera.setOnClickListener(this);
            makePacket.setOnClickListener(this);
            image.setOnClickListener(this);
            sendTask.setOnClickListener(this);
            ImageView imFace=findViewById(R.id.imFace);
            imFace.setOnClickListener(this);
        }
    }

    /**
     * Requests up to 30 messages with order 2 and sources 1. Task mode addresses the peer by
     * platform code and account; otherwise the peer is addressed by uid.
     */
    private void getMsgData() {
        Map<String, String> params = new HashMap<>();
        params.put("order", "2");
        params.put("limit", "30");
        params.put("sources", "1");
        if (mode != null && mode.equals("task")) {
            params.put("to_white_platform_code", sessionCode);
            params.put("to_account", sessionId);
        } else {
            params.put("to_uid", sessionId);
        }
        NetUtils.post("https://chat.backend.example/chat/user/getMsgPageList", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                // With the adapter already created, a null list changes nothing, so a failed load
                // only shows the network error.
                setAdapter(null);
                NetError.showError(ChatActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // Two status layers: the envelope code must be 200 and the data result_status must
                // be 2000. Each failure shows the ChatError text for the code that failed.
                ChatData chatData = JSON.parseObject(json, ChatData.class);
                if (chatData.getCode() == 200) {
                    if (chatData.getData().getResult_status() == 2000) {
                        List<ChatData.MessageBean> newData = chatData.getData().getMsg_list();
                        // The page is reversed in place before display, so the adapter shows it in
                        // the opposite order to the server's.
                        Collections.reverse(newData);
                        setAdapter(newData);
                    } else {
                        ChatError.showError(ChatActivity.this, chatData.getData().getResult_status());
                    }
                } else {
                    ChatError.showError(ChatActivity.this, chatData.getCode());
                }
            }
        });
    }

    /**
     * With no adapter yet, the given list becomes msgData itself, possibly null. Otherwise a
     * non-empty list is appended to msgData and the adapter refreshed, and null or empty input is
     * ignored.
     */
    private void setAdapter(List<ChatData.MessageBean> newData) {
        if (chatAdapter == null) {
            msgData = newData;
            chatAdapter = new ChatAdapter(this, msgData, sessionId);
            msgList.setAdapter(chatAdapter);
        } else if (newData != null && newData.size() > 0) {
            msgData.addAll(newData);
            chatAdapter.updateAdapter(msgData);
        }
    }

    /**
     * Posts the message, then appends a local copy to msgData without waiting for the reply, so
     * the bubble appears at once even if the server later rejects it. msgExtend carries the packet
     * id or the task id for those types.
     */
    private void sendTextMsg(String msgType, String msgContent, String msgExtend) {
        Map<String, String> params = new HashMap<>();
        params.put("content", msgContent);
        params.put("msg_type", msgType);
        if (msgExtend != null) {
            params.put("msg_extend", msgExtend);
        }
        String url;
        // In task mode the profile is re-read. A missing profile or member uid "0" sends the user
        // to login and returns before anything is posted or echoed.
        if (mode != null && mode.equals("task")) {
            userProfile = ((MyApplication)getApplication()).getUserProfile();
            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                Jump.login(this);
                return;
            }
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("to_app_code", sessionCode);
            params.put("to_uid", sessionId);
            url = "https://api.backend.example/api/user/sendChat";
        } else {
            params.put("to_uid", sessionId);
            url = "https://chat.backend.example/chat/user/sendMsg";
        }
        // Function.setTaskSign is applied to the parameters for both endpoints.
        NetUtils.post(url, Function.setTaskSign(params), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ChatActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // The input is cleared on any successful HTTP response, before the envelope code
                // and status are checked.
                imEdit.setText("");
                ChatData chatData = JSON.parseObject(json, ChatData.class);
                if (chatData.getCode() == 200) {
                    String tipMessage = "";
                    if (chatData.getData().getResult_status() == 2009) {
                        tipMessage = "您还不是TA的好友<br><br>请先申请TA加好友<br><br>如有任务相关问题<br>从任务详情中进入沟通";
                    } else if (chatData.getData().getResult_status() == 2029) {
                        tipMessage = "TA还不是您的好友<br><br>请先添加TA为好友<br><br>如有任务相关问题<br>从任务详情中进入沟通";
                    } else if (chatData.getData().getResult_status() == 2999) {
                        tipMessage = "没有任务往来！<br><br>请先添加TA为好友";
                    }
                    // Statuses 2009, 2029 and 2999 show a confirm dialog that leads to friend
                    // settings. Any other status except 2000 goes to showErrorDialog, which
                    // therefore never receives these three codes from here.
                    if (chatData.getData().getResult_status() == 2009 || chatData.getData().getResult_status() == 2029 || chatData.getData().getResult_status() == 2999) {
                        Dialog.showConfirmDialog(ChatActivity.this, tipMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog.hideConfirmDialog();
                                Intent intent = new Intent(ChatActivity.this, FriendSettingActivity.class);
                                if (sessionCode != null) {
                                    intent.putExtra("appcode", sessionCode);
                                }
                                intent.putExtra("uid", sessionId);
                                startActivity(intent);
                            }
                        });
                    } else {
                        if (chatData.getData().getResult_status() != 2000) {
                            showErrorDialog(chatData.getData().getResult_status());
                        }
                    }
                } else {
                    ChatError.showError(ChatActivity.this, chatData.getCode());
                }
            }
        });
        // Local echo: it is marked is_my "1" and carries the current user's nickname and avatar
        // when a profile exists.
        ChatData.MessageBean messageBean=new ChatData.MessageBean();
        if (userProfile!=null){
            messageBean.setUid_nickname(userProfile.getVariables().getNickName());
            messageBean.setUid_face(userProfile.getVariables().getAvatar());
        }
        // Image content that does not start with "http" is treated as a path on the image host.
        // For example, "chat/a.jpg" gets the host URL prefixed, while a full http URL is kept as
        // is.
        if (msgType.equals("image")){
            if (msgContent!=null&&msgContent.startsWith("http")){
                messageBean.setContent(msgContent);
            }else {
                messageBean.setContent("https://image.backend.example/"+msgContent);
            }
        }else {
            messageBean.setContent(msgContent);
        }
        messageBean.setMsg_type(msgType);
        if (msgExtend!=null){
            messageBean.setMsg_extend(msgExtend);
        }
        messageBean.setIs_my("1");
        // The timestamp is produced by Function.timeFormat with the yyyy-MM-dd HH:mm:ss pattern.
        messageBean.setCreate_time(Function.timeFormat("yyyy-MM-dd HH:mm:ss",null));
        // msgData is null only after setAdapter assigned a null list; in that case no echo is
        // added.
        if (msgData!=null){
            msgData.add(messageBean);
            chatAdapter.updateAdapter(msgData);
        }
    }

    /**
     * Always shows the ChatError text first. Codes 2009 and 2029 then open friend settings in
     * apply mode, and -1 opens the more menu, hides the send button and calls imChangeAction.
     */
    private void showErrorDialog(final int code) {
        ChatError.showError(this, code);
        if (code == 2009 || code == 2029) {
            Intent intent = new Intent(ChatActivity.this, FriendSettingActivity.class);
            intent.putExtra("mode", "apply");
            intent.putExtra("uid", sessionId);
            startActivity(intent);
        }else if (code==-1){
            moreMenu.setVisibility(View.VISIBLE);
            imMore.setImageResource(R.drawable.im_more_close);
            imMore.setVisibility(View.VISIBLE);
            sendBtn.setVisibility(View.GONE);
            imChangeAction();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendBtn:
                // Whitespace-only input is refused, but non-blank input is sent untrimmed.
                if (imEdit.getText().toString().trim().isEmpty()){
                    Toast.makeText(this,"消息内容不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    sendTextMsg("text", imEdit.getText().toString(), null);
                }
                break;
            case R.id.imChange:
                // The more menu is collapsed before the input mode is toggled.
                moreMenu.setVisibility(View.GONE);
                imMore.setImageResource(R.drawable.im_more_open);
                imChangeAction();
                break;
            case R.id.imMore:
                if (moreMenu.getVisibility()==View.VISIBLE){
                    moreMenu.setVisibility(View.GONE);
                    imMore.setImageResource(R.drawable.im_more_open);
                }else {
                    moreMenu.setVisibility(View.VISIBLE);
                    imMore.setImageResource(R.drawable.im_more_close);
                }
                break;
            case R.id.imFace:
                Toast.makeText(this,"发送表情，正在开发中！",Toast.LENGTH_SHORT).show();
                break;
            // Camera and album both open ImageSelectActivity in chat mode under request code 101.
            // The picked image comes back as the imageOss extra.
            case R.id.takePhoto:
                Intent intent = new Intent(ChatActivity.this, ImageSelectActivity.class);
                intent.putExtra("mode", "chat");
                intent.putExtra("fast", "camera");
                startActivityForResult(intent, 101);
                break;

            case R.id.selectImage:
                Intent intent1 = new Intent(ChatActivity.this, ImageSelectActivity.class);
                intent1.putExtra("mode", "chat");
                intent1.putExtra("fast", "album");
                startActivityForResult(intent1, 101);
                break;
            case R.id.sendPacket:
                // Only group id "1" may open the packet composer, in group mode with this peer as
                // sessionId; other users get a toast.
                if (userProfile!=null&&userProfile.getVariables().getGroupid().equals("1")) {
                    Intent intent2 = new Intent(ChatActivity.this, PacketPostActivity.class);
                    intent2.putExtra("mode", "group");
                    intent2.putExtra("sessionId", sessionId);
                    startActivityForResult(intent2, 102);
                } else {
                    Function.toast(this, "只能群发红包，暂不支持单人红包！");
                }
                break;
            case R.id.sendTask:
                Intent intent3 = new Intent(ChatActivity.this, ManageTaskActivity.class);
                intent3.putExtra("mode", "selectTask");
                intent3.putExtra("from", "chat");
                startActivityForResult(intent3, 103);
                break;
            case R.id.adminFast:
                Intent intent4=new Intent(this, AdminWordActivity.class);
                intent4.putExtra("type","chat");
                intent4.putExtra("sessionId",sessionId);
                // The newest message is passed as preID only when it is a text whose content is
                // numeric. For example, a last text of "1024" is passed, but "hi" or an image is
                // not.
                if (msgData!=null&&msgData.size()>0){
                    if (msgData.get(msgData.size()-1).getMsg_type().equals("text")){
                        if (Function.isNumeric(msgData.get(msgData.size()-1).getContent())){
                            intent4.putExtra("preID",msgData.get(msgData.size()-1).getContent());
                        }
                    }
                }
                startActivityForResult(intent4,104);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            PermissionTools.verifyPermission(ChatActivity.this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                @Override
                public void onSuccess(String permission) {
                    PermissionTools.requestPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
                }

                @Override
                public void onRefuse(String permission) {
                    Dialog.toast(ChatActivity.this, "需要开启语音权限才能录取语音！");
                }

                @Override
                public void onDoNotAsk(String permission) {
                    Dialog.showConfirmDialog(ChatActivity.this, "需要开启语音权限才能录取语音", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            Tools.openPermissionSetting(ChatActivity.this, "all");
                        }
                    });
                }
            });
        }
        if (requestCode == 102) {
            PermissionTools.verifyPermission(ChatActivity.this, permissions, grantResults, new PermissionTools.onVerifyListener() {
                @Override
                public void onSuccess(String permission) {
                }

                @Override
                public void onRefuse(String permission) {
                    Dialog.toast(ChatActivity.this, "需要开启存储权限！");
                }

                @Override
                public void onDoNotAsk(String permission) {
                    Dialog.showConfirmDialog(ChatActivity.this, "需要开启存储权限", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            Tools.openPermissionSetting(ChatActivity.this, "all");
                        }
                    });
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String imageOss = data.getStringExtra("imageOss");
            // A missing or empty image key shows a failure toast instead of sending.
            if (imageOss!=null&&!imageOss.isEmpty()){
                sendTextMsg("image",imageOss,null);
            }else {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            String slogan = data.getStringExtra("slogan");
            String pid = data.getStringExtra("pid");
            sendTextMsg("packet", slogan, pid);
        }
        if (requestCode == 103 && resultCode == Activity.RESULT_OK && data != null) {
            taskIcon = data.getStringExtra("icon");
            String title = data.getStringExtra("title");
            String tid = data.getStringExtra("tid");
            sendTextMsg("task", title, tid);
            Log.d("tag", "onActivityResult: icon: " + taskIcon);
            Log.d("tag", "onActivityResult: title: " + title);
            Log.d("tag", "onActivityResult: tid: " + tid);
        }
        if (requestCode==104&&resultCode==Activity.RESULT_OK&&data!=null){
            String fastReply=data.getStringExtra("fastReply");
            imEdit.setText(fastReply);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops pushed messages from reaching this activity's list after it
        // is destroyed.
        ChatUtils.getInstance(this).setOnMessageListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        if (chatAdapter != null) {
            chatAdapter.closeAudio();
        }
    }

    /**
     * While msgMode is "text" this only shows a toast. From any other mode it returns to text
     * input, hides the record button and raises the keyboard.
     */
    private void imChangeAction(){
        if (msgMode.equals("text")){
            Dialog.toast(this,"暂不支持语音聊天！");
        }else {
            msgMode="text";
            imRecord.setVisibility(View.GONE);
            imEdit.setVisibility(View.VISIBLE);
            imChange.setImageResource(R.drawable.im_audio);
            Tools.showInput(this,imEdit);
        }
    }

    /**
     * Opens a packet in group mode for this peer, and requires a logged-in member uid, or else
     * jumps to login. The sign is the MD5 of the member uid, the packet id, the peer id and a
     * fixed suffix, concatenated in that order.
     */
    public void openPackageAction(final String packageId) {
        UserProfileData userProfile=((MyApplication)getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.login(this);
            return;
        }
        String to_uid=sessionId;
        Log.d("myLogs", "ChatActivity: s="+sessionId );
        String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + packageId+ to_uid + "PACKET_SIGN_SALT_PLACEHOLDER");
        Map<String, String> params = new HashMap<>();
        params.put("pid", packageId);
        params.put("mode", "group");
        params.put("formhash", userProfile.getVariables().getFormhash());
        params.put("subOpen", "true");
        params.put("sign", sign);
        NetUtils.post("https://www.packet.example/plugin.php?id=yz_clock:package&ac=open", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ChatActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // Both "success" and "robbed" count as opened: the message is toasted, the
                // adapter's dialog is dismissed and the packet log opens. Other codes show the
                // server message.
                if (result.getCode().equals("success") || result.getCode().equals("robbed")) {
                    Dialog.toast(ChatActivity.this, result.getMsg());
                    chatAdapter.dialogDismiss();
                    Intent intent = new Intent(ChatActivity.this, PackageLogActivity.class);
                    intent.putExtra("pid", packageId);
                    startActivity(intent);
                } else {
                    NetError.showMsg(ChatActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }

    private void initRecorder() {
    }
    private void sendRecord(File file, long time) {
    }
}
