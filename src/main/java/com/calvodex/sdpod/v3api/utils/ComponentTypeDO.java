package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for Component Type
 * This class has methods to
 * <br> Select rows/DataObjects from ComponentType table by different conditions
 * <br> Fetch column values from ComponentType rows/DataObjects
 **/

public class ComponentTypeDO extends CommonDO {

    private static final Logger LOGGER = Logger.getLogger(ComponentTypeDO.class.getName());

    private static ComponentTypeDO util = null;

    /**
     * If the constructor throws, the error is logged and null is returned. util then stays null,
     * so the next call tries again.
     */
    public static ComponentTypeDO getInstance() {
        if (util == null) {
            try {
                if (util == null) {
                    util = new ComponentTypeDO();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }
        }
        return util;
    }

    /**
     * This is an inner, non-static class, so each instance belongs to a ComponentTypeDO. T is the
     * value type that the accessors below expect from getValue.
     */
    public class ComponentType<T> extends CommonDO.ParserImpl<T> {
    	public String getTableName() {
    		return "ComponentType";
    	}

    	/**
    	 * Rows are read from ComponentType together with EntityDefinition, with COMPONENTTYPEID
    	 * matched to ENTITY_ID. Both the select columns and the sort below refer to
    	 * EntityDefinition, so they depend on this join.
    	 */
    	public Join getDefaultJoin() {
    		return new Join("ComponentType", "EntityDefinition", new String[]{"COMPONENTTYPEID"}, new String[]{"ENTITY_ID"}, Join.LEFT_JOIN);
    	}
    	public List<Column> getDefaultSelectColumns() {
    		List<Column> selectColumns = new ArrayList();
    		selectColumns.add(Column.getColumn("ComponentType", "*"));
    		selectColumns.add(Column.getColumn("EntityDefinition", "*"));
    		return selectColumns;
    	}
    	/**
    	 * Rows sort by HIERARCHY_LEVEL first. EntityDefinition.API_NAME only orders rows that
    	 * share a level.
    	 */
    	public List<SortColumn> getDefaultSortColumns() {
    		List<SortColumn> sortColumns = new ArrayList();
    		sortColumns.add(new SortColumn(Column.getColumn("ComponentType", "HIERARCHY_LEVEL"), true));
    		sortColumns.add(new SortColumn(Column.getColumn("EntityDefinition", "API_NAME"), true));
    		return sortColumns;
    	}
    }

    /**
     * Each call builds a new parser. The raw return type lets each caller choose T by the variable
     * it assigns to. Because of erasure, nothing checks the type until the value is returned as
     * that type, so reading a column under the wrong T fails with ClassCastException in the
     * accessor.
     */
    @SuppressWarnings("unchecked")
	@Override
    public<T> ComponentType getParserInstance() {
        return new ComponentType<T>();
    }

    /*Criteria Methods start*/

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which INACTIVE column has false value
     *
     * <br><br><pre>
     *                                        Example : SELECT * from ComponentType where INACTIVE=false
     *                                    </pre>
     */
    public Criteria getCriteria() {
        // Selects only active component types, the same flag that isActive and isTrashed read.
        return new Criteria(Column.getColumn("ComponentType", "INACTIVE"), false, QueryConstants.EQUAL);
    }

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ComponentTypeID column has the given value
     *
     * @param componentTypeID long value that has to be matched against ComponentTypeID column
     *                        <br><br><pre>
     *                                        Example : SELECT * from ComponentType where ComponentType.COMPONENTTYPEID=5
     *                                    </pre>
     */
    public Criteria getCriteria(Long componentTypeID) {
        Criteria criteria = null;
        // A null ID yields a null criteria, not one that matches nothing. What a null criteria
        // selects is left to the caller.
        if (componentTypeID != null) {
            criteria = new Criteria(Column.getColumn("ComponentType", "COMPONENTTYPEID"), componentTypeID, QueryConstants.EQUAL);
        }
        return criteria;
    }

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ComponentTypeID column has the given value
     *
     * @param componentTypeID Object value that has to be matched against ComponentTypeID column
     *                        <br><br><pre>
     *                                        Example : SELECT * from ComponentType where ComponentType.COMPONENTTYPEID=5
     *                                    </pre>
     */
    public Criteria getCriteria(Object componentTypeID) {
        // Java picks the overload from the static type. A String argument goes to the
        // COMPONENTTYPENAME overload and a Long to the ID overload, so only other types reach this
        // conversion. An ID held in a String variable is therefore matched against the name, not
        // the ID. If the conversion yields null, the criteria is null as well.
        return getCriteria(CommonUtil.getLong(componentTypeID));
    }


    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ComponentTypeID column has values from the given Collection
     *
     * @param componentTypeIDs List of values that has to be matched against ComponentTypeID column
     *
     *                         <br><br><pre>
     *                                         Example : SELECT * from ComponentType where ComponentType.COMPONENTTYPEID in (1,2,3,4,5)
     *                                     </pre>
     */
    public Criteria getCriteria(Collection<Long> componentTypeIDs) {
        Criteria criteria = null;
        if ((componentTypeIDs != null) && !componentTypeIDs.isEmpty()) {
            // More than 5000 IDs gives the same null result as a null or empty collection, and
            // this is logged only at FINE. A list of exactly 5000 is still accepted; 5001 is not.
            if (5000 < componentTypeIDs.size()) {
                LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
            } else {
                criteria = new Criteria(Column.getColumn("ComponentType", "COMPONENTTYPEID"), componentTypeIDs.toArray(new Long[componentTypeIDs.size()]), QueryConstants.IN);
            }
        }
        return criteria;
    }


    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ComponentTypeName column has the given value
     *
     * @param componentTypeName String value that has to be matched against ComponentTypeName column
     *                          <br><br><pre>
     *                                          Example : SELECT * from ComponentType where ComponentType.COMPONENTTYPENAME='Monitoring Tool'
     *                                      </pre>
     */
    public Criteria getCriteria(String componentTypeName) {
        Criteria criteria = null;
        if (componentTypeName != null) {
            criteria = new Criteria(Column.getColumn("ComponentType", "COMPONENTTYPENAME"), componentTypeName, QueryConstants.EQUAL);
        }
        return criteria;
    }

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the InternalName column has the given value
     *
     * @param internalName String value that has to be matched against InternalName column
     *                          <br><br><pre>
     *                                          Example : SELECT * from ComponentType where ComponentType.INTERNALNAME='Monitoring Tool'
     *                                      </pre>
     */
    public Criteria getCriteriaForInternalName(String internalName) {
        Criteria criteria = null;
        if (internalName != null) {
            criteria = new Criteria(Column.getColumn("ComponentType", "INTERNALNAME"), internalName, QueryConstants.EQUAL);
        }
        return criteria;
    }

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ResourceCategoryID and ResourceTypeID columns have the given values
     *
     * @param assetCategoryID long value that has to be matched against ResourceCategoryID column
     * @param assetTypeID     long value that has to be matched against ResourceTypeID column
     *                        <br><br><pre>
     *                                        Example : SELECT * from ComponentType where ComponentType.RESOURCECATEGORYID=1 and ComponentType.RESOURCETYPEID=8
     *                                    </pre>
     */
    public Criteria getCriteria(Long assetCategoryID, Long assetTypeID) throws Exception {
        Criteria productTypeCriteria = null;
        Criteria assetCategoryCriteria = null;
        // An ID that fails CommonUtil.isValidLong adds no condition, and mergeCriteria then
        // receives null for that side.
        if (CommonUtil.isValidLong(assetCategoryID)) {
            assetCategoryCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCECATEGORYID"), assetCategoryID, QueryConstants.EQUAL);
        }
        Criteria assetTypeCriteria = null;
        if (CommonUtil.isValidLong(assetTypeID)) {
            assetTypeCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCETYPEID"), assetTypeID, QueryConstants.EQUAL);
        }
        productTypeCriteria = APIFrameworkUtil.mergeCriteria(assetCategoryCriteria, assetTypeCriteria);
        return productTypeCriteria;
    }

    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ResourceCategoryID and ResourceTypeID columns have the given values
     *
     * @param assetCategoryIDs long array that has to be matched against ResourceCategoryID column
     * @param assetTypeIDs     long array that has to be matched against ResourceTypeID column
     *                         <br><br><pre>
     *                                         Example : SELECT * from ComponentType where ComponentType.RESOURCECATEGORYID in (1,2,3) and ComponentType.RESOURCETYPEID in (7,9,10)
     *                                     </pre>
     */
    public Criteria getCriteria(Long[] assetCategoryIDs, Long[] assetTypeIDs) throws Exception {
        Criteria productTypeCriteria = null;
        Criteria assetCategoryCriteria = null;
        // Unlike the Collection overload, only null is skipped. An empty array still builds an IN
        // condition, and no 5000 cap applies.
        if (assetCategoryIDs != null) {
            assetCategoryCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCECATEGORYID"), assetCategoryIDs, QueryConstants.IN);
        }
        Criteria assetTypeCriteria = null;
        if (assetTypeIDs != null) {
            assetTypeCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCETYPEID"), assetTypeIDs, QueryConstants.IN);
        }
        productTypeCriteria = APIFrameworkUtil.mergeCriteria(assetCategoryCriteria, assetTypeCriteria);
        return productTypeCriteria;
    }


    /**
     * Returns criteria to select rows/DataObjects from the ComponentType table in which the ResourceCategoryID and ResourceTypeID columns have the given values
     *
     * @param assetCategoryIDs Object Collection that has to be matched against ResourceCategoryID column
     * @param assetTypeIDs     Object Collection that has to be matched against ResourceTypeID column
     *                         <br><br><pre>
     *                                         Example : SELECT * from ComponentType where ComponentType.RESOURCECATEGORYID in (1,2,3) and ComponentType.RESOURCETYPEID in (7,9,10)
     *                                     </pre>
     */
    public Criteria getCriteria(Collection assetCategoryIDs, Collection assetTypeIDs) throws Exception {
        Criteria productTypeCriteria = null;
        Criteria assetCategoryCriteria = null;
        // Each list is checked on its own. An empty list, or one above 5000 entries, adds no
        // condition, so the result is narrowed by the other column only. For example, 6000
        // category IDs with 3 type IDs yield only the RESOURCETYPEID condition.
        if ((assetCategoryIDs != null) && !assetCategoryIDs.isEmpty()) {
            if (5000 < assetCategoryIDs.size()) {
                LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
            } else {
                // The raw Collection is copied into a Long array, so any element that is not a
                // Long, such as an Integer or a String ID, makes toArray throw ArrayStoreException
                // instead of being converted.
                assetCategoryCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCECATEGORYID"), assetCategoryIDs.toArray(new Long[assetCategoryIDs.size()]), QueryConstants.IN);
            }
        }
        Criteria assetTypeCriteria = null;
        if ((assetTypeIDs != null) && !assetTypeIDs.isEmpty()) {
            if (5000 < assetTypeIDs.size()) {
                LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
            } else {
                assetTypeCriteria = new Criteria(Column.getColumn("ComponentType", "RESOURCETYPEID"), assetTypeIDs.toArray(new Long[assetTypeIDs.size()]), QueryConstants.IN);
            }
        }
        productTypeCriteria = APIFrameworkUtil.mergeCriteria(assetCategoryCriteria, assetTypeCriteria);
        return productTypeCriteria;
    }
    /*Criteria Methods ends*/


    /*getDataObject Methods start*/

    /**
     * Returns all the rows in ComponentType table as DataObject
     */
    @Override
    public DataObject getDataObjectWithAllRecords() {
        // A DataAccessException is logged here and null is returned, so callers must check for
        // null. The other getDataObject methods let the exception propagate.
        try {
            return getDataObject("all_product_type", "COMPONENT_TYPE_DATA_OBJECT");
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * Returns a DataObject containing rows from the ComponentType table in which the ComponentTypeID column has the given value
     *
     * @param componentTypeID long value that has to be matched against ComponentTypeID column
     */
    public DataObject getDataObject(Long componentTypeID) throws DataAccessException {
        // This resolves to getCriteria(Long), so a null ID passes a null criteria on to
        // getDataObject(Criteria).
        Criteria criteria = getCriteria(componentTypeID);
        return getDataObject(criteria);
    }

    /**
     * Returns a DataObject containing rows from the ComponentType table in which the ComponentTypeName column has the given value
     *
     * @param componentTypeName String value that has to be matched against ComponentTypeName column
     */
    public DataObject getDataObject(String componentTypeName) throws DataAccessException {
        Criteria criteria = getCriteria(componentTypeName);
        return getDataObject(criteria);
    }

    /**
     * Returns a DataObject containing rows from the ComponentType table in which the InternalName column has the given value
     *
     * @param internalName String value that has to be matched against InternalName column
     */
    public DataObject getDataObjectWithInternalName(String internalName) throws DataAccessException {
        Criteria criteria = getCriteriaForInternalName(internalName);
        return getDataObject(criteria);
    }

    /**
     * Returns a DataObject containing rows from the ComponentType table in which the ResourceCategoryID and ResourceTypeID columns have the given values
     *
     * @param categoryTypeIDs Collection that has to be matched against ResourceCategoryID column
     * @param assetTypeIDs    Collection that has to be matched against ResourceTypeID column
     */
    public DataObject getDataObject(Collection categoryTypeIDs, Collection assetTypeIDs) throws Exception {
        // Lists that are empty or hold more than 5000 entries are dropped as in
        // getCriteria(Collection, Collection), so the rows returned can span more than both lists
        // name.
        Criteria criteria = getCriteria(categoryTypeIDs, assetTypeIDs);
        return getDataObject(criteria);
    }

    /*getDataObject Methods end*/

    /*getRow Methods start*/

    /**
     * Returns a row in the ComponentType table in which the ComponentTypeID has the given value in the given DataObject
     *
     * @param componentTypeID long value for the column ComponentTypeID
     * @param dataObject      DataObject containing ComponentType table
     */
    public Row getRow(Long componentTypeID, DataObject dataObject) throws DataAccessException {
        // The ID is matched within the given DataObject; a null ID gives a null criteria.
        Criteria criteria = getCriteria(componentTypeID);
        return getParserInstance().getRow(criteria, dataObject);
    }

    /*getRow Methods end*/

    /*isValidDO Methods start*/

    /**
     * Checks whether the given DataObject has the table and column required
     *
     * @return Boolean true- if the given DataObject contains the required table and column
     * <br> false- if the given DataObject does not contain the required table and column
     */
    public Boolean isValid(DataObject dataObject) throws DataAccessException {
        return getParserInstance().isValid(dataObject);
    }

    /*isValidDO Methods end*/

    /*getFirstRow Methods start*/
    @SuppressWarnings("unchecked")
	@Override
	public Row getFirstRow(DataObject dataObject) throws DataAccessException {
        return getParserInstance().getFirstRow(dataObject);
    }

    /*getFirstRow Methods end*/

    // <--------------------GetColumnValues from DataObject / Row ------------------------------>
    public Long getComponentTypeID(Row row) {
       ComponentType<Long> componentType = getParserInstance();
       return componentType.getValue("COMPONENTTYPEID", row);
    }

    /**
     * Reads the same column as getComponentTypeID(DataObject); only the declared return type
     * differs.
     */
    public Object getID(DataObject dataObject) throws DataAccessException {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("COMPONENTTYPEID", dataObject);
    }

    public Long getComponentTypeID(DataObject dataObject) throws DataAccessException {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("COMPONENTTYPEID", dataObject);
    }

    public Collection<Long> getComponentTypeIDs(DataObject dataObject) throws DataAccessException {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValues("COMPONENTTYPEID", dataObject);
    }

    public String getComponentTypeName(Row row) {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("COMPONENTTYPENAME", row);
    }

    @SuppressWarnings("unchecked")
	public void setComponentTypeName(Object value, Row row) {
        // The value is taken as Object, so nothing here checks that it is a String.
        getParserInstance().setValue("COMPONENTTYPENAME", value, row);
    }

    public String getComponentTypeName(DataObject dataObject) throws DataAccessException {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("COMPONENTTYPENAME", dataObject);
    }

    public String getInternalName(Row row) {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("INTERNALNAME", row);
    }

    public String getInternalName(DataObject dataObject) throws DataAccessException {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("INTERNALNAME", dataObject);
    }

    public Boolean isActive(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        // The Boolean from getValue is unboxed before negation, so a null INACTIVE value throws
        // NullPointerException here. isTrashed returns that null unchanged. For non-null values,
        // isActive is always the negation of isTrashed.
        return !componentType.getValue("INACTIVE", row);
    }

    public Boolean isActive(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        // Same unboxing as the Row variant: a null INACTIVE value throws NullPointerException
        // instead of returning null.
        return !componentType.getValue("INACTIVE", dataObject);
    }

    public Boolean isTrashed(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("INACTIVE", row);
    }

    public Boolean isTrashed(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("INACTIVE", dataObject);
    }
    
    public Boolean isDeletable(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("ISDELETABLE", row);
    }

    public Boolean isDeletable(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("ISDELETABLE", dataObject);
    }

    public Long getAssetCategoryID(Row row) {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("RESOURCECATEGORYID", row);
    }

    public Long getAssetCategoryID(DataObject dataObject) throws DataAccessException {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("RESOURCECATEGORYID", dataObject);
    }

    public Long getAssetTypeID(Row row) {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("RESOURCETYPEID", row);
    }

    public Long getAssetTypeID(DataObject dataObject) throws DataAccessException {
        ComponentType<Long> componentType = getParserInstance();
        return componentType.getValue("RESOURCETYPEID", dataObject);
    }

    public Integer getHierarchyLevel(Row row) {
        ComponentType<Integer> componentType = getParserInstance();
        return componentType.getValue("HIERARCHY_LEVEL", row);
    }

    public Integer getHierarchyLevel(DataObject dataObject) throws DataAccessException {
        ComponentType<Integer> componentType = getParserInstance();
        return componentType.getValue("HIERARCHY_LEVEL", dataObject);
    }

    public Boolean isChildAllowed(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("IS_CHILD_ALLOWED", row);
    }

    public Boolean isChildAllowed(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("IS_CHILD_ALLOWED", dataObject);
    }

    public Boolean getParentProductVisibility(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("PARENT_PRODUCT_VISIBILITY", row);
    }

    public Boolean getParentProductVisibility(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("PARENT_PRODUCT_VISIBILITY", dataObject);
    }

    public Boolean getChildProductVisibility(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("CHILD_PRODUCT_VISIBILITY", row);
    }

    public Boolean getChildProductVisibility(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("CHILD_PRODUCT_VISIBILITY", dataObject);
    }

    public Boolean getSiblingProductVisibility(Row row) {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("SIBLING_PRODUCT_VISIBILITY", row);
    }

    public Boolean getSiblingProductVisibility(DataObject dataObject) throws DataAccessException {
        ComponentType<Boolean> componentType = getParserInstance();
        return componentType.getValue("SIBLING_PRODUCT_VISIBILITY", dataObject);
    }

    public String getDescription(Row row) {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("DESCRIPTION", row);
    }

    @SuppressWarnings("unchecked")
	public void setDescription(Object value, Row row) {
        // As with setComponentTypeName, the value's type is not checked before it is set on the
        // row.
        getParserInstance().setValue("DESCRIPTION", value, row);
    }

    public String getDescription(DataObject dataObject) throws DataAccessException {
        ComponentType<String> componentType = getParserInstance();
        return componentType.getValue("DESCRIPTION", dataObject);
    }
}
