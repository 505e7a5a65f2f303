/*
 * Immutable channel bean; it is Serializable so ChannelPayFragment.with can put it in a Bundle,
 * and payType together with subType picks the branch in PaymentFragment.payWith.
 */
package com.galneza.remote.bean;

import java.io.Serializable;

/** A pay channel offered by the pay server. */
public class PayChannel implements Serializable {
    private final String name;
    private final String payType;
    private final String subType;
    private final String message;

    public PayChannel(String name, String payType, String subType, String message) {
        this.name = name;
        this.payType = payType;
        this.subType = subType;
        this.message = message;
    }

    public String getName() { return name; }
    public String getPayType() { return payType; }
    public String getSubType() { return subType; }
    /**
     * The message is shown for give channels and as the download dialog's text.
     */
    public String getMessage() { return message; }
}
