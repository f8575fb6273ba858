package com.calvodex.sdpod.v3api.entity;

/**
 * The kind of a field, from its type name in the entity metadata; a field with a referenced entity is
 * REFERED_FIELD, an unknown type UNKNOWN.
 */
public enum FieldType {
    STRING, INT, LONG, DOUBLE, BOOLEAN, DATE, DATETIME, HTML, EMAIL, CRITERIA, PASSWORD, JSONOBJECT, JSONARRAY,
    SEQUENCE_NUMBER, MEMORY, REFERED_FIELD, UNKNOWN;

    public static FieldType of(String type, boolean hasRefEntity) {
        if (hasRefEntity) {
            return REFERED_FIELD;
        }
        if (type == null) {
            return UNKNOWN;
        }
        try {
            return valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
