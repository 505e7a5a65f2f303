/*
 * A serializable value object for one account: name, password, uid, token, phone number,
 * verification code, event string and new password, each a String. Every field starts as "" so a
 * fresh instance reads back empty strings, not null. The setters store whatever they get with no
 * checks, so passing null does replace that default. UserDao.findAllByTimeOrder builds instances
 * from stored rows and fills only the account and password.
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

/**
 * An account as the login screens and AccountManager pass it around; every field defaults to "".
 */
public class UserInfo implements Serializable {

    /**
     * There is no explicit serialVersionUID, so Java derives one from the class shape, and adding
     * or removing a field changes it.
     */
    private String userAccount = "";
    private String password = "";
    private String uid = "";
    private String token = "";
    private String telNum = "";
    private String verifyCode = "";
    private String unionEvent = "";
    private String newPassword = "";

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getUnionEvent() {
        return unionEvent;
    }

    public void setUnionEvent(String unionEvent) {
        this.unionEvent = unionEvent;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
