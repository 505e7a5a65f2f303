/*
 * Lazily holds a device id, the app's version code and a JSON description of the device in a
 * process-wide singleton. init fills all three values. Every getter first calls ensure, which runs
 * init with the application context when nothing has been read yet. The id falls back from the
 * telephony device id to ANDROID_ID and then to "unknown", so after init it is never null or
 * empty.
 */
package com.oblalio.core.common.bean;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.oblalio.core.UnionApplication;

import org.json.JSONObject;

/**
 * The device id (IMEI when permitted, else ANDROID_ID), the game's version code and a short
 * description of the device.
 */
public class DeviceInfo {

    private static DeviceInfo sInstance;

    private String mImei;
    private int mVersionCode;
    private String mExtraData;

    private DeviceInfo() {
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public synchronized DeviceInfo init(Context context) {
        String id = null;
        // The telephony id is read only when READ_PHONE_STATE is granted; any exception from the
        // call falls back to ANDROID_ID.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                id = null;
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // id is null or empty only when both sources failed.
        mImei = TextUtils.isEmpty(id) ? "unknown" : id;
        try {
            mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 means the package info could not be read.
            mVersionCode = 0;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("model", Build.MODEL);
            extra.put("os", "android " + Build.VERSION.RELEASE);
            extra.put("version", mVersionCode);
        } catch (Exception e) {
            // values are plain strings and numbers
        }
        // Example: a device "M1" on release 12 with version code 3 gives
        // {"model":"M1","os":"android 12","version":3}.
        mExtraData = extra.toString();
        return this;
    }

    private void ensure() {
        // mImei is set on every init, so init runs at most once from here; without an application
        // context the getters return null, 0 and null.
        if (mImei == null && UnionApplication.getContext() != null) {
            init(UnionApplication.getContext());
        }
    }

    public String getIMEI() {
        ensure();
        return mImei;
    }

    public int getVersionCode() {
        ensure();
        return mVersionCode;
    }

    public String getExtraData() {
        ensure();
        return mExtraData;
    }
}
