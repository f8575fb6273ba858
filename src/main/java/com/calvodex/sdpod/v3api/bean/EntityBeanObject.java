package com.calvodex.sdpod.v3api.bean;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A record of an entity as JSON, bound to its entity. Ids are held as strings. Fields of a UDF holder
 * live in the holder's object (their name space). The keys the caller gave are remembered, and values
 * that only live while a request runs are kept apart as transient values.
 */
public class EntityBeanObject extends JSONObject implements Cloneable {

    private Entity entity;
    private NavigationInfo navigationInfo;
    private final Map<String, Object> transientValues = new HashMap<>();
    private Set<String> userGivenFields = new HashSet<>();

    public EntityBeanObject() {
        super();
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public NavigationInfo getNavigationInfo() {
        return navigationInfo;
    }

    public static EntityBeanObject getNewBeanObject(Entity entity) {
        return entity.getNewBeanObject();
    }

    public static EntityBeanObject getNewBeanObject(Entity entity, NavigationInfo navigationInfo) {
        EntityBeanObject bean = entity.getNewBeanObject();
        bean.navigationInfo = navigationInfo;
        return bean;
    }

    public static EntityBeanObject getNewBeanObject(Entity entity, JSONObject input) {
        return getNewBeanObject(entity, input, null);
    }

    /** A bean of the entity holding the input's values; the input's keys are the fields the user gave. */
    public static EntityBeanObject getNewBeanObject(Entity entity, JSONObject input, NavigationInfo navigationInfo) {
        EntityBeanObject bean = getNewBeanObject(entity, navigationInfo);
        if (input != null) {
            for (String key : input.keySet()) {
                bean.putInput(key, input.get(key));
                bean.userGivenFields.add(key);
                Object value = input.get(key);
                if (value instanceof JSONObject && entity.getFieldByName(key) != null && entity.getFieldByName(key).isUDFFieldHolder()) {
                    for (String udf : ((JSONObject) value).keySet()) {
                        bean.userGivenFields.add(key + "." + udf);
                    }
                }
            }
        }
        return bean;
    }

    /** Puts a value of the client's input; an identifier sent as a number is held as a string, as ids are. */
    public void putInput(String key, Object value) {
        Field field = entity == null ? null : entity.getFieldByName(key);
        put(key, field != null && field.isIdentifier() && value instanceof Number ? value.toString() : value);
    }

    public Long getId() {
        Object id = opt("id");
        return id == null || id == JSONObject.NULL || id.toString().isEmpty() ? null : Long.valueOf(id.toString());
    }

    public Object getTransientValue(String key) {
        return transientValues.get(key);
    }

    public void setTransientValue(String key, Object value) {
        transientValues.put(key, value);
    }

    public boolean isUserGivenField(String fieldName) {
        return userGivenFields.contains(fieldName);
    }

    public void setUserGivenFields(Set<String> fields) {
        userGivenFields = new HashSet<>(fields);
    }

    public Set<String> getUserGivenFields() {
        return userGivenFields;
    }

    /** A field of a UDF holder lives inside the holder's object. */
    public boolean isNameSpaceNeeded(Field field) {
        return field.isDynamicField() && getNameSpace(field) != null;
    }

    /** The UDF holder field of the entity that holds the dynamic field, or null. */
    public String getNameSpace(Field field) {
        Entity owner = field.getEntity() != null ? field.getEntity() : entity;
        if (owner == null) {
            return null;
        }
        for (Field candidate : owner.getFields()) {
            if (candidate.isUDFFieldHolder()) {
                return candidate.getName();
            }
        }
        return null;
    }

    private JSONObject holderOf(Field field, boolean create) {
        if (!isNameSpaceNeeded(field)) {
            return this;
        }
        String space = getNameSpace(field);
        JSONObject holder = optJSONObject(space);
        if (holder == null && create) {
            holder = new JSONObject();
            put(space, holder);
        }
        return holder;
    }

    /** A reference field's JSON is held as the referenced entity's bean, as the API load holds it. */
    public EntityBeanObject put(Field field, Object value) {
        JSONObject holder = holderOf(field, true).put(field.getName(), value == null ? JSONObject.NULL : value);
        if (field.getRefEntity() != null) {
            toBean(field.getName(), field.getRefEntity(), holder);
        }
        return this;
    }

    public Object opt(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder == null ? null : holder.opt(field.getName());
    }

    public boolean has(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder != null && holder.has(field.getName());
    }

    public boolean isNull(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder == null || holder.isNull(field.getName());
    }

    public Object remove(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder == null ? null : holder.remove(field.getName());
    }

    public String optString(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder == null ? "" : holder.optString(field.getName());
    }

    public JSONArray getJSONArray(Field field) {
        return holderOf(field, false).getJSONArray(field.getName());
    }

    public JSONObject optJSONObject(Field field) {
        JSONObject holder = holderOf(field, false);
        return holder == null ? null : holder.optJSONObject(field.getName());
    }

    /** The value of a reference field as a bean of the referenced entity's bean class; null when empty. */
    public EntityBeanObject getEntityBeanObject(String fieldName) {
        Field field = entity == null ? null : entity.getFieldByName(fieldName);
        return field == null ? toBean(fieldName, null, this) : getEntityBeanObject(field);
    }

    public EntityBeanObject getEntityBeanObject(Field field) {
        return toBean(field.getName(), field.getRefEntity(), holderOf(field, false));
    }

    private static EntityBeanObject toBean(String key, Entity refEntity, JSONObject holder) {
        Object value = holder == null ? null : holder.opt(key);
        if (value instanceof EntityBeanObject) {
            return (EntityBeanObject) value;
        }
        if (!(value instanceof JSONObject)) {
            return null;
        }
        EntityBeanObject bean = refEntity != null ? refEntity.getNewBeanObject() : new EntityBeanObject();
        JSONObject json = (JSONObject) value;
        for (String k : json.keySet()) {
            bean.put(k, json.get(k));
        }
        holder.put(key, bean);
        return bean;
    }

    /** The id of a referenced record's bean. */
    public Long getIDForRefEntity(EntityBeanObject refBean) {
        return refBean == null ? null : refBean.getId();
    }

    @Override
    public EntityBeanObject clone() {
        EntityBeanObject copy;
        try {
            copy = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy a " + getClass().getName(), e);
        }
        copy.setEntity(entity);
        for (String key : keySet()) {
            Object value = get(key);
            copy.put(key, value instanceof JSONObject && !(value instanceof EntityBeanObject) ? new JSONObject(value.toString())
                    : value instanceof JSONArray ? new JSONArray(value.toString()) : value);
        }
        copy.navigationInfo = navigationInfo;
        copy.userGivenFields = new HashSet<>(userGivenFields);
        copy.transientValues.putAll(transientValues);
        return copy;
    }
}
