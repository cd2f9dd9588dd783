/*
 * Holds a set of String fields plus one UserGroupData.GroupEntity. It has accessors only, with no
 * checks or conversions, and any field never set stays null.
 */
package com.telsalia.fish.bean;

import com.telsalia.fish.data.UserGroupData;

public class SpaceEntity {
    /**
     * groupid is kept separately from group. Setting one does not update the other, so the two can
     * disagree.
     */
    private String groupid;
    private String status;
    /**
     * credits, follower, following and newfollower are Strings; parse them before arithmetic,
     * since "3" + "1" gives "31", not 4.
     */
    private String credits;
    private String avatarstatus;
    private String realname;
    /**
     * realname, idcard, mobile and alipay are stored and returned exactly as given, with no
     * masking or format check.
     */
    private String idcard;
    private String mobile;
    private String alipay;
    private String follower;
    private String following;
    private String newfollower;
    /**
     * Held by reference: the getter returns the same object, so changes made through it show up
     * here too.
     */
    private UserGroupData.GroupEntity group;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getAvatarstatus() {
        return avatarstatus;
    }

    public void setAvatarstatus(String avatarstatus) {
        this.avatarstatus = avatarstatus;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getNewfollower() {
        return newfollower;
    }

    public void setNewfollower(String newfollower) {
        this.newfollower = newfollower;
    }

    public UserGroupData.GroupEntity getGroup() {
        return group;
    }

    public void setGroup(UserGroupData.GroupEntity group) {
        this.group = group;
    }
}
