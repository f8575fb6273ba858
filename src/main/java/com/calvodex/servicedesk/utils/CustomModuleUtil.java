package com.calvodex.servicedesk.utils;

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
import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Look-ups of modules (EntityDefinition rows): their details, categories and statuses, their parent and
 * child modules, and their default layout. The module details are read once into the cache, which is
 * dropped when modules or their settings are written.
 */
public class CustomModuleUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomModuleUtil.class.getName());
    private static final String MODULE_DETAILS = "CM_MODULE_DETAILS";
    private static final int MAX_SECTIONS = 1000;

    /** Every module by id, in id order. */
    private static Map<Long, SDModuleDetail> getModules() {
        @SuppressWarnings("unchecked")
        Map<Long, SDModuleDetail> modules = (Map<Long, SDModuleDetail>) CacheUtil.getFromCache(MODULE_DETAILS);
        if (modules == null) {
            modules = new LinkedHashMap<>();
            SelectQuery query = QueryConstructor.get("EntityDefinition", null);
            query.addSortColumn(new SortColumn(Column.getColumn("EntityDefinition", "ENTITY_ID"), true));
            try {
                DataObject dataObject = DataAccessUtil.getInstance().get(query);
                for (Iterator<Row> it = dataObject.getRows("EntityDefinition"); it.hasNext(); ) {
                    SDModuleDetail module = new SDModuleDetail(it.next());
                    modules.put(module.getId(), module);
                }
            } catch (DataAccessException e) {
                throw new IllegalStateException("Cannot read the modules", e);
            }
            modules = Collections.unmodifiableMap(modules);
            CacheUtil.addToCache(MODULE_DETAILS, modules, Arrays.asList("EntityDefinition", "ModuleConfiguration"));
        }
        return modules;
    }

    /** The module of the id, or null. */
    public static SDModuleDetail getModuleDetails(Long moduleId) {
        return moduleId == null ? null : getModules().get(moduleId);
    }

    /** The modules that meet the predicate, in id order. */
    public static List<SDModuleDetail> getModuleListByPredicate(Predicate<SDModuleDetail> predicate) {
        List<SDModuleDetail> modules = new ArrayList<>();
        for (SDModuleDetail module : getModules().values()) {
            if (predicate.test(module)) {
                modules.add(module);
            }
        }
        return modules;
    }

    /** The api name of the module, or null. */
    public static String getEntityName(Long moduleId) {
        SDModuleDetail module = getModuleDetails(moduleId);
        return module == null ? null : module.getApiSingularName();
    }

    /** The id of the module category (EntityCategories) of the name, or null. */
    public static Long getCategoryId(String categoryName) {
        try {
            return CustomModuleCategoryUtil.getEntityCategoryID(categoryName);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read the module category " + categoryName, e);
            return null;
        }
    }

    /** The name of the module category, or null. */
    public static String getCategoryName(Long categoryId) {
        return getName("EntityCategories", "CATEGORY_ID", categoryId);
    }

    /** The name of the module status (published, draft), or null. */
    public static String getStatusName(Long statusId) {
        return getName("EntityStatus", "STATUS_ID", statusId);
    }

    private static String getName(String table, String idColumn, Long id) {
        if (id == null) {
            return null;
        }
        try {
            return (String) DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, idColumn), id, QueryConstants.EQUAL)).getFirstValue(table, "NAME");
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Cannot read " + table + " " + id, e);
            return null;
        }
    }

    /** The ancestors of the module, the top module first; a new list each call. */
    public static ArrayList<Long> getParentModules(Long moduleId) {
        ArrayList<Long> parents = new ArrayList<>();
        SDModuleDetail module = getModuleDetails(moduleId);
        while (module != null && module.getParentId() != null && !parents.contains(module.getParentId())) {
            parents.add(0, module.getParentId());
            module = getModuleDetails(module.getParentId());
        }
        return parents;
    }

    /** The descendants of the module (children, their children, ...); a new list each call. */
    public static ArrayList<Long> getChildModules(Long moduleId) {
        ArrayList<Long> children = new ArrayList<>();
        addChildModules(moduleId, children, new HashSet<>());
        return children;
    }

    private static void addChildModules(Long moduleId, List<Long> children, Set<Long> visited) {
        if (!visited.add(moduleId)) {
            return;
        }
        for (SDModuleDetail module : getModules().values()) {
            if (moduleId.equals(module.getParentId()) && !visited.contains(module.getId())) {
                children.add(module.getId());
                addChildModules(module.getId(), children, visited);
            }
        }
    }

    /**
     * The module's default layout (the one marked is_default among the layouts the module entity maps to
     * it, else the first) with its sections; null when the module has no layout.
     */
    public static JSONObject getDefaultLayout(Entity moduleEntity, Long moduleId) throws Exception {
        Field layoutsField = moduleEntity.getFieldByName("layouts");
        JSONObject mapping = layoutsField.getMapping();
        String table = mapping.getString("table");
        Entity layoutEntity = layoutsField.getRefEntity();
        DataObject mapped = DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, mapping.getString("parent_column")), moduleId, QueryConstants.EQUAL));
        EntityBeanObject layout = null;
        for (Iterator<Row> it = mapped.getRows(table); it.hasNext() && (layout == null || !layout.optBoolean("is_default")); ) {
            EntityBeanObject candidate = layoutEntity.getHandlerInstance().get(it.next().getLong(mapping.getString("column")));
            if (candidate != null && (layout == null || candidate.optBoolean("is_default"))) {
                layout = candidate;
            }
        }
        if (layout == null) {
            return null;
        }
        JSONArray sections = SDPAPIUtil.getJSONArrayForEntity("section", new JSONObject().put("row_count", MAX_SECTIONS),
                new NavigationInfo(layoutEntity, layout.getId(), null, null), false, false);
        if (sections == null) {
            throw new IllegalStateException("Cannot read the sections of layout " + layout.getId());
        }
        return layout.put("sections", sections);
    }
}
