/*
 * Holds one packet record as parsed from a reply: the owner's uid and username, a mode, an amount,
 * the current user's income, a currency name, two counters, a list of steps and a log of per-user
 * entries. Fields are filled by name through setters; amounts, ids and times are kept as strings
 * and never parsed. Only the two counters are ints. The nested StepBean and LogBean are plain
 * records with no logic.
 */
package com.telsalia.fish.activity.packet;

import java.util.List;

public class PackageLogData {
    private String uid;
    private String username;
    private String mode;
    /**
     * money and myIncome are stored as received; no arithmetic or formatting is done on them here.
     */
    private String money;
    private String myIncome;
    private String coinCashName;
    /**
     * The int counters become 0 when the reply leaves them out, while missing string fields stay
     * null.
     */
    private int robbedNum;
    private int surplusNum;
    /**
     * Each step carries a title, an image address and a url; null if the reply has no "step"
     * array.
     */
    private List<StepBean> step;
    /**
     * One entry per user, with uid, username, income, lucky and opentime; null if the reply has no
     * "log" array.
     */
    private List<LogBean> log;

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

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMyIncome() {
        return myIncome;
    }

    public void setMyIncome(String myIncome) {
        this.myIncome = myIncome;
    }

    public String getCoinCashName() {
        return coinCashName;
    }

    public void setCoinCashName(String coinCashName) {
        this.coinCashName = coinCashName;
    }

    public int getRobbedNum() {
        return robbedNum;
    }

    public void setRobbedNum(int robbedNum) {
        this.robbedNum = robbedNum;
    }

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
    }

    public List<StepBean> getStep() {
        return step;
    }

    public void setStep(List<StepBean> step) {
        this.step = step;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    public static class StepBean {
        private String title;
        private String image;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class LogBean {
        private String uid;
        private String username;
        private String income;
        /**
         * Kept as plain text; nothing in this class reads or interprets its value.
         */
        private String lucky;
        /**
         * Stored as received; no date parsing or formatting happens here.
         */
        private String opentime;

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

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getLucky() {
            return lucky;
        }

        public void setLucky(String lucky) {
            this.lucky = lucky;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }
    }
}
