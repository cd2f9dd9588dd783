/*
 * Mutable holder of ten text values: seccode and idhash, a formhash, username, two password
 * fields, email and three bbRules values; it stores them as given and validates nothing.
 */
package com.telsalia.fish.data;

public class UserRegBeforeData {
    private String seccode;
    private String idhash;
    /**
     * formhash and idhash are opaque strings passed through exactly as set.
     */
    private String formhash;
    private String username;
    private String password;
    /**
     * password and password2 are separate fields; nothing here compares them, so any check that
     * they match belongs to the caller.
     */
    private String password2;
    /**
     * email is stored unchecked; an empty or malformed address passes through unchanged.
     */
    private String email;
    private String bbRulesHash;
    /**
     * The three bbRules values are text, not booleans, so what marks agreement is decided by the
     * caller.
     */
    private String bbRulesAgreement;
    private String bbRulesPrivacy;

    public String getSeccode() {
        return seccode;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public String getIdhash() {
        return idhash;
    }

    public void setIdhash(String idhash) {
        this.idhash = idhash;
    }

    public String getFormhash() {
        return formhash;
    }

    public void setFormhash(String formhash) {
        this.formhash = formhash;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword2() {
        return password2;
    }

    public void setPassword2(String password2) {
        this.password2 = password2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBbRulesHash() {
        return bbRulesHash;
    }

    public void setBbRulesHash(String bbRulesHash) {
        this.bbRulesHash = bbRulesHash;
    }

    public String getBbRulesAgreement() {
        return bbRulesAgreement;
    }

    public void setBbRulesAgreement(String bbRulesAgreement) {
        this.bbRulesAgreement = bbRulesAgreement;
    }

    public String getBbRulesPrivacy() {
        return bbRulesPrivacy;
    }

    public void setBbRulesPrivacy(String bbRulesPrivacy) {
        this.bbRulesPrivacy = bbRulesPrivacy;
    }
}
