/*
 * Holds account asset settings: a list of CoinBean entries, each with title, description, number
 * and unit text, plus one integer rate and a set of text values for recharge, extraction and tax.
 * Every member is a private field behind a plain getter and setter, with no checks or derived
 * values, so the object is filled and read only through those accessors. Apart from coinRate,
 * every value is a String, including those that read like amounts, so a caller must parse them
 * before doing any arithmetic.
 */
package com.telsalia.fish.activity.account;

import java.util.List;

public class AssetsData {
    /**
     * Null until setCoin is called; the list is stored by reference, not copied, so later changes
     * to the caller's list show through getCoin.
     */
    private List<CoinBean> coin;
    /**
     * The only numeric field; it is 0 when never set, while the String fields are null when never
     * set.
     */
    private int coinRate;
    private String rechargeLeast;
    private String aliPayType;
    private String weChatRecharge;
    private String coinTax;
    private String cashTax;
    private String weChatExtract;
    private String extractLeast;
    private String extractTax;
    private String extractTips;

    public List<CoinBean> getCoin() {
        return coin;
    }

    public void setCoin(List<CoinBean> coin) {
        this.coin = coin;
    }

    public int getCoinRate() {
        return coinRate;
    }

    public void setCoinRate(int coinRate) {
        this.coinRate = coinRate;
    }

    public String getRechargeLeast() {
        return rechargeLeast;
    }

    public void setRechargeLeast(String rechargeLeast) {
        this.rechargeLeast = rechargeLeast;
    }

    public String getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(String aliPayType) {
        this.aliPayType = aliPayType;
    }

    public String getWeChatRecharge() {
        return weChatRecharge;
    }

    public void setWeChatRecharge(String weChatRecharge) {
        this.weChatRecharge = weChatRecharge;
    }

    public String getCoinTax() {
        return coinTax;
    }

    public void setCoinTax(String coinTax) {
        this.coinTax = coinTax;
    }

    public String getCashTax() {
        return cashTax;
    }

    public void setCashTax(String cashTax) {
        this.cashTax = cashTax;
    }

    public String getWeChatExtract() {
        return weChatExtract;
    }

    public void setWeChatExtract(String weChatExtract) {
        this.weChatExtract = weChatExtract;
    }

    public String getExtractLeast() {
        return extractLeast;
    }

    public void setExtractLeast(String extractLeast) {
        this.extractLeast = extractLeast;
    }

    public String getExtractTax() {
        return extractTax;
    }

    public void setExtractTax(String extractTax) {
        this.extractTax = extractTax;
    }

    public String getExtractTips() {
        return extractTips;
    }

    public void setExtractTips(String extractTips) {
        this.extractTips = extractTips;
    }

    /**
     * Static nested, so it can be created without an AssetsData instance; num is text like the
     * other values, so "10" and "10.0" are different strings here and compare unequal.
     */
    public static class CoinBean {
        private String title;
        private String desc;
        private String num;
        private String unit;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
