/*
 * Answers questions about module (entity) definitions by delegating to EntityDefinitionDO. Each
 * single-value getter fetches the module's DataObject by ID, API name or display name and reads
 * one field from it. On DataAccessException it logs at SEVERE and returns null. The hierarchy
 * methods instead load every definition record into one DataObject and walk it in memory, upward
 * through parent IDs or downward through rows whose parent matches. The ID and API-name helpers
 * then map the collected rows to values. Criteria builders expose parent filters, including
 * NOT_EQUAL and NOT_IN exclusions, and getInstance lazily creates one shared instance.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntityDefinitionDOUtil extends CommonDOUtil {

    private static final Logger LOGGER = java.util.logging.Logger.getLogger(EntityDefinitionDOUtil.class.getName());

    /**
     * Holds the shared instance; it stays null until the first getInstance call, and stays null
     * afterwards if construction threw.
     */
    private static EntityDefinitionDOUtil util = null;

    /**
     * Creates the instance on first use and returns that same object afterwards. If the
     * constructor throws, the exception is logged and null is returned, so a caller chaining a
     * method onto the result would get a NullPointerException.
     */
    public static EntityDefinitionDOUtil getInstance() {
        if (util == null) {
            try {
                if (util == null) {
                    util = new EntityDefinitionDOUtil();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }
        }
        return util;
    }

    /**
     * Every lookup goes through this method rather than a field, so each call obtains the DO from
     * EntityDefinitionDO.getInstance(), and an override here changes the source for all methods
     * below.
     */
    public EntityDefinitionDO getDOInstance() {
        return EntityDefinitionDO.getInstance();
    }

    /**
     * Resolves an API name to its module ID. Besides whatever EntityDefinitionDO.getEntityID
     * yields for the fetched object, null is also returned after a DataAccessException, which is
     * logged here rather than thrown.
     */
    public Long getEntityID(String apiName) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(apiName);
            return entityDefinitionDO.getEntityID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * Alias of getEntityID with identical behaviour, including the null return on failure.
     */
    public Long getID(String apiName) {
        return getEntityID(apiName);
    }

    /**
     * Works like getEntityID but matches the definition by display name instead of API name.
     */
    public Long getEntityIDFromDisplayName(String displayName) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObjectWithDisplayName(displayName);
            return entityDefinitionDO.getEntityID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public Long getIDFromDisplayName(String displayName) {
        return getEntityIDFromDisplayName(displayName);
    }

    /**
     * This and the getters below take a module ID, fetch that module's DataObject afresh and read
     * one field, so calling several of them for one module repeats the fetch each time.
     */
    public String getApiName(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getApiName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public String getApiPluralName(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getApiPluralName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public String getDisplayName(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getDisplayName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public String getDisplayPluralName(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getDisplayPluralName(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public Long getCategoryID(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getCategoryID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * A failed category lookup passes a null ID unchanged to CustomModuleUtil.getCategoryName; no
     * exception reaches this method, because getCategoryID already logged and swallowed it.
     */
    public String getCategoryName(Long moduleID) {
        Long categoryID = getCategoryID(moduleID);
        return CustomModuleUtil.getCategoryName(categoryID);
    }

    public Long getParentID(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getParentID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public Long getIconID(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getIconID(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * Fetches the same module twice, once in getIconID and once through getCategoryName via
     * getCategoryID. Either value may be null, and both go to ProductTypeEntity together with the
     * module ID.
     */
    public String getIconURL(Long moduleID) {
        Long iconID = getIconID(moduleID);
        String categoryName = getCategoryName(moduleID);
        return ProductTypeEntity.getIconURL(moduleID, iconID, categoryName);
    }

    /**
     * Returns a boxed Boolean that is null after a logged failure, so unboxing it directly, as in
     * if (isDefault(id)), would throw a NullPointerException.
     */
    public Boolean isDefault(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.isDefault(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    public String getEntityType(Long moduleID) {
        try {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            DataObject dataObject = entityDefinitionDO.getDataObject(moduleID);
            return entityDefinitionDO.getEntityType(dataObject);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * Builds a criterion matching rows whose parent is any of the given IDs; the building itself
     * is done by EntityDefinitionDO.
     */
    public Criteria getParentCriteria(Collection<Long> parentModuleIDs) {
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        return entityDefinitionDO.getParentCriteria(parentModuleIDs);
    }

    /**
     * Excludes a single parent with NOT_EQUAL; the array and collection overloads below use NOT_IN
     * to exclude several at once.
     */
    public Criteria getExcludeParentCriteria(Long parentModuleID) {
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        return entityDefinitionDO.getParentCriteria(QueryConstants.NOT_EQUAL, parentModuleID);
    }

    public Criteria getExcludeParentCriteria(Long[] parentModuleIDs) {
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        return entityDefinitionDO.getParentCriteria(QueryConstants.NOT_IN, parentModuleIDs);
    }

    public Criteria getExcludeParentCriteria(Collection<Long> parentModuleIDs) {
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        return entityDefinitionDO.getParentCriteria(QueryConstants.NOT_IN, parentModuleIDs);
    }

    /**
     * Walks upward one level per call: it reads the parent ID from row, looks that row up in the
     * already loaded dataObject, appends it and recurses from it. The walk ends when any argument
     * fails its isValid check or no parent row is found. parentRows is therefore ordered nearest
     * first: for C under B under A, starting at C yields [B, A]. Each level adds a stack frame.
     */
    public void populateParentRows(Row row, DataObject dataObject, Collection<Row> parentRows) throws DataAccessException {
        if (CommonUtil.isValid(row) && CommonUtil.isValid(dataObject) && CommonUtil.isValid(parentRows)) {
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            Long parentID = entityDefinitionDO.getParentID(row);
            Row parentRow = entityDefinitionDO.getRow(parentID, dataObject);
            if (CommonUtil.isValid(parentRow)) {
                parentRows.add(parentRow);
                populateParentRows(parentRow, dataObject, parentRows);
            }
        }
    }

    /**
     * Loads all definition records once so the whole upward walk runs in memory. The module's own
     * row is only the starting point and is not included in the result.
     */
    public Collection<Row> getParentRows(Long moduleID) throws DataAccessException {
        Collection<Row> parentRows = new ArrayList<>();
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        DataObject dataObject = entityDefinitionDO.getDataObjectWithAllRecords();
        Row row = entityDefinitionDO.getRow(moduleID, dataObject);
        populateParentRows(row, dataObject, parentRows);
        return parentRows;
    }

    /**
     * Maps parent rows to IDs, skipping rows whose ID fails isValidLong. Returns null, not an
     * empty collection, when parentRows fails isValidCollection.
     */
    public Collection<Long> getParentIDs(Long moduleID) throws Exception {
        Collection<Long> parentIDs = null;
        Collection<Row> parentRows = getParentRows(moduleID);
        if (CommonUtil.isValidCollection(parentRows)) {
            parentIDs = new ArrayList<>();
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            Iterator<Row> iterator = parentRows.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long parentID = entityDefinitionDO.getEntityID(row);
                if (CommonUtil.isValidLong(parentID)) {
                    parentIDs.add(parentID);
                }
            }
        }
        return parentIDs;
    }

    /**
     * Same shape as getParentIDs but collects API names, dropping any that fail isValidString. The
     * order follows the parent walk, nearest first.
     */
    public Collection<String> getParentApiNames(Long moduleID) throws Exception {
        Collection<String> parentApiNames = null;
        Collection<Row> parentRows = getParentRows(moduleID);
        if (CommonUtil.isValidCollection(parentRows)) {
            parentApiNames = new ArrayList<>();
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            Iterator<Row> iterator = parentRows.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                String parentApiName = entityDefinitionDO.getApiName(row);
                if (CommonUtil.isValidString(parentApiName)) {
                    parentApiNames.add(parentApiName);
                }
            }
        }
        return parentApiNames;
    }

    /**
     * Adds every valid row from rows to childRows; when isIterative is true, it recurses into each
     * row's own children right after adding it, giving depth-first pre-order. With A having
     * children B and C, and B having child D, iterative collection from A gives [B, D, C] and
     * non-iterative gives [B, C]. isIterative is unboxed, so a null value throws a
     * NullPointerException once a valid row is reached.
     */
    public void populateChildRows(Boolean isIterative, Iterator<Row> rows, DataObject dataObject, Collection<Row> childRows) throws DataAccessException {
        if (CommonUtil.isValidIterator(rows) && CommonUtil.isValid(dataObject) && CommonUtil.isValid(childRows)) {
            while (rows.hasNext()) {
                Row row = rows.next();
                if (CommonUtil.isValid(row)) {
                    childRows.add(row);
                    if (isIterative) {
                        EntityDefinitionDO entityDefinitionDO = getDOInstance();
                        Long moduleID = entityDefinitionDO.getEntityID(row);
                        // The children of this row are the rows whose parent matches its module
                        // ID, searched in the same dataObject that holds all records.
                        Criteria criteria = entityDefinitionDO.getParentCriteria(moduleID);
                        Iterator<Row> tempChildRows = entityDefinitionDO.getRows(criteria, dataObject);
                        populateChildRows(isIterative, tempChildRows, dataObject, childRows);
                    }
                }
            }
        }
    }

    /**
     * Starts from the rows whose parent is moduleID, over a DataObject holding all records; the
     * module's own row is never added.
     */
    public Collection<Row> getChildRows(Boolean isIterative, Long moduleID) throws DataAccessException {
        Collection<Row> childRows = new ArrayList<>();
        EntityDefinitionDO entityDefinitionDO = getDOInstance();
        DataObject dataObject = entityDefinitionDO.getDataObjectWithAllRecords();
        Criteria criteria = entityDefinitionDO.getParentCriteria(moduleID);
        Iterator<Row> tempChildRows = entityDefinitionDO.getRows(criteria, dataObject);
        populateChildRows(isIterative, tempChildRows, dataObject, childRows);
        return childRows;
    }

    /**
     * Collects direct children only, because isIterative is FALSE. Returns null rather than an
     * empty collection when childRows fails isValidCollection, and skips IDs that fail
     * isValidLong.
     */
    public Collection<Long> getChildIDs(Long moduleID) throws Exception {
        Collection<Long> childIDs = null;
        Collection<Row> childRows = getChildRows(Boolean.FALSE, moduleID);
        if (CommonUtil.isValidCollection(childRows)) {
            childIDs = new ArrayList<>();
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            Iterator<Row> iterator = childRows.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long childID = entityDefinitionDO.getEntityID(row);
                if (CommonUtil.isValidLong(childID)) {
                    childIDs.add(childID);
                }
            }
        }
        return childIDs;
    }

    /**
     * Collects all descendants at any depth, because isIterative is TRUE. The IDs come in the
     * depth-first order built by populateChildRows, and the same null-on-empty rule as getChildIDs
     * applies.
     */
    public Collection<Long> getAllChildrenIDs(Long moduleID) throws Exception {
        Collection<Long> childIDs = null;
        Collection<Row> childRows = getChildRows(Boolean.TRUE, moduleID);
        if (CommonUtil.isValidCollection(childRows)) {
            childIDs = new ArrayList<>();
            EntityDefinitionDO entityDefinitionDO = getDOInstance();
            Iterator<Row> iterator = childRows.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long childID = entityDefinitionDO.getEntityID(row);
                if (CommonUtil.isValidLong(childID)) {
                    childIDs.add(childID);
                }
            }
        }
        return childIDs;
    }

}
