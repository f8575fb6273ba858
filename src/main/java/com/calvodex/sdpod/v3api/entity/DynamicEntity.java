package com.calvodex.sdpod.v3api.entity;

import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.handlerimpl.UDFValueHandler;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.utils.CustomPermission;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The records of a module defined at run time (an EntityDefinition row) as an entity of the API: named by
 * the module's api names, described by the "records" of the entity named as the module's category (its
 * table, handler, validator and fixed fields), with the additional fields of the module and of its parent
 * modules in its UDF holder. A sub module (one with a parent) keeps the top module as module id and its own
 * id as sub module id.
 */
public class DynamicEntity extends Entity {

    private static final Logger LOGGER = Logger.getLogger(DynamicEntity.class.getName());
    private static final Map<Long, String> REGISTERED = new ConcurrentHashMap<>();

    private final Long moduleId;
    private final Long subModuleId;

    private DynamicEntity(String name, JSONObject definition, Long moduleId, Long subModuleId) {
        super(name, definition);
        this.moduleId = moduleId;
        this.subModuleId = subModuleId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    /** The module's own id when it is a sub module, else null. */
    public Long getSubModuleId() {
        return subModuleId;
    }

    /** The parent modules, the top one first, and the module itself. */
    public List<Long> getModuleIds() {
        Long ownId = subModuleId != null ? subModuleId : moduleId;
        List<Long> moduleIds = CustomModuleUtil.getParentModules(ownId);
        moduleIds.add(ownId);
        return moduleIds;
    }

    @Override
    public boolean isDynamicEntity() {
        return true;
    }

    @Override
    public List<Field> getFields() {
        List<Field> fields = new ArrayList<>(super.getFields());
        fields.addAll(getDynamicFields().values());
        return Collections.unmodifiableList(fields);
    }

    @Override
    public Field getFieldByName(String fieldName) {
        Field field = super.getFieldByName(fieldName);
        return field != null ? field : getDynamicFields().get(fieldName);
    }

    private Map<String, Field> getDynamicFields() {
        for (Field field : super.getFields()) {
            if (field.isUDFFieldHolder()) {
                return UDFValueHandler.getDynamicFields(field);
            }
        }
        return Collections.emptyMap();
    }

    /** The roles of the module's permission for the operation; null (every user) without one. */
    @Override
    public JSONArray getRoles(String operation) {
        SDModuleDetail module = CustomModuleUtil.getModuleDetails(subModuleId != null ? subModuleId : moduleId);
        CustomPermission permission = module == null ? null : module.getModulePermission();
        return permission == null ? null : permission.getRoles(operation);
    }

    /** Makes the module's records an entity of the API, in place of the one it had (and of a module's entity of its names). */
    public static void register(Long moduleId) {
        unregister(moduleId);
        SDModuleDetail module = CustomModuleUtil.getModuleDetails(moduleId);
        if (module != null) {
            unregisterDynamic(getByName(module.getApiSingularName()));
            unregisterDynamic(getByPluralName(module.getApiPluralName()));
        }
        DynamicEntity entity = build(module, Entity::getByName, Entity::getByPluralName);
        if (entity != null) {
            Entity.register(entity);
            REGISTERED.put(moduleId, entity.getName());
        }
    }

    private static void unregisterDynamic(Entity entity) {
        if (entity != null && entity.isDynamicEntity()) {
            Entity.unregister(entity.getName());
        }
    }

    public static void unregister(Long moduleId) {
        String name = REGISTERED.remove(moduleId);
        if (name != null) {
            Entity.unregister(name);
        }
    }

    /** Adds the entities of the stored modules to the entities being loaded. */
    static void addModuleEntities(Map<String, Entity> entities) {
        try {
            for (SDModuleDetail module : CustomModuleUtil.getModuleListByPredicate(m -> true)) {
                DynamicEntity entity = build(module, entities::get, plural -> Entity.findByPluralName(entities.values(), plural));
                if (entity != null) {
                    entities.put(entity.getName(), entity);
                    REGISTERED.put(module.getId(), entity.getName());
                }
            }
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Cannot add the entities of the modules", e);
        }
    }

    /** The module's entity; null when its category describes no records or its api names are taken. */
    private static DynamicEntity build(SDModuleDetail module, Function<String, Entity> byName, Function<String, Entity> byPluralName) {
        Entity categoryEntity = module == null ? null : byName.apply(module.getCategoryName());
        if (categoryEntity == null || !categoryEntity.getDefinition().has("records")) {
            return null;
        }
        if (byName.apply(module.getApiSingularName()) != null || byPluralName.apply(module.getApiPluralName()) != null) {
            LOGGER.log(Level.WARNING, "The api names of module {0} are taken by another entity", module.getId());
            return null;
        }
        JSONObject definition = new JSONObject(categoryEntity.getDefinition().getJSONObject("records").toString());
        definition.put("plural", module.getApiPluralName());
        List<Long> parents = CustomModuleUtil.getParentModules(module.getId());
        return parents.isEmpty() ? new DynamicEntity(module.getApiSingularName(), definition, module.getId(), null)
                : new DynamicEntity(module.getApiSingularName(), definition, parents.get(0), module.getId());
    }
}
