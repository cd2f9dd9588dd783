/*
 * Models the chat service reply in two layers: an outer code, then a DataBean with result_status,
 * a token and the list of MessageBean messages. ChatEntryActivity parses the reply with fastjson
 * into this class and reads msg_list only after code is 200 and result_status is 2000. The
 * snake_case accessor names match the reply's keys, which is how the parser fills each field.
 * MessageBean is shared by the session list and ChatAdapter's rows.
 */
package com.telsalia.fish.activity.chat;

import java.util.List;

public class ChatData {
    /**
     * The first check ChatEntryActivity makes; anything but 200 goes to ChatError, and the value
     * is 0 when the key is absent.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The second-level status; ChatEntryActivity accepts only 2000 and passes every other
         * value to ChatError.
         */
        private int result_status;
        private String token;
        /**
         * May be null; ChatEntryActivity.setAdapter checks for that and shows an empty list.
         */
        private List<MessageBean> msg_list;

        public int getResult_status() {
            return result_status;
        }

        public void setResult_status(int result_status) {
            this.result_status = result_status;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public List<MessageBean> getMsg_list() {
            return msg_list;
        }

        public void setMsg_list(List<MessageBean> msg_list) {
            this.msg_list = msg_list;
        }
    }

    public static class MessageBean {
        /**
         * The partner key: ChatEntryActivity keeps one session per account and passes it as "uid"
         * to ChatActivity, and GroupListActivity sends the task card to it.
         */
        private String account;
        private String uid;
        private String uid_nickname;
        private String uid_face;
        /**
         * Values the screens act on are image, audio, packet and task; anything else, null
         * included, is shown as plain content.
         */
        private String msg_type;
        /**
         * For task messages this is passed to Jump.taskView, and for packets to openPackageAction.
         */
        private String msg_extend;
        /**
         * For an image this is the picture location that is loaded and enlarged; for a task it is
         * rendered as HTML; otherwise it is shown as text.
         */
        private String content;
        /**
         * "1" marks my own message; the session list skips those, and ChatAdapter places them on
         * the right.
         */
        private String is_my;
        private String create_time;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid_nickname() {
            return uid_nickname;
        }

        public void setUid_nickname(String uid_nickname) {
            this.uid_nickname = uid_nickname;
        }

        public String getUid_face() {
            return uid_face;
        }

        public void setUid_face(String uid_face) {
            this.uid_face = uid_face;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public String getMsg_extend() {
            return msg_extend;
        }

        public void setMsg_extend(String msg_extend) {
            this.msg_extend = msg_extend;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getIs_my() {
            return is_my;
        }

        public void setIs_my(String is_my) {
            this.is_my = is_my;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
