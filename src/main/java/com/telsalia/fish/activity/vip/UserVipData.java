/*
 * Holds the membership reply that the screen parses with fastjson, which matches JSON keys to
 * these properties through the getters and setters. The activity reads isVip and vipTime for the
 * header, and the adapter builds one page per vipLevel entry, using the price fields and flag for
 * the buy buttons.
 */
package com.telsalia.fish.activity.vip;

import com.telsalia.fish.bean.FlagEntity;

import java.util.List;

public class UserVipData {
    /**
     * Compared as text: null or "0" means not a member, "1" is shown as monthly and "2" as yearly.
     */
    private String isVip;
    /**
     * Monthly original price; the yearly page shows it multiplied by 12, so it has to be an
     * integer string.
     */
    private String oldPrice;
    /**
     * vipPrice is shown on the monthly page and vipPrices on the yearly page.
     */
    private String vipPrice;
    /**
     * Passed to Function.timeFormat for the expiry line only when isVip is "1" or "2".
     */
    private String vipTime;
    private List<VipLevelBean> vipLevel;
    private String vipPrices;
    /**
     * A flag vipLevel of "2" is what marks the yearly button as already opened.
     */
    private FlagEntity flag;

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipPrices() {
        return vipPrices;
    }

    public void setVipPrices(String vipPrices) {
        this.vipPrices = vipPrices;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public List<VipLevelBean> getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(List<VipLevelBean> vipLevel) {
        this.vipLevel = vipLevel;
    }

    public static class VipLevelBean {
        private String title;
        /**
         * Selects the tier: "0" is free, "365" is yearly, and anything else is monthly; paid pages
         * also show it with 天 appended.
         */
        private String day;
        /**
         * taxPost, taxRecharge and taxExtract are shown as percentages, while taxTop is shown as a
         * 折 discount unless it is "0" or "10".
         */
        private String taxPost;
        private String taxTop;
        private String taxRecharge;
        private String taxExtract;
        private String taxReward;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTaxPost() {
            return taxPost;
        }

        public void setTaxPost(String taxPost) {
            this.taxPost = taxPost;
        }

        public String getTaxTop() {
            return taxTop;
        }

        public void setTaxTop(String taxTop) {
            this.taxTop = taxTop;
        }

        public String getTaxRecharge() {
            return taxRecharge;
        }

        public void setTaxRecharge(String taxRecharge) {
            this.taxRecharge = taxRecharge;
        }

        public String getTaxExtract() {
            return taxExtract;
        }

        public void setTaxExtract(String taxExtract) {
            this.taxExtract = taxExtract;
        }

        public String getTaxReward() {
            return taxReward;
        }

        public void setTaxReward(String taxReward) {
            this.taxReward = taxReward;
        }
    }
}
