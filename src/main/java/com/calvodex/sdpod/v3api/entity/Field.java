package com.calvodex.sdpod.v3api.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of an entity, as the entity metadata describes it: its name, table and column, type
 * (string, long, int, boolean, date, datetime, html, ...), the entity it refers to ("ref"), and its flags.
 * A collection of references is kept in a mapping table ("mapping": table, column, parent_column).
 */
public class Field {

    protected final JSONObject definition;
    private Entity entity;

    public Field(JSONObject definition) {
        this.definition = definition;
    }

    void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public JSONObject getDefinition() {
        return definition;
    }

    public String getName() {
        return definition.getString("name");
    }

    public String getTableName() {
        return definition.optString("table", entity == null ? null : entity.getTableName());
    }

    public String getColumnName() {
        return definition.optString("column", null);
    }

    public String getType() {
        return definition.optString("type", null);
    }

    public FieldType getFieldType() {
        return FieldType.of(getType(), getRefEntityName() != null);
    }

    public String getDisplayType() {
        return definition.optString("display_type", null);
    }

    public String getDisplayValue() {
        return definition.optString("display_name", getName());
    }

    public String getRefEntityName() {
        return definition.optString("ref", null);
    }

    public Entity getRefEntity() {
        return getRefEntityName() == null ? null : Entity.getByName(getRefEntityName());
    }

    /** The mapping table of a collection of references: table, column (the referenced id) and parent_column. */
    public JSONObject getMapping() {
        return definition.optJSONObject("mapping");
    }

    public String getMaxLen() {
        return definition.has("max_length") ? String.valueOf(definition.get("max_length")) : null;
    }

    public String getMinLen() {
        return definition.has("min_length") ? String.valueOf(definition.get("min_length")) : null;
    }

    public String getRegex() {
        return definition.optString("regex", null);
    }

    public JSONObject getSecurityAttr() {
        return definition.optJSONObject("security");
    }

    public List<TupleProperty> getTuplePropertyList() {
        JSONArray tuples = definition.optJSONArray("tuple_properties");
        if (tuples == null) {
            return null;
        }
        List<TupleProperty> list = new ArrayList<>();
        for (int i = 0; i < tuples.length(); i++) {
            list.add(new TupleProperty(tuples.getJSONObject(i)));
        }
        return list;
    }

    /** The field of the referenced entity that points back at this one's entity, when the metadata names it. */
    public Field getRelationalField() {
        String name = definition.optString("relational_field", null);
        return name == null || getRefEntity() == null ? null : getRefEntity().getFieldByName(name);
    }

    public boolean isIdentifier() {
        return definition.optBoolean("identifier") || ("id".equals(getName()) && entity != null && entity.getIdentifierField() == this);
    }

    public boolean isCollection() {
        return definition.optBoolean("collection");
    }

    public boolean isMandatory() {
        return definition.optBoolean("mandatory");
    }

    public boolean isUnique() {
        return definition.optBoolean("unique");
    }

    /** A field shown but not written: it comes from a joined table or is computed. */
    public boolean isReadOnly() {
        return definition.optBoolean("read_only");
    }

    public boolean isStandaloneCRUD() {
        return definition.optBoolean("standalone_crud");
    }

    public boolean isAddRefEntityEnabled() {
        return definition.optBoolean("add_ref_entity");
    }

    public boolean isUDFFieldHolder() {
        return definition.optBoolean("udf_holder");
    }

    public boolean isGroupHolder() {
        return definition.has("group_fields");
    }

    public boolean isDynamicField() {
        return false;
    }

    public boolean isEncrypted() {
        return definition.optBoolean("encrypted");
    }

    public boolean isPIIField() {
        return definition.optBoolean("pii");
    }

    @Override
    public String toString() {
        return getName();
    }
}
