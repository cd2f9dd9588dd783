/*
 * Holds only a MessageEntity; callers read the outcome from that message, which is null if never
 * set.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.MessageEntity;

public class UserRegisterData {
    private MessageEntity message;

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }
}
