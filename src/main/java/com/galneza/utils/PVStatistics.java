/*
 * Process-wide event counter; push is synchronized, bumps the event's count and logs it, e.g. a
 * third push of x logs pv x 3.
 */
package com.galneza.utils;

import java.util.HashMap;
import java.util.Map;

/** Counts page and button events in memory. */
public class PVStatistics {
    private static final PVStatistics INSTANCE = new PVStatistics();
    private final Map<String, Integer> counts = new HashMap<String, Integer>();

    public static PVStatistics getInstance() {
        return INSTANCE;
    }

    public synchronized void push(String event) {
        Integer n = counts.get(event);
        counts.put(event, n == null ? 1 : n + 1);
        Logger.log("pv " + event + " " + counts.get(event));
    }
}
