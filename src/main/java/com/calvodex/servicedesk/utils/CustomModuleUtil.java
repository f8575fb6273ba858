package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Modules (EntityDefinition) and their categories (EntityCategories: asset, consumable,
 * software_product, ...).
 */
public class CustomModuleUtil {

    private static final Logger LOGGER = Logger.getLogger(CustomModuleUtil.class.getName());

    /** The id of the module category of the name; null when there is none. */
    public static Long getCategoryId(String categoryName) {
        try {
            return CustomModuleCategoryUtil.getEntityCategoryID(categoryName);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read the module category " + categoryName, e);
            return null;
        }
    }

    /** The name of the module category of the id; null when there is none. */
    public static String getCategoryName(Long categoryId) {
        if (categoryId == null) {
            return null;
        }
        try {
            DataObject dataObject = DataAccessUtil.getInstance().get("EntityCategories",
                    new Criteria(Column.getColumn("EntityCategories", "CATEGORY_ID"), categoryId, 0));
            Row row = dataObject.getRow("EntityCategories");
            return row == null ? null : (String) row.get("NAME");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read the module category " + categoryId, e);
            return null;
        }
    }

    /** The ids of the module's child modules, their children and so on, nearest first; empty when it has none. */
    public static Collection<Long> getChildModules(Long moduleId) throws Exception {
        Collection<Long> children = new LinkedHashSet<>();
        List<Long> parents = new ArrayList<>();
        parents.add(moduleId);
        while (!parents.isEmpty()) {
            DataObject dataObject = DataAccessUtil.getInstance().get("EntityDefinition",
                    new Criteria(Column.getColumn("EntityDefinition", "PARENT_ID"), parents.toArray(new Long[0]), 8));
            parents = new ArrayList<>();
            for (Iterator<Row> it = dataObject.getRows("EntityDefinition"); it.hasNext(); ) {
                Long childId = it.next().getLong("ENTITY_ID");
                if (children.add(childId)) {
                    parents.add(childId);
                }
            }
        }
        return children;
    }
}
