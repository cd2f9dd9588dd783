/*
 * Carries a list of task type records with an int code and two strings, msg and type, using the
 * same accessor-only shape as the other holders. Each nested TypeBean stores one type's
 * identifier, name, hour bounds, degree, minimum reward and count, and five service values, all as
 * Strings. Setters keep their arguments as given and getters return them, so unset fields read
 * null and the int code reads 0.
 */
package com.telsalia.fish.union;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so every field starts at its default.
 */
public class TaskTypeData {


    private int code;
    private String msg;
    private String type;
    /**
     * Null until setData runs; the list passed in is kept, not copied.
     */
    private List<TypeBean> data;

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

    public List<TypeBean> getData() {
        return data;
    }

    public void setData(List<TypeBean> data) {
        this.data = data;
    }

    /**
     * Static nested class that can be constructed without an outer instance, and it has no logic
     * beyond its accessors.
     */
    public static class TypeBean {

        private String task_type_id;
        private String task_type_name;
        private String delay_hour;
        /**
         * The min_ and long_ hour pairs are independent Strings; no check keeps min_examine_hour
         * at or below long_examine_hour, so a pair such as "5" and "2" is stored as given.
         */
        private String min_examine_hour;
        private String long_examine_hour;
        private String min_refer_hour;
        private String long_refer_hour;
        private String degree;
        /**
         * min_reward and min_num are text; comparing them with a task's values needs parsing,
         * since as strings "9" sorts after "10".
         */
        private String min_reward;
        private String min_num;
        /**
         * The five service_ values are separate fields; no method here picks between them, and
         * each is read only through its own getter.
         */
        private String service_normal;
        private String service_month;
        private String service_year;
        private String service_mine;
        private String service_vip;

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

        public String getDelay_hour() {
            return delay_hour;
        }

        public void setDelay_hour(String delay_hour) {
            this.delay_hour = delay_hour;
        }

        public String getMin_examine_hour() {
            return min_examine_hour;
        }

        public void setMin_examine_hour(String min_examine_hour) {
            this.min_examine_hour = min_examine_hour;
        }

        public String getLong_examine_hour() {
            return long_examine_hour;
        }

        public void setLong_examine_hour(String long_examine_hour) {
            this.long_examine_hour = long_examine_hour;
        }

        public String getMin_refer_hour() {
            return min_refer_hour;
        }

        public void setMin_refer_hour(String min_refer_hour) {
            this.min_refer_hour = min_refer_hour;
        }

        public String getLong_refer_hour() {
            return long_refer_hour;
        }

        public void setLong_refer_hour(String long_refer_hour) {
            this.long_refer_hour = long_refer_hour;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }

        public String getMin_reward() {
            return min_reward;
        }

        public void setMin_reward(String min_reward) {
            this.min_reward = min_reward;
        }

        public String getMin_num() {
            return min_num;
        }

        public void setMin_num(String min_num) {
            this.min_num = min_num;
        }

        public String getService_normal() {
            return service_normal;
        }

        public void setService_normal(String service_normal) {
            this.service_normal = service_normal;
        }

        public String getService_month() {
            return service_month;
        }

        public void setService_month(String service_month) {
            this.service_month = service_month;
        }

        public String getService_year() {
            return service_year;
        }

        public void setService_year(String service_year) {
            this.service_year = service_year;
        }

        public String getService_mine() {
            return service_mine;
        }

        public void setService_mine(String service_mine) {
            this.service_mine = service_mine;
        }

        /**
         * Like the other accessors, it returns the raw String with no conversion, or null if it
         * was never set.
         */
        public String getService_vip() {
            return service_vip;
        }

        public void setService_vip(String service_vip) {
            this.service_vip = service_vip;
        }
    }
}
