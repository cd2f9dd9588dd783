/*
 * A response wrapper with an integer code, a message and a list of DataBean items, each describing
 * one listed entry with ids, title, text, picture and link, price, counts and times. Every
 * DataBean value is a String, so numeric work on price, num or already needs parsing first. All
 * members are plain getter and setter pairs with no checks.
 */
package com.telsalia.fish.activity.browse;

import java.util.List;

public class BrowseData {
    /**
     * 0 when never set; any meaning of a particular code is decided by whoever reads this object.
     */
    private int code;
    private String msg;
    /**
     * Null until set, so a reader has to check it before iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * All values are text, so comparing num with already as strings is wrong for numbers: "10"
     * sorts before "9", and only after Integer.parseInt do they compare as 10 and 9.
     */
    public static class DataBean {
        private String aid;
        private String tid;
        private String uid;
        private String appid;
        private String title;
        private String text;
        private String pic;
        /**
         * pic and url are stored as given, with no checks on their form.
         */
        private String url;
        private String price;
        private String num;
        private String already;
        /**
         * endtime and dateline are kept as raw text, so ordering by time needs parsing first.
         */
        private String endtime;
        private String dateline;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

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

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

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

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getAlready() {
            return already;
        }

        public void setAlready(String already) {
            this.already = already;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
