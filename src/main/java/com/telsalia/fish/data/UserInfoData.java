/*
 * Flat mutable holder of thirteen text values about one user plus a flag object whose type,
 * FlagBean, is taken from NewUserData instead of being defined here; it has no logic and returns
 * null for anything not set.
 */
package com.telsalia.fish.data;

public class UserInfoData {
    private String uid;
    private String username;
    /**
     * isVip is a String, not a boolean, so callers compare its text; null, empty or any other
     * value is not interpreted here.
     */
    private String isVip;
    private String weChatAvatar;
    private String vipTime;
    private String shareCount;
    private String oaidCount;
    private String dateline;
    /**
     * num, earn, reward, high and high_reward are all text; totals or comparisons need parsing,
     * and a null or non-numeric value must be handled by the caller.
     */
    private String num;
    private String earn;
    private String reward;
    private String high;
    /**
     * The underscore is kept in the accessor names getHigh_reward and setHigh_reward, unlike the
     * camel-case fields around it.
     */
    private String high_reward;
    /**
     * Sharing NewUserData.FlagBean ties this class to that one; a change to FlagBean changes the
     * flag of both records.
     */
    private NewUserData.FlagBean flag;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getWeChatAvatar() {
        return weChatAvatar;
    }

    public void setWeChatAvatar(String weChatAvatar) {
        this.weChatAvatar = weChatAvatar;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getOaidCount() {
        return oaidCount;
    }

    public void setOaidCount(String oaidCount) {
        this.oaidCount = oaidCount;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getEarn() {
        return earn;
    }

    public void setEarn(String earn) {
        this.earn = earn;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getHigh_reward() {
        return high_reward;
    }

    public void setHigh_reward(String high_reward) {
        this.high_reward = high_reward;
    }

    public NewUserData.FlagBean getFlag() {
        return flag;
    }

    public void setFlag(NewUserData.FlagBean flag) {
        this.flag = flag;
    }
}
