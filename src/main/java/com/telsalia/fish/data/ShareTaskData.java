/*
 * Mutable holder of one item: ten text values, among them three separate URL fields, and a list of
 * detail strings; it only stores and returns values, with null for anything not set.
 */
package com.telsalia.fish.data;

import java.util.List;

public class ShareTaskData {
    private String mode;
    private String title;
    private String icon;
    private String pic;
    /**
     * price and reward are text, not numbers; comparing or summing them needs parsing first, and a
     * null or empty value must be handled by the caller.
     */
    private String price;
    private String reward;
    private String url;
    private String viewUrl;
    private String checkUrl;
    /**
     * dateline is kept as raw text in whatever form it was supplied; nothing here converts it to a
     * time.
     */
    private String dateline;
    /**
     * The getter returns the stored list itself, not a copy, so a caller that adds or removes
     * lines alters this record.
     */
    private List<String> detail;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    /**
     * Static nested type with its own three text fields; it can be created without a ShareTaskData
     * and does not depend on the outer fields.
     */
    public static class ListBean {
        private String aid;
        private String num;
        private String share;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }
    }
}
