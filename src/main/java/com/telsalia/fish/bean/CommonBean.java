/*
 * A flat holder of twenty-one String fields with getters and setters and no other logic. Every
 * value is a String, including ones named for counts, money, time or status, so callers must parse
 * them or compare them with equals. Any field left unset stays null.
 */
package com.telsalia.fish.bean;

public class CommonBean {
    private String tid;
    private String uid;
    private String bid;
    private String title;
    private String type;
    private String className;
    /**
     * reward and rewardCredit are separate fields; setting one leaves the other as it was.
     */
    private String reward;
    private String rewardCredit;
    /**
     * num and money are Strings, so "1" + "2" concatenates to "12"; parse them to numbers before
     * adding.
     */
    private String num;
    private String money;
    /**
     * status, display, viper, isRepeat and pass are plain Strings. Test them with equals against a
     * constant, because == compares references.
     */
    private String status;
    private String display;
    private String viper;
    private String isRepeat;
    private String pass;
    /**
     * browseCount and packetCount are Strings too. Compare them only after parsing, since as text
     * "9" sorts after "10".
     */
    private String browseCount;
    private String packetCount;
    /**
     * Stored exactly as given, with no parsing or time zone handling.
     */
    private String biddingTime;
    /**
     * pic and url are raw Strings; nothing here checks that they are valid links.
     */
    private String pic;
    private String url;
    private String reason;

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

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getRewardCredit() {
        return rewardCredit;
    }

    public void setRewardCredit(String rewardCredit) {
        this.rewardCredit = rewardCredit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getViper() {
        return viper;
    }

    public void setViper(String viper) {
        this.viper = viper;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    public String getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(String packetCount) {
        this.packetCount = packetCount;
    }

    public String getBiddingTime() {
        return biddingTime;
    }

    public void setBiddingTime(String biddingTime) {
        this.biddingTime = biddingTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
