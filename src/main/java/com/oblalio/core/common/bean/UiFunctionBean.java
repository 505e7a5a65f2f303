package com.oblalio.core.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The "ui" part of the user-centre data, filled by Gson.
 */
public class UiFunctionBean {

    private int show_platform_score;
    /**
     * Starts as an empty list, so a response without "gift" leaves an empty list rather than null.
     */
    private List<UserFunctionBean> gift = new ArrayList<>();

    public int getShow_platform_score() {
        return show_platform_score;
    }

    public List<UserFunctionBean> getGift() {
        return gift;
    }
}
