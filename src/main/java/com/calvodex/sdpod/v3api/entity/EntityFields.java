package com.calvodex.sdpod.v3api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-ups over the fields of an entity.
 */
public class EntityFields {

    public static Field getIdentifierField(Entity entity) {
        return entity.getIdentifierField();
    }

    public static Field getFieldByName(Entity entity, String fieldName) {
        return entity == null ? null : entity.getFieldByName(fieldName);
    }

    public static List<Field> getFields(Entity entity) {
        return new ArrayList<>(entity.getFields());
    }

    /** The fields a partial (id and name) reference carries: the identifier and the fields marked partial. */
    public static List<Field> getPartialFields(Entity entity) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entity.getFields()) {
            if (field.isIdentifier() || field.getDefinition().optBoolean("partial") || "name".equals(field.getName())) {
                fields.add(field);
            }
        }
        return fields;
    }

    public static List<Field> getPIIFields(Entity entity) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entity.getFields()) {
            if (field.isPIIField()) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** The fields of the entity that refer to another entity. */
    public static List<Field> getRefEntityFields(Entity entity) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entity.getFields()) {
            if (field.getRefEntityName() != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** The field of the entity that refers to the other entity, or null. */
    public static Field getRelationshipField(Entity entity, Entity otherEntity) {
        for (Field field : entity.getFields()) {
            if (otherEntity != null && otherEntity.getName().equals(field.getRefEntityName())) {
                return field;
            }
        }
        return null;
    }

    public static Field getFieldFromGroup(Entity entity, Field group, String fieldName) {
        return group == null ? null : getFieldFromGroup(entity, group.getName(), fieldName);
    }

    /** A field of a group holder field ("group_fields" in the metadata). */
    public static Field getFieldFromGroup(Entity entity, String groupName, String fieldName) {
        Field group = entity.getFieldByName(groupName);
        if (group == null || !group.isGroupHolder()) {
            return null;
        }
        for (Object def : group.getDefinition().getJSONArray("group_fields")) {
            org.json.JSONObject json = (org.json.JSONObject) def;
            if (fieldName.equals(json.getString("name"))) {
                Field field = new Field(json);
                field.setEntity(entity);
                return field;
            }
        }
        return null;
    }
}
