package com.oblalio.core.utils;

public class TimeUtil {

    /** The current unix time in seconds, as a string. */
    public static String unixTimeString() {
        // Integer division truncates: 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
