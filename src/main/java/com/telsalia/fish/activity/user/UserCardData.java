/*
 * Plain bean for one card record with five string fields and matching accessors. Every value,
 * price and status included, stays as text, so any number or state is parsed by whoever reads it.
 */
package com.telsalia.fish.activity.user;

public class UserCardData {
    private String id;
    private String cid;
    private String typeid;
    private String price;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
