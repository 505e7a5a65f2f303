package com.galneza.module;

/** What a fragment tells its container activity. */
public interface ActivityCallback {
    /** With false, back presses go to the shown fragment's onBackPressed. */
    void setCanback(boolean canback);
}
