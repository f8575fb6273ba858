package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

/**
 * An additional field of a module, defined at run time (a ColumnAliases row): a record keeps its value in
 * the field's column, and the API shows it inside the entity's UDF holder field.
 */
public class DynamicField extends Field {

    private final JSONObject additionalInfo;

    public DynamicField(Entity entity, JSONObject definition, JSONObject additionalInfo) {
        super(definition);
        setEntity(entity);
        this.additionalInfo = additionalInfo;
    }

    @Override
    public boolean isDynamicField() {
        return true;
    }

    /** The field's own settings: its id, field_type and category ({id, name}, or null). */
    public JSONObject getAdditionalInfo() {
        return additionalInfo;
    }
}
