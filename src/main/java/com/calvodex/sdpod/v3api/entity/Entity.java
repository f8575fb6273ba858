/*
 * Loads the entity metadata once, on the first look-up, into a registry keyed by api name, and
 * answers each entity's settings from its JSON definition with defaults. Every look-up goes
 * through the synchronized registry(), which builds one Entity per top-level key of the resource,
 * then adds the entities of modules and of module relationships; register and unregister change
 * that map afterwards. Each Entity builds its Field list from "fields" in the constructor and
 * creates its handler, validator, transformer and bean by reflection from class names in the
 * definition, keeping only the handler.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.handler.APIHandler;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.entity.validator.DefaultEntityValidator;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.sdpod.v3api.transformer.DefaultEntityTransformer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity of the v3 API, from the entity metadata (conf/api-entities.json): its api names, table,
 * fields, and the handler, validator, transformer and bean classes that serve it.
 */
public class Entity {

    private static final String METADATA = "conf/api-entities.json";
    /**
     * Null until the first look-up. The LinkedHashMap keeps insertion order, and findByPluralName
     * returns the first match in that order.
     */
    private static Map<String, Entity> entities;

    protected final String name;
    protected final JSONObject definition;
    private final List<Field> fields = new ArrayList<>();
    private APIHandler handler;

