/*
 * Builds DynamicField objects for additional fields from ColumnAliases rows and caches both the
 * raw rows and the resulting field maps. getFieldDefinitions loads ColumnAliases and
 * EntityFieldMapping into one DataObject under a single cache key. Both getDynamicFields methods
 * query that object in memory rather than the database. For a module entity the fields come
 * through the module mappings, and for any other entity through a table-name filter. toField turns
 * each row into a field, and the per-entity map is cached under a key derived from the entity
 * name.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.calvodex.sdpod.v3api.entity.DynamicEntity;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The additional (UDF) fields that a UDF holder field holds: for a module's records the fields mapped to
 * the module and its parent modules (EntityFieldMapping), for other entities the additional fields kept in
 * the entity's table. The definitions (ColumnAliases) are read once into the cache.
 */
public class UDFValueHandler {

    /**
     * Key of the cached definitions, and also the prefix of each per-entity key
     * ("UDF_FIELD_DEFINITIONS_" followed by the entity name).
     */
    private static final String FIELD_DEFINITIONS = "UDF_FIELD_DEFINITIONS";
    /**
     * The tables each cache entry here is registered against when it is added.
     */
    private static final List<String> TABLES = Arrays.asList("ColumnAliases", "EntityFieldMapping", "EntityDefinition");

    private static DataObject getFieldDefinitions() {
        DataObject definitions = (DataObject) CacheUtil.getFromCache(FIELD_DEFINITIONS);
        if (definitions == null) {
            try {
                // ColumnAliases is read whole, ordered by its id column.
                SelectQuery query = QueryConstructor.get("ColumnAliases", null);
                query.addSortColumn(new SortColumn(Column.getColumn("ColumnAliases", "COLUMNALIASESID"), true));
                definitions = DataAccessUtil.getInstance().get(query);
                // Merging the mappings into the same DataObject lets getDynamicFields(Field, List)
                // join mappings to definitions without another query.
                definitions.merge(DataAccessUtil.getInstance().get("EntityFieldMapping", null));
            } catch (DataAccessException e) {
                // The checked exception is wrapped so callers need not declare it. Nothing is
                // cached on failure, since the cache add comes after the try.
                throw new IllegalStateException("Cannot read the additional fields", e);
            }
            CacheUtil.addToCache(FIELD_DEFINITIONS, definitions, TABLES);
        }
        return definitions;
    }

    /** The fields the holder holds, by name. */
    public static Map<String, Field> getDynamicFields(Field udfHolder) {
        Entity entity = udfHolder.getEntity();
        String key = FIELD_DEFINITIONS + "_" + entity.getName();
        @SuppressWarnings("unchecked")
        Map<String, Field> fields = (Map<String, Field>) CacheUtil.getFromCache(key);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            if (entity instanceof DynamicEntity) {
                // The maps of all modules are merged in getModuleIds order. A field name that
                // appears in a later module replaces the earlier value but keeps its first
                // position in the LinkedHashMap.
                for (LinkedHashMap<String, Field> moduleFields : getDynamicFields(udfHolder, ((DynamicEntity) entity).getModuleIds()).values()) {
                    fields.putAll(moduleFields);
                }
            } else {
                // For other entities only rows of the holder's own table that are flagged IS_UDF
                // count.
                Criteria criteria = new Criteria(Column.getColumn("ColumnAliases", "TABLENAME"), udfHolder.getTableName(), QueryConstants.EQUAL, false)
                        .and(new Criteria(Column.getColumn("ColumnAliases", "IS_UDF"), true, QueryConstants.EQUAL));
                for (Iterator<Row> it = getFieldDefinitions().getRows("ColumnAliases", criteria); it.hasNext(); ) {
                    Field field = toField(entity, it.next());
                    fields.put(field.getName(), field);
                }
            }
            // The same map object is handed from the cache to every caller, so it is wrapped
            // read-only before being stored.
            fields = Collections.unmodifiableMap(fields);
            CacheUtil.addToCache(key, fields, TABLES);
        }
        return fields;
    }

    /** The field of the name that the holder holds, or null. */
    public static Field getDynamicField(Field udfHolder, String fieldName) {
        // Unknown names give null, as Map.get does.
        return getDynamicFields(udfHolder).get(fieldName);
    }

    /** The fields mapped to each of the modules, by module id (in the given order), each by name. */
    public static Map<String, LinkedHashMap<String, Field>> getDynamicFields(Field udfHolder, List<Long> moduleIds) {
        DataObject definitions = getFieldDefinitions();
        // Keys are the module ids as strings, in the order of the list passed in.
        Map<String, LinkedHashMap<String, Field>> fieldsByModule = new LinkedHashMap<>();
        for (Long moduleId : moduleIds) {
            LinkedHashMap<String, Field> fields = new LinkedHashMap<>();
            Criteria mapped = new Criteria(Column.getColumn("EntityFieldMapping", "ENTITY_ID"), moduleId, QueryConstants.EQUAL);
            for (Iterator<Row> it = definitions.getRows("EntityFieldMapping", mapped); it.hasNext(); ) {
                // Each mapping row's FIELD_ID is looked up as a COLUMNALIASESID to find the
                // field's definition row.
                Row row = definitions.getRow("ColumnAliases", new Criteria(Column.getColumn("ColumnAliases", "COLUMNALIASESID"), it.next().get("FIELD_ID"), QueryConstants.EQUAL));
                Field field = toField(udfHolder.getEntity(), row);
                fields.put(field.getName(), field);
            }
            // A module with no mappings still gets an entry, holding an empty map.
            fieldsByModule.put(String.valueOf(moduleId), fields);
        }
        return fieldsByModule;
    }

    /** The field of a ColumnAliases row: a reference when it names a module, else typed by its field type. */
    private static Field toField(Entity entity, Row row) {
        JSONObject definition = new JSONObject().put("name", row.getString("FIELD_NAME"))
                .put("display_name", row.getString("ALIASNAME")).put("table", row.getString("TABLENAME")).put("column", row.getString("COLUMNNAME"));
        String fieldType = row.getString("FIELD_TYPE");
        Long refModuleId = row.getLong("REF_ENTITY_ID");
        // A field that refers to a module gets only "ref", with the module's entity name, and no
        // "type".
        if (refModuleId != null) {
            definition.put("ref", CustomModuleUtil.getEntityName(refModuleId));
        } else {
            // "num" becomes long, "decimal" double and "date" datetime; any other field type,
            // including none, becomes string.
            definition.put("type", "num".equals(fieldType) ? "long" : "decimal".equals(fieldType) ? "double" : "date".equals(fieldType) ? "datetime" : "string");
        }
        Long categoryId = row.getLong("CATEGORY_ID");
        // The category is given as {id, name} when the row has one, and as JSON null otherwise.
        JSONObject additionalInfo = new JSONObject().put("id", row.getLong("COLUMNALIASESID")).put("field_type", fieldType)
                .put("category", categoryId == null ? JSONObject.NULL : new JSONObject().put("id", categoryId).put("name", CustomModuleUtil.getCategoryName(categoryId)));
        return new DynamicField(entity, definition, additionalInfo);
    }
}
