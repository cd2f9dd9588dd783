/*
 * Carries two strings, messageval and messagestr, each stored and returned unchanged by its own
 * setter and getter, with no checks or conversion.
 */
package com.telsalia.fish.bean;

public class MessageEntity {
    private String messageval;
    private String messagestr;

    public void setMessageval(String messageval) {
        this.messageval = messageval;
    }

    public void setMessagestr(String messagestr) {
        this.messagestr = messagestr;
    }

    public String getMessageval() {
        return messageval;
    }

    public String getMessagestr() {
        return messagestr;
    }
}