    /**
     * A definition without a "fields" array gives an entity with no fields. Subclasses pass in
     * definitions they build themselves.
     */
    protected Entity(String name, JSONObject definition) {
        this.name = name;
        this.definition = definition;
        JSONArray defs = definition.optJSONArray("fields");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            addField(new Field(defs.getJSONObject(i)));
        }
    }

    /**
     * Setting the back reference lets Field.getTableName fall back on this entity's table and lets
     * Field.isIdentifier ask the entity.
     */
    protected void addField(Field field) {
        field.setEntity(this);
        fields.add(field);
    }

    private static synchronized Map<String, Entity> registry() {
        // The check runs under the class lock, so concurrent first callers load only once. The map
        // is stored only at the end, so if reading fails the field stays null and the next call
        // tries again.
        if (entities == null) {
            Map<String, Entity> loaded = new LinkedHashMap<>();
            try (InputStream in = Entity.class.getClassLoader().getResourceAsStream(METADATA)) {
                JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (String key : all.keySet()) {
                    loaded.put(key, new Entity(key, all.getJSONObject(key)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + METADATA, e);
            }
            // Module entities are added before relationship entities, because the relationship
            // builder skips api names already taken in the map being loaded. Neither step may call
            // registry(): the field is still null here, so the reentrant lock would let it
            // recurse.
            DynamicEntity.addModuleEntities(loaded);
            RelationshipEntity.addRelationshipEntities(loaded);
            entities = loaded;
        }
        return entities;
    }

    /** The entity of the api name, or null. */
    public static Entity getByName(String name) {
        // A null name returns null without loading the registry; isDescendantOf depends on this
        // when "parent" is missing.
        return name == null ? null : registry().get(name);
    }

    /** The entity of the plural api name (the URL path segment), or null. */
    public static synchronized Entity getByPluralName(String pluralName) {
        return findByPluralName(registry().values(), pluralName);
    }

    /** The entity of the plural api name among the entities, or null; also used while the registry loads. */
    static Entity findByPluralName(Collection<Entity> entities, String pluralName) {
        for (Entity entity : entities) {
            if (entity.getPluralName().equals(pluralName)) {
                return entity;
            }
        }
        return null;
    }

    /** Makes an entity defined at run time (a module added by an administrator) part of the API. */
    public static synchronized void register(Entity entity) {
        // An entity with the same api name replaces the one already stored.
        registry().put(entity.getName(), entity);
    }

    public static synchronized void unregister(String name) {
        registry().remove(name);
    }

    public String getName() {
        return name;
    }

    public String getPluralName() {
        // Without "plural" the name gets an "s", so "request" gives "requests", and getPath gives
        // "/requests".
        return definition.optString("plural", name + "s");
    }

    public String getPath() {
        return "/" + getPluralName();
    }

    public String getTableName() {
        return definition.optString("table", null);
    }

    public JSONObject getDefinition() {
        return definition;
    }

    public List<Field> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public Field getFieldByName(String fieldName) {
        for (Field field : fields) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns the first field flagged "identifier", in field order; otherwise the field named
     * "id"; otherwise null.
     */
    public Field getIdentifierField() {
        for (Field field : fields) {
            if (field.getDefinition().optBoolean("identifier")) {
                return field;
            }
        }
        return getFieldByName("id");
    }

    /** The groups of fields that must be unique together. */
    public List<List<Field>> getCombinedUniqueFields() {
        List<List<Field>> groups = new ArrayList<>();
        JSONArray defs = definition.optJSONArray("combined_unique");
        for (int i = 0; defs != null && i < defs.length(); i++) {
            List<Field> group = new ArrayList<>();
            // Each entry of "combined_unique" is an array of field names, and each name is looked
            // up with getFieldByName.
            for (Object fieldName : defs.getJSONArray(i)) {
                group.add(getFieldByName((String) fieldName));
            }
            groups.add(group);
        }
        return groups;
    }

    /** The roles that may run the operation (all operations when the metadata gives one list). */
    public JSONArray getRoles(String operation) {
        // "roles" is either an object keyed by operation or one array for all operations. For
        // example, with {"add": [...]} getRoles("delete") is null; with any other shape the result
        // is also null.
        Object roles = definition.opt("roles");
        if (roles instanceof JSONObject) {
            return ((JSONObject) roles).optJSONArray(operation);
        }
        return roles instanceof JSONArray ? (JSONArray) roles : null;
    }

    /** The licensed module the entity belongs to, or null. */
    public String getLicenseModule() {
        return definition.optString("license_module", null);
    }

    public boolean isDynamicEntity() {
        return false;
    }

    public boolean isRelationEntity() {
        return definition.optBoolean("relation");
    }

    public boolean isCacheable() {
        return definition.optBoolean("cacheable");
    }

    public boolean doFieldsAuthorization() {
        return definition.optBoolean("field_authorization");
    }

    public String getCacheKey() {
        // The default is derived from the name, so "request" gives "API_ENTITY_REQUEST".
        return definition.optString("cache_key", "API_ENTITY_" + name.toUpperCase());
    }

    public String getHistoryTable() {
        return definition.optString("history_table", null);
    }

    public String getHistoryDiffTable() {
        return definition.optString("history_diff_table", null);
    }

    /** True when the entity's parent chain in the metadata reaches the other entity. */
    public boolean isDescendantOf(Entity other) {
        if (other == null) {
            return false;
        }
        // The walk starts at the parent, so an entity is not its own descendant. Each step
        // resolves the next "parent" name through the registry and stops at a missing or unknown
        // name.
        Entity parent = getByName(definition.optString("parent", null));
        while (parent != null) {
            if (parent.equals(other)) {
                return true;
            }
            parent = getByName(parent.definition.optString("parent", null));
        }
        return false;
    }

    /**
     * The named class needs a constructor taking an Entity. Each call builds a new instance, and a
     * reflection failure becomes an IllegalStateException naming the class and the entity.
     */
    private Object create(String key, String defaultClass) {
        String className = definition.optString(key, defaultClass);
        try {
            return Class.forName(className).getConstructor(Entity.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + " for " + name, e);
        }
    }

    /**
     * Only the handler is kept, once per entity, under the instance lock; getValidatorInstance and
     * getTransformerInstance build a fresh object on every call.
     */
    public synchronized APIHandler getHandlerInstance() {
        if (handler == null) {
            handler = (APIHandler) create("handler", DefaultEntityHandler.class.getName());
        }
        return handler;
    }

    public DefaultEntityValidator getValidatorInstance() {
        return (DefaultEntityValidator) create("validator", DefaultEntityValidator.class.getName());
    }

    public EntityTransformer getTransformerInstance() {
        return (EntityTransformer) create("transformer", DefaultEntityTransformer.class.getName());
    }

    /** A new bean of the entity's bean class. */
    public EntityBeanObject getNewBeanObject() {
        // Unlike create, the bean class is built through its no-argument constructor, and the
        // entity is set on the bean afterwards.
        String className = definition.optString("bean", EntityBeanObject.class.getName());
        try {
            EntityBeanObject bean = (EntityBeanObject) Class.forName(className).getDeclaredConstructor().newInstance();
            bean.setEntity(this);
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className + " for " + name, e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
