package com.adventnet.servicedesk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the current thread by key; the HTTP request being handled is under "15".
 */
public class MSPThreadLocal {

    public static final String REQUEST = "15";

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    /** The thread's values; never null. */
    public static Map<String, Object> get() {
        return VALUES.get();
    }

    public static void clear() {
        VALUES.remove();
    }
}
