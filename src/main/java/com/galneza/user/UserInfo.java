/*
 * User record: the no-arg form is the empty logged-out user, and the three-field form marks the
 * user as logged in.
 */
package com.galneza.user;

/** The platform user the host has logged in. */
public class UserInfo {
    public String userId = "";
    public String userName = "";
    public String password = "";
    public boolean loggedIn;

    public UserInfo() {
    }

    public UserInfo(String userId, String userName, String password) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.loggedIn = true;
    }
}
