/*
 * Holds a response with a String code, a message and a nested DataBean of account fields. It has
 * plain getters and setters with no validation, and every field stays null until it is set.
 */
package com.telsalia.fish.bean;

public class AppResult {
    /**
     * The code is a String, so compare it with equals rather than ==.
     */
    private String code;
    private String msg;
    /**
     * Null until setData is called, so check it before chaining calls such as
     * getData().getOpenid().
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String username;
        private String openid;
        private String access_token;
        /**
         * A String, not a number; any arithmetic on it needs parsing first.
         */
        private String reportCount;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getAccess_token() {
            return access_token;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getReportCount() {
            return reportCount;
        }

        public void setReportCount(String reportCount) {
            this.reportCount = reportCount;
        }
    }
}
