package com.oblalio.core.utils;

/**
 * Checks of what the user types.
 */
public class ValidatorUtil {

    /** 11 digits starting with 1. */
    public static boolean validatePhoneNum(String phone) {
        // matches needs the whole string; \d here accepts ASCII digits only.
        return phone != null && phone.matches("1\\d{10}");
    }

    /** 6 to 20 characters. */
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }

    /** 6 to 20 letters, digits or underscores. */
    public static boolean validateAccount(String account) {
        // \w here is ASCII letters, digits and underscore only.
        return account != null && account.matches("\\w{6,20}");
    }
}
