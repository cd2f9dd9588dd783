/*
 * Mutable holder of three text values, a list of strings and three lists that all use the nested
 * RewardBean element type; no method does more than store or return a field, so unset values read
 * as null.
 */
package com.telsalia.fish.data;

import java.util.List;

public class ShareData {
    private String down;
    private String link;
    /**
     * Held as a String, so any arithmetic needs the caller to parse it first, including handling
     * null or non-numeric text.
     */
    private String shareCount;
    private List<String> model;
    private List<RewardBean> money;
    private List<RewardBean> taskReward;
    private List<RewardBean> gameReward;

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public List<String> getModel() {
        return model;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

    public List<RewardBean> getMoney() {
        return money;
    }

    public void setMoney(List<RewardBean> money) {
        this.money = money;
    }

    public List<RewardBean> getTaskReward() {
        return taskReward;
    }

    public void setTaskReward(List<RewardBean> taskReward) {
        this.taskReward = taskReward;
    }

    public List<RewardBean> getGameReward() {
        return gameReward;
    }

    public void setGameReward(List<RewardBean> gameReward) {
        this.gameReward = gameReward;
    }

    /**
     * One element type serves money, taskReward and gameReward alike, so a change to its fields
     * affects all three lists; each entry keeps title, text and more as unparsed text.
     */
    public static class RewardBean {
        private String title;
        private String text;
        private String more;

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

        public String getMore() {
            return more;
        }

        public void setMore(String more) {
            this.more = more;
        }
    }
}
