/*
 * Holds one response of the dividend log request, filled by JSON.parseObject in MinerActivity
 * through the setters by matching key names. Most values stay strings, and MinerActivity compares
 * them to "0" or parses them itself. joinReward, cycle and timer are numeric and stay 0 when the
 * response omits them. The nested LogBean holds one log row, and log holds the rows of the
 * requested page.
 */
package com.telsalia.fish.activity.miner;

import java.util.List;

public class MinerData {

    private String uid;
    /**
     * MinerActivity treats exactly "2" as an existing user and sends them to the task list;
     * anything else, including null, counts as new.
     */
    private String newUser;
    private String bonusMoney;
    /**
     * Payout is refused when this is null or the text "0"; any other value lets a tap go on to
     * getIncomeAction.
     */
    private String bonusSurplus;
    /**
     * Set directly as the miner count text in the header.
     */
    private String minerCount;
    private String minerFormat;
    private String incomeNum;
    /**
     * Compared with "0" as text before it is parsed as a float, so "0.00" counts as something to
     * collect but then fails the 0.01 minimum.
     */
    private String outputNum;
    private String outputCash;
    private String outputCoin;
    private String outputPlus;
    private String buyLeast;
    private String minerPrice;
    private String coinName;
    private String cashName;
    /**
     * Used as a label in the header and in the fallback status message.
     */
    private String minerName;
    private String incomeName;
    private String online;
    /**
     * Any value above 0 takes priority over every other state: the status line shows it, and a tap
     * plays the reward video first.
     */
    private float joinReward;
    private int cycle;
    /**
     * Read as seconds by setData: 125 gives 125/3600 % 60 = 0 hours and 125/60 % 60 = 2 minutes; a
     * tap while this is above 0 and outputNum is "0" only shows a wait toast.
     */
    private int timer;
    /**
     * HTML text shown through Html.fromHtml in the rules dialog.
     */
    private String buyTips;
    private String addTips;
    private String help;
    /**
     * Rows for the requested page; null or empty on a later page makes MinerActivity stop loading
     * more.
     */
    private List<LogBean> log;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNewUser() {
        return newUser;
    }

    public void setNewUser(String newUser) {
        this.newUser = newUser;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusSurplus() {
        return bonusSurplus;
    }

    public void setBonusSurplus(String bonusSurplus) {
        this.bonusSurplus = bonusSurplus;
    }

    public String getMinerCount() {
        return minerCount;
    }

    public void setMinerCount(String minerCount) {
        this.minerCount = minerCount;
    }

    public String getMinerFormat() {
        return minerFormat;
    }

    public void setMinerFormat(String minerFormat) {
        this.minerFormat = minerFormat;
    }

    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    public String getOutputNum() {
        return outputNum;
    }

    public void setOutputNum(String outputNum) {
        this.outputNum = outputNum;
    }

    public String getOutputCash() {
        return outputCash;
    }

    public void setOutputCash(String outputCash) {
        this.outputCash = outputCash;
    }

    public String getOutputCoin() {
        return outputCoin;
    }

    public void setOutputCoin(String outputCoin) {
        this.outputCoin = outputCoin;
    }

    public String getOutputPlus() {
        return outputPlus;
    }

    public void setOutputPlus(String outputPlus) {
        this.outputPlus = outputPlus;
    }

    public String getBuyLeast() {
        return buyLeast;
    }

    public void setBuyLeast(String buyLeast) {
        this.buyLeast = buyLeast;
    }

    public String getMinerPrice() {
        return minerPrice;
    }

    public void setMinerPrice(String minerPrice) {
        this.minerPrice = minerPrice;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCashName() {
        return cashName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public String getMinerName() {
        return minerName;
    }

    public void setMinerName(String minerName) {
        this.minerName = minerName;
    }

    public String getIncomeName() {
        return incomeName;
    }

    public void setIncomeName(String incomeName) {
        this.incomeName = incomeName;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public float getJoinReward() {
        return joinReward;
    }

    public void setJoinReward(float joinReward) {
        this.joinReward = joinReward;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public String getBuyTips() {
        return buyTips;
    }

    public void setBuyTips(String buyTips) {
        this.buyTips = buyTips;
    }

    public String getAddTips() {
        return addTips;
    }

    public void setAddTips(String addTips) {
        this.addTips = addTips;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * One log row; MinerAdapter shows only title and dateline.
     */
    public static class LogBean {

        private String lid;
        private String uid;
        private String username;
        private String robber;
        private String type;
        private String num;
        private String dateline;
        private String title;

        public String getLid() {
            return lid;
        }

        public void setLid(String lid) {
            this.lid = lid;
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

        public String getRobber() {
            return robber;
        }

        public void setRobber(String robber) {
            this.robber = robber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
