package com.oblalio.core.common.bean;

import com.oblalio.core.utils.EncryptUtil;
import com.oblalio.core.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The params every account request carries, and its signature.
 */
public class ServiceInfo {

    /** A new map with app_id, ad_id, time and clientid. */
    public static Map<String, Object> getServerPublicParams() {
        // Returns a new map on every call, so callers can add their own params to it.
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", SdkInfo.getInstance().getAppId());
        map.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        map.put("time", TimeUtil.unixTimeString());
        map.put("clientid", DeviceInfo.getInstance().getIMEI());
        return map;
    }

    /**
     * Puts sign = md5 of the entries sorted by key as "key=value" joined by "&" (without sign),
     * followed by the app key.
     */
    public static Map<String, Object> putSign(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key and rejects null keys. A null value is written as "null". Example:
        // {b=2, a=1} with app key K signs md5("a=1&b=2K").
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        sb.append(SdkInfo.getInstance().getAppKey());
        // Writes into the given map and overwrites any earlier sign.
        map.put("sign", EncryptUtil.md5(sb.toString()));
        return map;
    }

    public static Map<String, Object> putSignAndExtraData(Map<String, Object> map) {
        // extra is added before signing, so the sign covers it.
        map.put("extra", DeviceInfo.getInstance().getExtraData());
        return putSign(map);
    }
}
