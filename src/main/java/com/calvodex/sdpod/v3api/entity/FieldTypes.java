package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

/**
 * Turns a raw or JSON value into the typed value of a field: numbers for long and int fields,
 * booleans, the "value" of a date, the "id" of a reference.
 */
public class FieldTypes {

    public static Object valueOf(Field field, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            value = json.has("id") ? json.get("id") : json.has("value") ? json.get("value") : value;
        }
        String type = field.getRefEntityName() != null ? "long" : field.getType();
        if (type == null) {
            return value;
        }
        switch (type) {
            case "long":
            case "date":
            case "datetime":
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            case "boolean":
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
            case "double":
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
            default:
                return value instanceof JSONObject || value instanceof org.json.JSONArray ? value.toString() : value;
        }
    }
}
