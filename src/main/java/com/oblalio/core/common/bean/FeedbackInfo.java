/*
 * Holds customer-service contact lists and a service-hours text; Gson sets the fields by name, so
 * any key missing from the response leaves its field null.
 */
package com.oblalio.core.common.bean;

import java.util.List;

/**
 * Customer-service contacts from activation ("ctr_service"), filled by Gson.
 */
public class FeedbackInfo {

    private List<String> qq;
    private List<String> tel;
    private String time_range;

    public List<String> getQq() {
        return qq;
    }

    public List<String> getTel() {
        return tel;
    }

    public String getTime_range() {
        return time_range;
    }
}
