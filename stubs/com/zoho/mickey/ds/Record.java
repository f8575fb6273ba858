// Stand-in for the maker's record API: one result row of a query, by column label.
package com.zoho.mickey.ds;

import java.util.Map;
import java.util.TreeMap;

public class Record {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    Record(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String column) {
        return values.get(column);
    }

    /** The value as a long; 0 for NULL. */
    public long getLong(String column) {
        Object value = values.get(column);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }
}
