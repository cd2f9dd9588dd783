/*
 * Carries a list of task log records alongside an int code and two strings, msg and type, with the
 * same outer shape as the task list holder but a LogsBean element type. Each LogsBean keeps one
 * record's values, mostly as Strings, plus a list of image strings and a list of TaskStepData.
 * Every member is a plain accessor: setters store references without copying or checking, and
 * getters return them unchanged. Unset fields read null, or zero for the int code and the float
 * reward_extend.
 */
package com.telsalia.fish.union;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so each field starts at its default.
 */
public class TaskLogsData {


    /**
     * An unset code reads 0, which cannot be told apart from an explicit 0.
     */
    private int code;
    private String msg;
    private String type;
    /**
     * Null until setData runs; getData then returns the very list that was passed in.
     */
    private List<LogsBean> data;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<LogsBean> getData() {
        return data;
    }

    public void setData(List<LogsBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so instances exist without an outer TaskLogsData. It holds both uid and
     * vip and a separate set of u_-prefixed app, uid and vip fields side by side, with no link
     * between the two groups enforced here.
     */
    public static class LogsBean {

        private String task_log_id;
        private String task_id;
        private String app_id;
        private String uid;
        private String vip;
        /**
         * The u_-prefixed fields are separate slots from app_id, uid and vip above; setting one
         * group leaves the other untouched.
         */
        private String u_app_id;
        private String u_app_code;
        private String u_uid;
        private String u_vip;
        private String task_platform;
        private String task_platform_name;
        private String task_type_id;
        private String task_type_name;
        private String status;
        private String title;
        /**
         * The only non-String scalar in the record: a float that defaults to 0.0f and holds
         * decimals such as 0.1 only approximately.
         */
        private float reward_extend;
        private String reward;
        private String member_reward;
        private String integral;
        private String security;
        private String examine_minute;
        /**
         * refer_time, ext_time and delay_time are kept as Strings next to the hour values
         * refer_hour and delay_hour, which are also text; nothing here converts between them or
         * checks their format.
         */
        private String refer_time;
        private String create_time;
        private String update_time;
        private String refer_hour;
        private String ext_time;
        private String delay_hour;
        private String delay_time;
        private String packet_id;
        private String report_id;
        private String examine_time;
        private String examine_text;
        /**
         * A list of String rather than TaskStepData; it is null until set, and the stored list is
         * shared with the caller.
         */
        private List<String> examine_imgs;
        /**
         * Shares the TaskStepData type with TaskListData.ListBean, so the same step objects can
         * sit in either structure.
         */
        private List<TaskStepData> stepList;

        public String getTask_log_id() {
            return task_log_id;
        }

        public void setTask_log_id(String task_log_id) {
            this.task_log_id = task_log_id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getU_app_id() {
            return u_app_id;
        }

        public void setU_app_id(String u_app_id) {
            this.u_app_id = u_app_id;
        }

        public String getU_app_code() {
            return u_app_code;
        }

        public void setU_app_code(String u_app_code) {
            this.u_app_code = u_app_code;
        }

        public String getU_uid() {
            return u_uid;
        }

        public void setU_uid(String u_uid) {
            this.u_uid = u_uid;
        }

        public String getU_vip() {
            return u_vip;
        }

        public void setU_vip(String u_vip) {
            this.u_vip = u_vip;
        }

        public String getTask_platform() {
            return task_platform;
        }

        public void setTask_platform(String task_platform) {
            this.task_platform = task_platform;
        }

        public String getTask_platform_name() {
            return task_platform_name;
        }

        public void setTask_platform_name(String task_platform_name) {
            this.task_platform_name = task_platform_name;
        }

        public String getTask_type_id() {
            return task_type_id;
        }

        public void setTask_type_id(String task_type_id) {
            this.task_type_id = task_type_id;
        }

        public String getTask_type_name() {
            return task_type_name;
        }

        public void setTask_type_name(String task_type_name) {
            this.task_type_name = task_type_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Returns 0.0f when no value was set.
         */
        public float getReward_extend() {
            return reward_extend;
        }

        public void setReward_extend(float reward_extend) {
            this.reward_extend = reward_extend;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getMember_reward() {
            return member_reward;
        }

        public void setMember_reward(String member_reward) {
            this.member_reward = member_reward;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getExamine_minute() {
            return examine_minute;
        }

        public void setExamine_minute(String examine_minute) {
            this.examine_minute = examine_minute;
        }

        public String getRefer_hour() {
            return refer_hour;
        }

        public void setRefer_hour(String refer_hour) {
            this.refer_hour = refer_hour;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getRefer_time() {
            return refer_time;
        }

        public void setRefer_time(String refer_time) {
            this.refer_time = refer_time;
        }

        public String getDelay_hour() {
            return delay_hour;
        }

        public void setDelay_hour(String delay_hour) {
            this.delay_hour = delay_hour;
        }

        public String getDelay_time() {
            return delay_time;
        }

        public void setDelay_time(String delay_time) {
            this.delay_time = delay_time;
        }

        public String getExt_time() {
            return ext_time;
        }

        public void setExt_time(String ext_time) {
            this.ext_time = ext_time;
        }

        public String getPacket_id() {
            return packet_id;
        }

        public void setPacket_id(String packet_id) {
            this.packet_id = packet_id;
        }

        public String getReport_id() {
            return report_id;
        }

        public void setReport_id(String report_id) {
            this.report_id = report_id;
        }

        public String getExamine_time() {
            return examine_time;
        }

        public void setExamine_time(String examine_time) {
            this.examine_time = examine_time;
        }

        public String getExamine_text() {
            return examine_text;
        }

        public void setExamine_text(String examine_text) {
            this.examine_text = examine_text;
        }

        /**
         * Returns the stored list itself, so changes made through it show up in this record.
         */
        public List<String> getExamine_imgs() {
            return examine_imgs;
        }

        /**
         * Keeps the reference as given without copying; passing null stores null.
         */
        public void setExamine_imgs(List<String> examine_imgs) {
            this.examine_imgs = examine_imgs;
        }

        public List<TaskStepData> getStepList() {
            return stepList;
        }

        /**
         * Replaces the whole list reference; the previously stored list object is left unmodified.
         */
        public void setStepList(List<TaskStepData> stepList) {
            this.stepList = stepList;
        }


    }
}
