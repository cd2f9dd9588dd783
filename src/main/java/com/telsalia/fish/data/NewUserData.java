/*
 * Holds a boolean code, several String values, a MasterBean, a FlagBean that extends FlagEntity
 * with one extra String, and a list of TaskBean entries. All accessors are plain. Nested objects
 * and the list stay null until set, so callers must check each one before reading into it.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.FlagEntity;

import java.util.List;

public class NewUserData {
    /**
     * Unlike the String code in AppResult, this code is a primitive boolean, so it is false until
     * set rather than null.
     */
    private boolean code;
    /**
     * rewardCount, taskCount and extractCount are Strings; parse them before arithmetic or numeric
     * comparison.
     */
    private String rewardCount;
    private String taskCount;
    private String extractCount;
    private String downUrl;
    private String weChat;
    private MasterBean master;
    private FlagBean flag;
    private List<TaskBean> task;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(String rewardCount) {
        this.rewardCount = rewardCount;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getExtractCount() {
        return extractCount;
    }

    public void setExtractCount(String extractCount) {
        this.extractCount = extractCount;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public MasterBean getMaster() {
        return master;
    }

    public void setMaster(MasterBean master) {
        this.master = master;
    }

    public FlagBean getFlag() {
        return flag;
    }

    public void setFlag(FlagBean flag) {
        this.flag = flag;
    }

    /**
     * Returns the list itself, not a copy, so callers that modify it change this object's task
     * list.
     */
    public List<TaskBean> getTask() {
        return task;
    }

    public void setTask(List<TaskBean> task) {
        this.task = task;
    }

    /**
     * Pairs a uid with a second String; the two are independent and either may be null.
     */
    public static class MasterBean {
        private String uid;
        private String qq;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }
    }

    /**
     * Inherits whatever FlagEntity holds and adds newUserExtract, so it can be used wherever a
     * FlagEntity is expected.
     */
    public static class FlagBean extends FlagEntity {
        private String newUserExtract;

        public String getNewUserExtract() {
            return newUserExtract;
        }

        public void setNewUserExtract(String newUserExtract) {
            this.newUserExtract = newUserExtract;
        }
    }

    /**
     * One list entry: reward, unit, mode and count are kept as separate Strings, and nothing here
     * combines or parses them.
     */
    public static class TaskBean {
        private String title;
        private String reward;
        private String unit;
        /**
         * mode is free text here; any branching on it happens in callers, by string comparison.
         */
        private String mode;
        private String count;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
