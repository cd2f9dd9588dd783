/*
 * Envelope with an int code, a msg text and a list of ReportBean entries; each entry carries
 * fifteen values about one report, mostly text plus two image lists. Code and msg describe the
 * envelope as a whole while the list holds the rows, and the class never checks code, so callers
 * decide which code values allow data to be read.
 */
package com.telsalia.fish.union;

import java.util.List;

public class TaskReportData {
    /**
     * code is a primitive int, so it reads 0 when never set, which a caller cannot tell apart from
     * an explicit 0.
     */
    private int code;
    private String msg;
    /**
     * Null and empty differ here: null if never set; otherwise the same list object is returned,
     * so a caller's edits change this envelope.
     */
    private List<ReportBean> data;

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

    public List<ReportBean> getData() {
        return data;
    }

    public void setData(List<ReportBean> data) {
        this.data = data;
    }

    /**
     * Accessors keep the underscore names of the fields, such as getReport_id and getTask_log_id,
     * so field and property names match one to one.
     */
    public static class ReportBean {
        private String report_id;
        private String task_log_id;
        private String reporter_uid;
        private String defendant_uid;
        private String report_title;
        private String report_remark;
        /**
         * is_business is text, not a boolean; nothing here decides which values count as true.
         */
        private String is_business;
        private String status;
        /**
         * status and rule_status are two independent text values; neither is mapped to a state
         * here.
         */
        private String rule_status;
        /**
         * create_time is raw text with no parsing or time zone applied.
         */
        private String create_time;
        /**
         * report_imgs and imgs are two separate lists of strings; either may be null, and they are
         * never merged here.
         */
        private List<String> report_imgs;
        private String type;
        private String account_id;
        private String content;
        private List<String> imgs;

        public String getReport_id() {
            return report_id;
        }

        public void setReport_id(String report_id) {
            this.report_id = report_id;
        }

        public String getTask_log_id() {
            return task_log_id;
        }

        public void setTask_log_id(String task_log_id) {
            this.task_log_id = task_log_id;
        }

        public String getReporter_uid() {
            return reporter_uid;
        }

        public void setReporter_uid(String reporter_uid) {
            this.reporter_uid = reporter_uid;
        }

        public String getDefendant_uid() {
            return defendant_uid;
        }

        public void setDefendant_uid(String defendant_uid) {
            this.defendant_uid = defendant_uid;
        }

        public String getReport_title() {
            return report_title;
        }

        public void setReport_title(String report_title) {
            this.report_title = report_title;
        }

        public String getReport_remark() {
            return report_remark;
        }

        public void setReport_remark(String report_remark) {
            this.report_remark = report_remark;
        }

        public String getIs_business() {
            return is_business;
        }

        public void setIs_business(String is_business) {
            this.is_business = is_business;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRule_status() {
            return rule_status;
        }

        public void setRule_status(String rule_status) {
            this.rule_status = rule_status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public List<String> getReport_imgs() {
            return report_imgs;
        }

        public void setReport_imgs(List<String> report_imgs) {
            this.report_imgs = report_imgs;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public void setImgs(List<String> imgs) {
            this.imgs = imgs;
        }
    }
}
