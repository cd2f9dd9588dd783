/*
 * Holds refresh settings as parsed from JSON: an account value, a list of plan strings, and
 * per-task refresh entries. Every field, counts and times included, stays a string, so any code
 * that needs numbers must parse them itself. Plain getters and setters let fastjson fill and write
 * the fields by name.
 */
package com.telsalia.fish.activity.taskpost;

import java.util.List;

public class TaskRefreshData {
    private String account;
    private List<String> plan;
    /**
     * Per-task refresh entries. This is null when the JSON has no such field.
     */
    private List<RefreshBean> refresh;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<String> getPlan() {
        return plan;
    }

    public void setPlan(List<String> plan) {
        this.plan = plan;
    }

    public List<RefreshBean> getRefresh() {
        return refresh;
    }

    public void setRefresh(List<RefreshBean> refresh) {
        this.refresh = refresh;
    }

    /**
     * One task's refresh entry. tid and taskName name the task, and the remaining fields hold its
     * refresh settings, count, start and end times, and interval, all as raw strings.
     */
    public static class RefreshBean {
        private String tid;
        private String taskName;
        private String mode;
        private String status;
        private String isRepeat;
        private String refreshCount;
        private String startTime;
        private String endTime;
        private String intervalTime;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIsRepeat() {
            return isRepeat;
        }

        public void setIsRepeat(String isRepeat) {
            this.isRepeat = isRepeat;
        }

        public String getRefreshCount() {
            return refreshCount;
        }

        public void setRefreshCount(String refreshCount) {
            this.refreshCount = refreshCount;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(String intervalTime) {
            this.intervalTime = intervalTime;
        }
    }
}
