package com.galneza.config;

/** Pay types and the settings the host gives. */
public class AppConfig {
    public static final String PAY_TYPE_NATIVE = "native";
    public static final String PAY_TYPE_GATEWAY = "gateway";
    public static final String PAY_TYPE_WEB = "web";
    public static final String PAY_SUB_TYPE_WEB = "web";
    public static final String PAY_SUB_TYPE_WAP = "wap";
    public static final String PAY_SOURCE = "android";
    /**
     * The platform's own app id and key.
     */
    public static final String PLATFORM_APP_ID = "49";
    public static final String PLATFORM_APP_KEY = "platform-demo-key";
    /**
     * Used by PtbPayPresenterImpl when a PaymentInfo leaves its app id or key empty.
     */
    public static String appId;
    public static String appKey;
    /** Base URL of the pay server, set by the host. */
    public static String payServer;
}
