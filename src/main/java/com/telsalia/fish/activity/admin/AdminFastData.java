/*
 * Wraps a single list of quick-reply strings; the list is stored and returned as given, and is
 * null until set.
 */
package com.telsalia.fish.activity.admin;

import java.util.List;

public class AdminFastData {
    private List<String> fastReply;

    public List<String> getFastReply() {
        return fastReply;
    }

    public void setFastReply(List<String> fastReply) {
        this.fastReply = fastReply;
    }
}
