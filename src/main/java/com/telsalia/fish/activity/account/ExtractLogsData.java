/*
 * Holds one withdrawal record, filled from the server's JSON by fastjson through its setters and
 * read by ExtractLogsAdapter and ExtractLogsActivity. Every field is a String except oaidCount and
 * tempTime, so values such as status, platform and money are compared and shown as text. status
 * and reason are also overwritten on the client, after an audit result or a successful retry, so
 * the list can redraw without refetching.
 */
package com.telsalia.fish.activity.account;

public class ExtractLogsData {
    // 订单号
    private String oid;
    // 提现用户ID
    private String uid;
    // 用户名
    private String username;
    // 提现金额
    private String money;
    private String tax;
    // 提现时间
    private String txtime;
    // 处理状态
    private String status;
    // 处理的uid
    private String czuid;
    // 处理的用户名
    private String czuser;
    // 处理的时间
    private String cztime;
    // 完成的时间
    private String czoktime;
    private String ulock;
    // 提现失败，返回原因
    private String reason;
    private String orderPer;
    private String service;
    private String pic;
    private String realname;
    private String mobile;
    // 提现平台，2微信/其他支付宝
    private String platform;
    // 支付宝/微信号
    private String platformNumber;
    // 提现真实姓名
    private String platformRealname;
    private String limitDay;
    // 微信直提
    private String weChatExtract;
    // 设备异常多号提现
    private String oaid;
    /**
     * A Java int, so it stays 0 when the JSON omits it. The adapter shows the device-code warning
     * only when it is above 1.
     */
    private int oaidCount;
    private long tempTime;

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTxtime(String txtime) {
        this.txtime = txtime;
    }

    /**
     * Besides parsing, this is called with the status returned by CreditActivity and with "3"
     * after a successful retry. "2" to "5" have their own labels, and every other value is drawn
     * as finished.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setCzuid(String czuid) {
        this.czuid = czuid;
    }

    public void setCzuser(String czuser) {
        this.czuser = czuser;
    }

    public void setCztime(String cztime) {
        this.cztime = cztime;
    }

    public void setCzoktime(String czoktime) {
        this.czoktime = czoktime;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }

    /**
     * Read with equals and contains when a record is drawn as finished, so finished records need a
     * non-null reason.
     */
    public String getReason() {
        return reason;
    }

    /**
     * ExtractLogsActivity writes "提现审核不通过！" here when an audit returns status "0", and the adapter
     * then shows the record as voided.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Sent as "oid" to CreditActivity and to the retry request, and displayed with an "NB" prefix.
     */
    public String getOid() {
        return oid;
    }

    /**
     * Passed to CreditActivity as "uid", and shown encoded in the audit block.
     */
    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Shown unchanged between the currency sign and the unit.
     */
    public String getMoney() {
        return money;
    }

    public String getTax() {
        return tax;
    }

    /**
     * Kept as text and converted for display by Function.timeFormat.
     */
    public String getTxtime() {
        return txtime;
    }

    public String getStatus() {
        return status;
    }

    public String getCzuid() {
        return czuid;
    }

    public String getCzuser() {
        return czuser;
    }

    public String getCztime() {
        return cztime;
    }

    public String getCzoktime() {
        return czoktime;
    }

    public String getUlock() {
        return ulock;
    }

    /**
     * "2" selects WeChat; every other value is treated as Alipay.
     */
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Appended to the title only in audit mode.
     */
    public String getPlatformNumber() {
        return platformNumber;
    }

    public void setPlatformNumber(String platformNumber) {
        this.platformNumber = platformNumber;
    }

    /**
     * Shown entity-encoded in parentheses after the user id in audit mode.
     */
    public String getPlatformRealname() {
        return platformRealname;
    }

    public void setPlatformRealname(String platformRealname) {
        this.platformRealname = platformRealname;
    }

    public void setOrderPer(String orderPer) {
        this.orderPer = orderPer;
    }

    public String getOrderPer() {
        return orderPer;
    }

    public void setLimitDay(String limitDay) {
        this.limitDay = limitDay;
    }

    public String getLimitDay() {
        return limitDay;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWeChatExtract() {
        return weChatExtract;
    }

    public void setWeChatExtract(String weChatExtract) {
        this.weChatExtract = weChatExtract;
    }

    /**
     * Shown entity-encoded only when oaidCount is greater than 1.
     */
    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public int getOaidCount() {
        return oaidCount;
    }

    public void setOaidCount(int oaidCount) {
        this.oaidCount = oaidCount;
    }

    public long getTempTime() {
        return tempTime;
    }

    public void setTempTime(long tempTime) {
        this.tempTime = tempTime;
    }
}
