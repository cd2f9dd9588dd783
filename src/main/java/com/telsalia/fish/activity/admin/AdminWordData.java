/*
 * Holds one word entry with its wid and a status, all as strings with no checks, so a status test
 * has to be a string comparison such as "1".equals(getStatus()).
 */
package com.telsalia.fish.activity.admin;

public class AdminWordData {
    private String wid;
    private String word;
    private String status;

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
