package com.calvodex.sdpod.v3api.handlerimpl;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

import org.json.JSONObject;

/**
 * The additional fields (UDFs) that live in an entity's UDF holder field. An additional field is
 * named with a prefix that gives its type: sline_ / mline_ text, num_ a number, date_ a date and time.
 */
public class UDFValueHandler {

    /** The additional field of the name in the holder's name space. */
    public static Field getDynamicField(Field udfHolder, String fieldName) {
        String type = null;
        if (fieldName.startsWith("sline_") || fieldName.startsWith("mline_")) {
            type = "string";
        } else if (fieldName.startsWith("num_")) {
            type = "long";
        } else if (fieldName.startsWith("date_")) {
            type = "datetime";
        }
        JSONObject definition = new JSONObject().put("name", fieldName);
        if (type != null) {
            definition.put("type", type);
        }
        Entity entity = udfHolder.getEntity();
        return new Field(definition) {
            @Override
            public Entity getEntity() {
                return entity;
            }

            @Override
            public boolean isDynamicField() {
                return true;
            }
        };
    }
}
