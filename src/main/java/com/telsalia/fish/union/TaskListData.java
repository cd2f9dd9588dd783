/*
 * Carries a list of task records together with an int code and two strings, msg and type, as
 * mutable state with only a getter and a setter per field. Each record is a nested ListBean, which
 * in turn holds two lists of TaskStepData, so data runs from this outer object to ListBean to
 * TaskStepData. No setter checks or copies its argument: each one stores the given reference as
 * is, and each getter hands back that same reference, so callers share lists with the object.
 * Fields that were never set read as null, or as zero for the primitive ones.
 */
package com.telsalia.fish.union;

import java.util.List;

/**
 * Has no explicit constructor, so the implicit no-argument one creates an instance whose fields
 * all stay at their defaults until setters run.
 */
public class TaskListData {


    /**
     * Primitive int, so an instance that was never given a code reads 0, not null, and a caller
     * cannot tell an unset code from an explicit 0.
     */
    private int code;
    private String msg;
    /**
     * Plain text with no restriction on its values here.
     */
    private String type;
    /**
     * The element type is the nested ListBean below; the field stays null, not empty, until
     * setData runs.
     */
    private List<ListBean> data;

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

    /**
     * Returns the stored list itself, so adding or removing elements through the result changes
     * this object's contents too.
     */
    public List<ListBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference without copying; a null argument is stored as null, and
     * getData then returns null.
     */
    public void setData(List<ListBean> data) {
        this.data = data;
    }

    /**
     * Static nested class, so it needs no enclosing TaskListData instance and can be built on its
     * own. Almost every value here, including counts, amounts, rates, flags and times, is kept as
     * a String, so any arithmetic or comparison needs parsing by the caller, and a non-numeric
     * string only fails at that point, not when it is set.
     */
    public static class ListBean {

        private String task_id;
        private String app_id;
        private String app_code;
        private String uid;
        private String nickname;
        private String vip;
        private String task_app_code;
        private String task_uid;
        private String task_platform;
        private String task_type_id;
        private String status;
        private String degree;
        private String top_time;
        private String is_repeat;
        private String title;
        /**
         * A String, whereas surplus_number and completed_number below are int; comparing them
         * needs total_number parsed first, and no relation among the three is enforced, so a total
         * of "10" with 3 completed and 9 remaining is stored as given.
         */
        private String total_number;
        /**
         * Primitive int that defaults to 0 when unset, so a value of 0 cannot be told apart from
         * one that was never supplied.
         */
        private int surplus_number;
        /**
         * The only float in the record; a binary float holds a decimal such as 0.1 only
         * approximately, unlike the String amounts beside it, which keep their text exactly as
         * set.
         */
        private float reward_extend;
        /**
         * Primitive int like surplus_number, defaulting to 0.
         */
        private int completed_number;
        /**
         * total_reward, completed_reward and reward stay Strings, so whatever decimal text is set
         * comes back unchanged, with no rounding.
         */
        private String total_reward;
        private String completed_reward;
        private String reward;
        private String member_reward;
        private String integral;
        private String total_security;
        private String security;
        private String pass_rate;
        private String service_rate;
        /**
         * Flags such as is_fast_audit, is_auto_refresh and is_repeat are Strings rather than
         * booleans, so callers compare text values, and an unset flag is null rather than false.
         */
        private String is_fast_audit;
        private String is_auto_refresh;
        private String examine_minute;
        private String examine_hour;
        private String refer_hour;
        /**
         * Time values are plain Strings; nothing here parses them or checks their format, so
         * ordering them relies on the caller.
         */
        private String create_time;
        private String update_time;
        private String sort_time;
        private String examine;
        private String examine_time;
        private String delay_hour;
        private String browse;
        private String total_examine_number;
        private String browse_id;
        private String packet_id;
        private String report_number;
        private String task_platform_name;
        private String task_type_name;
        private String task_log_id;
        private String fail_total;
        private String avatar;
        /**
         * stepList and commentList share the TaskStepData element type, so each element exposes
         * the step getters and the grade and comment getters alike; whichever of those were never
         * set return null.
         */
        private List<TaskStepData> stepList;
        private List<TaskStepData>  commentList;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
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

        public String getApp_code() {
            return app_code;
        }

