/*
 * Wraps a single MessageEntity, read from the "message" key of a thread-view reply.
 */
package com.telsalia.fish.activity.forum;

import com.telsalia.fish.bean.MessageEntity;

public class ViewThreadData {
    private MessageEntity message;

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }
}
