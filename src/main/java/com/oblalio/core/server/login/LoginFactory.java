/*
 * Maps a login type to an ILogin; type 1 and every other value alike return a new UnionLogin.
 */
package com.oblalio.core.server.login;

import com.oblalio.core.interfaces.ILogin;

class LoginFactory {

    static ILogin getLoginInstance(int loginType) {
        ILogin iLogin;
        switch (loginType) {
            case 1:
                iLogin = new UnionLogin();
                break;
            default:
                iLogin = new UnionLogin();
                break;
        }

        return iLogin;
    }
}
