/*
 * Holds the current user's group number, a VIP marker, a title and a detail link, together with a
 * list of GroupEntity records describing groups. The fields are filled by setters and read by
 * getters with no validation. getGroup returns the stored list itself, so changes a caller makes
 * to it show up here. Nothing in this class links myGroup to entries of the list, so any matching
 * against GroupEntity.groupid is left to the reader.
 */
package com.telsalia.fish.data;

import java.util.List;

public class UserGroupData {

    /**
     * myGroup and isVip are ints, so when never set they read as 0 rather than null. A reader
     * cannot tell an absent value from a real 0.
     */
    private int myGroup;
    private int isVip;
    private String myGroupTitle;
    private String detailUrl;
    /**
     * group stays null until setGroup is called, so check for null before iterating.
     */
    private List<GroupEntity> group;

    public void setMyGroup(int myGroup) {
        this.myGroup = myGroup;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setMyGroupTitle(String myGroupTitle) {
        this.myGroupTitle = myGroupTitle;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }

    public int getMyGroup() {
        return myGroup;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getMyGroupTitle() {
        return myGroupTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public List<GroupEntity> getGroup() {
        return group;
    }

    /**
     * Describes one group. groupid is the only int; every other field, including the credit
     * bounds, counts and prices, is stored as the text it was given.
     */
    public static class GroupEntity {
        private int groupid;
        private String radminid;
        private String type;
        private String system;
        private String grouptitle;
        /**
         * creditshigher and creditslower are strings, so comparing them as text gives wrong
         * orderings: "100".compareTo("20") is negative. Parse both bounds with Long.parseLong or
         * similar before a range check, and handle null and NumberFormatException.
         */
        private String creditshigher;
        private String creditslower;
        private String stars;
        private String color;
        private String icon;
        /**
         * The allow* fields are strings rather than booleans, and their values are whatever the
         * source sends. Test them with equals and treat null as unset.
         */
        private String allowvisit;
        private String allowsendpm;
        private String allowinvite;
        private String allowmailinvite;
        /**
         * maxinvitenum, inviteprice and maxinviteday are likewise text and need parsing before
         * they can be used as numbers.
         */
        private String maxinvitenum;
        private String inviteprice;
        private String maxinviteday;
        private String desc;

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public void setRadminid(String radminid) {
            this.radminid = radminid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public void setCreditshigher(String creditshigher) {
            this.creditshigher = creditshigher;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }

        public void setStars(String stars) {
            this.stars = stars;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setAllowvisit(String allowvisit) {
            this.allowvisit = allowvisit;
        }

        public void setAllowsendpm(String allowsendpm) {
            this.allowsendpm = allowsendpm;
        }

        public void setAllowinvite(String allowinvite) {
            this.allowinvite = allowinvite;
        }

        public void setAllowmailinvite(String allowmailinvite) {
            this.allowmailinvite = allowmailinvite;
        }

        public void setMaxinvitenum(String maxinvitenum) {
            this.maxinvitenum = maxinvitenum;
        }

        public void setInviteprice(String inviteprice) {
            this.inviteprice = inviteprice;
        }

        public void setMaxinviteday(String maxinviteday) {
            this.maxinviteday = maxinviteday;
        }

        public int getGroupid() {
            return groupid;
        }

        public String getRadminid() {
            return radminid;
        }

        public String getType() {
            return type;
        }

        public String getSystem() {
            return system;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public String getCreditshigher() {
            return creditshigher;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public String getStars() {
            return stars;
        }

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }

        public String getAllowvisit() {
            return allowvisit;
        }

        public String getAllowsendpm() {
            return allowsendpm;
        }

        public String getAllowinvite() {
            return allowinvite;
        }

        public String getAllowmailinvite() {
            return allowmailinvite;
        }

        public String getMaxinvitenum() {
            return maxinvitenum;
        }

        public String getInviteprice() {
            return inviteprice;
        }

        public String getMaxinviteday() {
            return maxinviteday;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
