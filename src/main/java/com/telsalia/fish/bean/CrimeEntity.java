/*
 * A plain holder of seven String fields with getters and setters. It does no parsing, so ids and
 * time-named values stay as the text they were set with, and unset fields stay null.
 */
package com.telsalia.fish.bean;

public class CrimeEntity {
    private String cid;
    private String uid;
    /**
     * dateline is text; convert it before comparing or formatting it as a time.
     */
    private String dateline;
    private String reason;
    private String action;
    private String groupexpiry;
    /**
     * operatorid is stored apart from uid, and nothing here ties the two together.
     */
    private String operatorid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getGroupexpiry() {
        return groupexpiry;
    }

    public void setGroupexpiry(String groupexpiry) {
        this.groupexpiry = groupexpiry;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }
}
