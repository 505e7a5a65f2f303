/*
 * Reads key/value settings once from an assets file into a process-wide singleton and serves them
 * trimmed, with "" for anything missing. init loads the file, and get calls init with the
 * application context if it has not run yet. The jrtt flag is separate runtime state set by
 * callers, not read from the file.
 */
package com.oblalio.core.common.bean;

import android.content.Context;

import com.oblalio.core.UnionApplication;
import com.oblalio.core.utils.LogUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The game's settings, read once from the assets file {@code oblalio_sdk.properties}
 * (app_id, app_key, channel, debug, server).
 */
public class SdkInfo {

    private static final String FILE = "oblalio_sdk.properties";
    private static SdkInfo sInstance;

    /**
     * Null only until the first init; after that it holds the loaded Properties, or an empty one.
     */
    private Properties mProps;
    private boolean mJrttAid;

    private SdkInfo() {
    }

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public synchronized SdkInfo init(Context context) {
        // Later calls return at once, so a different context cannot trigger a reload.
        if (mProps != null) {
            return this;
        }
        Properties props = new Properties();
        try {
            InputStream in = context.getAssets().open(FILE);
            try {
                // Reading through a UTF-8 reader keeps non-ASCII values intact; the stream form of
                // load would read them as ISO-8859-1.
                props.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("SdkInfo: cannot read assets/" + FILE + ": " + e);
        }
        // Stored even when reading failed, so a missing file is not retried and every setting
        // reads as "".
        mProps = props;
        return this;
    }

    /** The settings; read with the application context if init has not run yet. */
    private String get(String key) {
        if (mProps == null && UnionApplication.getContext() != null) {
            init(UnionApplication.getContext());
        }
        // Still null only when init never ran and no application context exists.
        String value = mProps == null ? null : mProps.getProperty(key);
        return value == null ? "" : value.trim();
    }

    public String getAppId() {
        return get("app_id");
    }

    public String getAppKey() {
        return get("app_key");
    }

    public String getUnionChannel() {
        return get("channel");
    }

    public boolean isDebugEnable() {
        // Only "true", in any letter case, enables debug; "1" or "yes" give false.
        return Boolean.parseBoolean(get("debug"));
    }

    /** The server that replaces the built-in host, or "" when not set. */
    public String getServer() {
        return get("server");
    }

    /**
     * Defaults to false and is not persisted.
     */
    public void setJrttAid(boolean jrttAid) {
        mJrttAid = jrttAid;
    }

    public boolean isJrttAid() {
        return mJrttAid;
    }
}
