package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe checks and conversions used across the API helpers: a value is "valid" when it is there
 * and holds something (a non-blank string, a positive id, a non-empty collection, a TRUE boolean).
 */
public class CommonUtil {

    public static boolean isValid(Object object) {
        return object != null;
    }

    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** A non-blank string; any other object is not. */
    public static boolean isValidString(Object value) {
        return value instanceof String && isValidString((String) value);
    }

    /** An id: present and above zero. */
    public static boolean isValidLong(Long value) {
        return value != null && value > 0;
    }

    public static boolean isValidInteger(Integer value) {
        return value != null;
    }

    /** Only TRUE is valid. */
    public static boolean isValidBoolean(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    public static boolean isValidCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isValidMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isValidIterator(Iterator<?> iterator) {
        return iterator != null && iterator.hasNext();
    }

    public static boolean isValidJSONObject(JSONObject jsonObject) {
        return jsonObject != null && !JSONObject.NULL.equals(jsonObject);
    }

    public static boolean isValidJSONArray(JSONArray jsonArray) {
        return jsonArray != null && !jsonArray.isEmpty();
    }

    public static boolean isValidEntityBeanObject(EntityBeanObject beanObject) {
        return beanObject != null && !beanObject.isEmpty();
    }

    public static Boolean isEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /** Two ids of the same record: both valid and equal. */
    public static Boolean isEqualEntity(Long first, Long second) {
        return isValidLong(first) && isValidLong(second) && first.equals(second);
    }

    /** The value as a Long: a number, or a string of digits; null for anything else. */
    public static Long getLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Each value as a Long (see getLong(Object)); null for a null array. */
    public static Long[] getLong(Object[] values) {
        if (values == null) {
            return null;
        }
        Long[] longs = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            longs[i] = getLong(values[i]);
        }
        return longs;
    }

    /** The value as text; null for null or JSON null. */
    public static String getString(Object value) {
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        return value.toString();
    }

    /** The value as a number: a Number or numeric text; 0 otherwise. */
    public static long getLongValue(Object value) {
        Long number = getLong(value);
        return number == null ? 0L : number;
    }
}
