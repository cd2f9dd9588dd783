/*
 * Mutable holder of five text values for one record: tid, uid, fuid, a title and a reward, all
 * stored as given and null until set.
 */
package com.telsalia.fish.data;

public class TaskRewardData {
    private String tid;
    private String uid;
    private String fuid;
    private String title;
    /**
     * reward is text; convert it before any arithmetic.
     */
    private String reward;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
