package com.calvodex.sdpod.v3api.utils;

import java.util.Map;

/**
 * Null-safe checks and conversions of values.
 */
public class CommonUtil {

    /** True when the value is not null. */
    public static boolean isValid(Object value) {
        return value != null;
    }

    /** True when the map is not null and holds an entry. */
    public static boolean isValidMap(Map map) {
        return map != null && !map.isEmpty();
    }

    /** True when the text is not null and not blank. */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** The value as text, or null. */
    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    /** The value as a number: a Number or numeric text; 0 otherwise. */
    public static long getLongValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
