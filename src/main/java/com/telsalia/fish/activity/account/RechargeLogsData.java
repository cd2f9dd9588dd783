/*
 * Holds one recharge log entry: an order id, status, client ip, price, unit and submit date. Every
 * value is a String kept as given, so price needs parsing before any sum, and submitdate needs
 * parsing before any date ordering.
 */
package com.telsalia.fish.activity.account;

public class RechargeLogsData {
    private String orderid;
    private String status;
    private String ip;
    private String price;
    private String unit;
    private String submitdate;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSubmitdate() {
        return submitdate;
    }

    public void setSubmitdate(String submitdate) {
        this.submitdate = submitdate;
    }
}
