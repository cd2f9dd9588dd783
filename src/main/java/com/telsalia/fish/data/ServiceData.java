/*
 * Plain mutable holder of four text values, a list of shared CommonBean entries and a list of
 * contact entries; it has no logic, so each value is exactly what was last set, and anything never
 * set stays null.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.CommonBean;

import java.util.List;

public class ServiceData {
    private String business;
    private String company;
    private String work;
    private String time;
    /**
     * Element type CommonBean comes from the bean package and is shared with other records; the
     * getter hands back this same list object, so a caller's edits change this record.
     */
    private List<CommonBean> question;
    private List<ContactBean> contact;

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<CommonBean> getQuestion() {
        return question;
    }

    public void setQuestion(List<CommonBean> question) {
        this.question = question;
    }

    public List<ContactBean> getContact() {
        return contact;
    }

    public void setContact(List<ContactBean> contact) {
        this.contact = contact;
    }

    /**
     * Static nested, so it can be created without a ServiceData instance; all five values, number
     * and qq included, are kept as text and are never checked or parsed here.
     */
    public static class ContactBean {
        private String title;
        private String text;
        private String action;
        private String number;
        private String qq;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }
    }
}
