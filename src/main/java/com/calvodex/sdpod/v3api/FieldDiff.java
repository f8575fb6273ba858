/*
 * An immutable record of one changed field or column: its name with the value before and after,
 * set once by the constructor.
 */
package com.calvodex.sdpod.v3api;

/**
 * A field (or column) whose value changed, with the old and the new value.
 */
public class FieldDiff {

    private final String fieldOrColName;
    private final Object oldValue;
    private final Object newValue;

    public FieldDiff(String fieldOrColName, Object oldValue, Object newValue) {
        this.fieldOrColName = fieldOrColName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getFieldOrColName() {
        return fieldOrColName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    @Override
    public String toString() {
        return fieldOrColName + ": " + oldValue + " -> " + newValue;
    }
}
