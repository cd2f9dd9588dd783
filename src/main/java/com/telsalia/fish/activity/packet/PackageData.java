/*
 * Holds the data for one packet screen: header values such as chainMode, isOpen, money and count
 * fields, pay fields and download URLs, plus a list of ListBean rows. Each field has a plain
 * getter and setter with no checks. In the shown code, PackageAdapter reads chainMode and isOpen
 * from the header and uid, username, slogan, money, bonus and mode from each row.
 */
package com.telsalia.fish.activity.packet;

import java.util.List;

public class PackageData {

    /**
     * PackageAdapter treats "1" as the compact row style and anything else as the detailed style.
     */
    private String chainMode;
    private String androidDownUrl;
    private String iosDownUrl;
    /**
     * These money and count fields are kept as strings, unlike packageMoney, packageNum and
     * extract below, which are ints that read 0 when never set.
     */
    private String allMoney;
    private String bonusMoney;
    private String bonusNum;
    private String surplusNum;
    private int packageMoney;
    private int packageNum;
    private int extract;
    private String alreadyJoin;
    /**
     * Compared with "0" by PackageAdapter; together with a row's bonus of 1 it marks a packet as
     * still claimable in the compact style.
     */
    private String isOpen;
    private String uid;
    private String payCoin;
    private String payCash;
    private String payCoinName;
    private String payCashName;
    private String payCoinNum;
    private String payCashNum;

    /**
     * The rows of the screen; null unless set, since there is no default list.
     */
    private List<ListBean> list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusNum() {
        return bonusNum;
    }

    public void setBonusNum(String bonusNum) {
        this.bonusNum = bonusNum;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(int packageMoney) {
        this.packageMoney = packageMoney;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    public int getExtract() {
        return extract;
    }

    public void setExtract(int extract) {
        this.extract = extract;
    }

    public void setChainMode(String chainMode) {
        this.chainMode = chainMode;
    }

    public String getChainMode() {
        return chainMode;
    }

    public void setAndroidDownUrl(String androidDownUrl) {
        this.androidDownUrl = androidDownUrl;
    }

    public String getAndroidDownUrl() {
        return androidDownUrl;
    }

    public void setIosDownUrl(String iosDownUrl) {
        this.iosDownUrl = iosDownUrl;
    }

    public String getIosDownUrl() {
        return iosDownUrl;
    }

    public String getAlreadyJoin() {
        return alreadyJoin;
    }

    public void setAlreadyJoin(String alreadyJoin) {
        this.alreadyJoin = alreadyJoin;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getPayCoin() {
        return payCoin;
    }

    public void setPayCoin(String payCoin) {
        this.payCoin = payCoin;
    }

    public String getPayCash() {
        return payCash;
    }

    public void setPayCash(String payCash) {
        this.payCash = payCash;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    public String getPayCashName() {
        return payCashName;
    }

    public void setPayCashName(String payCashName) {
        this.payCashName = payCashName;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public String getPayCashNum() {
        return payCashNum;
    }

    public void setPayCashNum(String payCashNum) {
        this.payCashNum = payCashNum;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One packet row; PackageAdapter shows username, uid, slogan, money and mode from it and uses
     * bonus to choose its look.
     */
    public static class ListBean {
        private String pid;
        /**
         * Used both to build the avatar request and as the touid extra when the avatar is tapped.
         */
        private String uid;
        private String username;
        /**
         * "GM" and "share" pick their own labels in PackageAdapter; any other value gets the
         * default label.
         */
        private String mode;
        private String taskId;
        /**
         * PackageAdapter calls isEmpty on this, and an empty slogan shows the fixed greeting
         * instead.
         */
        private String slogan;
        private String dateline;
        /**
         * Shown as given between a currency sign and a unit, with no parsing or formatting.
         */
        private String money;
        /**
         * Stored as text; the share-task rows apply the same decrement pattern to their own num
         * field.
         */
        private String num;
        /**
         * A value of 1 selects the closed-packet look in PackageAdapter; any other value, 0 by
         * default, selects the opened look.
         */
        private long bonus;
        /**
         * A long like bonus, so it reads 0 when never set.
         */
        private long bonustime;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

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

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        /**
         * Compared against 1 by PackageAdapter.
         */
        public long getBonus() {
            return bonus;
        }

        public void setBonus(long bonus) {
            this.bonus = bonus;
        }

        public long getBonustime() {
            return bonustime;
        }

        public void setBonustime(long bonustime) {
            this.bonustime = bonustime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
