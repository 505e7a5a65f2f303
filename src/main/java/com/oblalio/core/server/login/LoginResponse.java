package com.oblalio.core.server.login;

/**
 * What the game hears on login: the account and the one-time authorize code.
 */
public class LoginResponse {

    /**
     * Both fields stay null until their setters run; nothing here checks them.
     */
    private String unionUserAccount;
    private String authorizeCode;

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
