package com.calvodex.sdpod.v3api.rule;

import com.calvodex.sdpod.v3api.entity.Field;

/**
 * A value a rule works on, marked with what kind of value it is (a date, a sequence number, a memory
 * size) so that it is compared the right way.
 */
public class BaseType {

    public boolean isDateTime;
    public boolean isSequenceNumber;
    public boolean isMemoryField;

    private final Object value;

    private BaseType(Object value) {
        this.value = value;
    }

    /** The value read for the field. */
    public static BaseType getBaseType(Object value, Field field) {
        return new BaseType(value);
    }

    public Object getValue() {
        return value;
    }
}
