/*
 * Holds the store data as parsed by fastjson: an app bean plus an optional sign-in log.
 * StoreActivity parses lists of DataBean directly, and AppAdapter reads both parts. AppAdapter
 * treats a null log as "no sign-in record" and hides the button. Every value, counts included, is
 * kept as the received string, so callers convert to numbers where they need them.
 */
package com.telsalia.fish.activity.store;

public class StoreData {
    /**
     * The app to show. When this is null, AppAdapter reports no rows at all.
     */
    private DataBean app;
    /**
     * Sign-in record. Its presence alone decides whether AppAdapter shows the sign-in button.
     */
    private LogBean log;

    public DataBean getApp() {
        return app;
    }

    public void setApp(DataBean app) {
        this.app = app;
    }

    public LogBean getLog() {
        return log;
    }

    public void setLog(LogBean log) {
        this.log = log;
    }

    /**
     * One app entry, filled by name from JSON through the getters and setters. The store list
     * shows name, text and downTimes.
     */
    public static class DataBean {
        private String aid;
        private String name;
        private String text;
        private String icon;
        private String num;
        private String downUrl;
        /**
         * Download count as text. Both screens print it after "下载 ".
         */
        private String downTimes;
        private String packageName;
        private String dateline;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getDownTimes() {
            return downTimes;
        }

        public void setDownTimes(String downTimes) {
            this.downTimes = downTimes;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }

    /**
     * Sign-in record of the current app. Only signTimes is read by the shown adapters.
     */
    public static class LogBean {
        private String dateline;
        private String dateInstall;
        /**
         * Must hold integer text, because AppAdapter parses it with Integer.valueOf before adding
         * one.
         */
        private String signTimes;

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getDateInstall() {
            return dateInstall;
        }

        public void setDateInstall(String dateInstall) {
            this.dateInstall = dateInstall;
        }

        public String getSignTimes() {
            return signTimes;
        }

        public void setSignTimes(String signTimes) {
            this.signTimes = signTimes;
        }
    }
}
