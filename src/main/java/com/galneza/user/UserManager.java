/*
 * Process-wide holder of the current user; getCurrentUser never returns null, since a null
 * argument is swapped for an empty logged-out UserInfo.
 */
package com.galneza.user;

/** Holds the current user; the host sets it. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private UserInfo currentUser = new UserInfo();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user == null ? new UserInfo() : user;
    }
}
