/*
 * Holds one notice as thirteen string fields, set and read through plain accessors with no
 * validation or conversion. Every value, including ids, times and flags, stays exactly as the text
 * it was given.
 */
package com.telsalia.fish.bean;

/**
 * 通知详情实体
 */
public class NoticeEntity {

    private String id;
    private String author;
    private String subject;
    private String type;
    private String groups;
    /**
     * displayorder is text, so sorting notices by it with String.compareTo puts "10" before "9".
     * Parse it to a number before ordering.
     */
    private String displayorder;
    /**
     * starttime and endtime are also strings, and no format is enforced here. Code that checks
     * whether a notice is active must parse them and handle a null or unparseable value.
     */
    private String starttime;
    private String endtime;
    private String message;
    /**
     * The four new* fields are set and read independently of the notice fields above, and nothing
     * ties their values to each other.
     */
    private String newpush;
    private String newpm;
    private String newprompt;
    private String newmypost;

    public void setNewpush(String newpush) {
        this.newpush = newpush;
    }

    public void setNewpm(String newpm) {
        this.newpm = newpm;
    }

    public void setNewprompt(String newprompt) {
        this.newprompt = newprompt;
    }

    public void setNewmypost(String newmypost) {
        this.newmypost = newmypost;
    }

    public String getNewpush() {
        return newpush;
    }

    public String getNewpm() {
        return newpm;
    }

    public String getNewprompt() {
        return newprompt;
    }

    public String getNewmypost() {
        return newmypost;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getMessage() {
        return message;
    }

    public String getGroups() {
        return groups;
    }
}