        public void setApp_code(String app_code) {
            this.app_code = app_code;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getTask_app_code() {
            return task_app_code;
        }

        public void setTask_app_code(String task_app_code) {
            this.task_app_code = task_app_code;
        }

        public String getTask_uid() {
            return task_uid;
        }

        public void setTask_uid(String task_uid) {
            this.task_uid = task_uid;
        }

        public String getTask_platform() {
            return task_platform;
        }

        public void setTask_platform(String task_platform) {
            this.task_platform = task_platform;
        }

        public String getTask_type_id() {
            return task_type_id;
        }

        public void setTask_type_id(String task_type_id) {
            this.task_type_id = task_type_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }

        public String getTop_time() {
            return top_time;
        }

        public void setTop_time(String top_time) {
            this.top_time = top_time;
        }

        public String getIs_repeat() {
            return is_repeat;
        }

        public void setIs_repeat(String is_repeat) {
            this.is_repeat = is_repeat;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTotal_number() {
            return total_number;
        }

        public void setTotal_number(String total_number) {
            this.total_number = total_number;
        }

        /**
         * Returns 0 rather than null when no value was set.
         */
        public int getSurplus_number() {
            return surplus_number;
        }

        public void setSurplus_number(int surplus_number) {
            this.surplus_number = surplus_number;
        }

        /**
         * Returns 0.0f when unset.
         */
        public float getReward_extend() {
            return reward_extend;
        }

        public void setReward_extend(float reward_extend) {
            this.reward_extend = reward_extend;
        }

        public int getCompleted_number() {
            return completed_number;
        }

        public void setCompleted_number(int completed_number) {
            this.completed_number = completed_number;
        }

        public String getTotal_reward() {
            return total_reward;
        }

        public void setTotal_reward(String total_reward) {
            this.total_reward = total_reward;
        }

        public String getCompleted_reward() {
            return completed_reward;
        }

        public void setCompleted_reward(String completed_reward) {
            this.completed_reward = completed_reward;
        }

        /**
         * Reads refund_reward, a field declared below its accessors; Java resolves fields
         * regardless of declaration order, so the placement changes nothing.
         */
        public String getRefund_reward() {
            return refund_reward;
        }

        public void setRefund_reward(String refund_reward) {
            this.refund_reward = refund_reward;
        }

        /**
         * Declared among the methods rather than with the other fields; it is still an ordinary
         * instance field that defaults to null.
         */
        private String refund_reward;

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

        public String getTotal_security() {
            return total_security;
        }

        public void setTotal_security(String total_security) {
            this.total_security = total_security;
        }

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getPass_rate() {
            return pass_rate;
        }

        public void setPass_rate(String pass_rate) {
            this.pass_rate = pass_rate;
        }

        public String getService_rate() {
            return service_rate;
        }

        public void setService_rate(String service_rate) {
            this.service_rate = service_rate;
        }

        public String getIs_fast_audit() {
            return is_fast_audit;
        }

        public void setIs_fast_audit(String is_fast_audit) {
            this.is_fast_audit = is_fast_audit;
        }

        public String getIs_auto_refresh() {
            return is_auto_refresh;
        }

        public void setIs_auto_refresh(String is_auto_refresh) {
            this.is_auto_refresh = is_auto_refresh;
        }

        public String getExamine_minute() {
            return examine_minute;
        }

        public void setExamine_minute(String examine_minute) {
            this.examine_minute = examine_minute;
        }

        public String getExamine_hour() {
            return examine_hour;
        }

        public void setExamine_hour(String examine_hour) {
            this.examine_hour = examine_hour;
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

        public String getSort_time() {
            return sort_time;
        }

        public void setSort_time(String sort_time) {
            this.sort_time = sort_time;
        }

        public String getExamine() {
            return examine;
        }

        public void setExamine(String examine) {
            this.examine = examine;
        }

        public String getExamine_time() {
            return examine_time;
        }

        public void setExamine_time(String examine_time) {
            this.examine_time = examine_time;
        }

        public String getDelay_hour() {
            return delay_hour;
        }

        public void setDelay_hour(String delay_hour) {
            this.delay_hour = delay_hour;
        }

        public String getBrowse() {
            return browse;
        }

        public void setBrowse(String browse) {
            this.browse = browse;
        }

        public String getTotal_examine_number() {
            return total_examine_number;
        }

        public void setTotal_examine_number(String total_examine_number) {
            this.total_examine_number = total_examine_number;
        }

        public String getBrowse_id() {
            return browse_id;
        }

        public void setBrowse_id(String browse_id) {
            this.browse_id = browse_id;
        }

        public String getPacket_id() {
            return packet_id;
        }

        public void setPacket_id(String packet_id) {
            this.packet_id = packet_id;
        }

        public String getTask_platform_name() {
            return task_platform_name;
        }

        public void setTask_platform_name(String task_platform_name) {
            this.task_platform_name = task_platform_name;
        }

        public String getTask_type_name() {
            return task_type_name;
        }

        public void setTask_type_name(String task_type_name) {
            this.task_type_name = task_type_name;
        }

        /**
         * Same pattern as refund_reward: the backing field is declared just after this pair of
         * methods.
         */
        public String getIs_repeat_platform() {
            return is_repeat_platform;
        }

        public void setIs_repeat_platform(String is_repeat_platform) {
            this.is_repeat_platform = is_repeat_platform;
        }

        /**
         * An ordinary String field despite its position; it is null until its setter runs.
         */
        private String is_repeat_platform;

        public String getTask_log_id() {
            return task_log_id;
        }

        public void setTask_log_id(String task_log_id) {
            this.task_log_id = task_log_id;
        }

        public String getFail_total() {
            return fail_total;
        }

        public void setFail_total(String fail_total) {
            this.fail_total = fail_total;
        }

        public String getReport_number() {
            return report_number;
        }

        public void setReport_number(String report_number) {
            this.report_number = report_number;
        }

        /**
         * Returns the stored list reference itself, so a caller that mutates it changes this
         * record.
         */
        public List<TaskStepData> getStepList() {
            return stepList;
        }

        /**
         * Stores the caller's reference without copying, null included.
         */
        public void setStepList(List<TaskStepData> stepList) {
            this.stepList = stepList;
        }

        public List<TaskStepData> getCommentList() {
            return commentList;
        }

        /**
         * Independent of stepList: setting one never touches the other, even though both use the
         * same element type.
         */
        public void setCommentList(List<TaskStepData> commentList) {
            this.commentList = commentList;
        }
    }
}
