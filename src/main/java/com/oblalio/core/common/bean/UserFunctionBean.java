package com.oblalio.core.common.bean;

/**
 * One row of the welfare list, filled by Gson.
 */
public class UserFunctionBean {

    /**
     * Gson sets these by field name; a key missing from the JSON leaves null.
     */
    private String title;
    private String url;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }
}
