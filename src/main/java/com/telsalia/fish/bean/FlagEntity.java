/*
 * Holds five per-user flags as plain strings, each filled and read through one getter and setter
 * with no parsing or defaults. A key missing from the source leaves its field null. When testing a
 * flag, call equals on the constant rather than on the field.
 */
package com.telsalia.fish.bean;

//新手flag
public class FlagEntity {
    private String newUserShare;
    private String newUserPackage;
    private String newUserTask;
    private String newUserHigh;
    private String vipLevel;        //会员等级

    public String getNewUserShare() {
        return newUserShare;
    }

    public void setNewUserShare(String newUserShare) {
        this.newUserShare = newUserShare;
    }

    public String getNewUserPackage() {
        return newUserPackage;
    }

    public void setNewUserPackage(String newUserPackage) {
        this.newUserPackage = newUserPackage;
    }

    public String getNewUserTask() {
        return newUserTask;
    }

    public void setNewUserTask(String newUserTask) {
        this.newUserTask = newUserTask;
    }

    public String getNewUserHigh() {
        return newUserHigh;
    }

    public void setNewUserHigh(String newUserHigh) {
        this.newUserHigh = newUserHigh;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
