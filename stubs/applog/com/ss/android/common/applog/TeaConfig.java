// Stand-in for an analytics SDK that no package registry serves; it only keeps and logs what it is told.
package com.ss.android.common.applog;

/**
 * The analytics settings built by TeaConfigBuilder.
 */
public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "TeaConfig{appName=" + appName + ", channel=" + channel + ", aid=" + aid + "}";
    }
}
