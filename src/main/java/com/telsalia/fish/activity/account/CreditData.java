/*
 * Holds one record made of identifiers, a status, title and text values, an amount with a coin
 * name, an integer dateline and a list of TaskRewardData. All members are plain fields behind
 * getters and setters with no checks, so every value is kept exactly as it was set. Apart from
 * dateline and the task list, every value is a String, so the amount in money must be parsed
 * before it is used in arithmetic.
 */
package com.telsalia.fish.activity.account;

import com.telsalia.fish.data.TaskRewardData;

import java.util.List;

public class CreditData {
    private String id;
    private String uid;
    private String unionid;
    private String status;
    private String title;
    private String text;
    /**
     * A String, not an Android Context, despite its name; getContext here returns text.
     */
    private String context;
    private String money;
    private String coinname;
    /**
     * The only numeric field; it is 0 when never set.
     */
    private int dateline;
    /**
     * Null until set; stored by reference, not copied. TaskRewardData is the type
     * GroupListActivity reads a title and tid from when forwarding a task card.
     */
    private List<TaskRewardData> task;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public List<TaskRewardData> getTask() {
        return task;
    }

    public void setTask(List<TaskRewardData> task) {
        this.task = task;
    }
}
