package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes rows of the ProductTypeHierarchy table, where each row links a PARENT_ID to a
 * CHILD_ID with a HIERARCHY value. Column names are passed as strings, so a renamed column fails
 * only at run time.
 */
public class ProductTypeHierarchyDO extends CommonDO {
	
    private static final Logger LOGGER = Logger.getLogger(ProductTypeHierarchyDO.class.getName());
    private static ProductTypeHierarchyDO util = null;
    
    /**
     * Creates the shared instance on first call. If the constructor throws, the error is logged
     * and null is returned, so callers must handle a null instance.
     */
    public static ProductTypeHierarchyDO getInstance() {

        if (util == null) {
            try {
                util = new ProductTypeHierarchyDO();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }
        }
        return util;
    }
	
	/**
	 * Binds the generic parser to this table. Rows sort on HIERARCHY unless a caller sets another
	 * order.
	 */
	public class ProductTypeHierarchy<T> extends ParserImpl<T> {
		@Override
		public String getTableName() {
			return "ProductTypeHierarchy";
		}
		@Override
		public SortColumn getDefaultSortColumn() {
			return new SortColumn(Column.getColumn("ProductTypeHierarchy", "HIERARCHY"), true);
		}
	}
	
	/**
	 * Either ID may be null, and a null ID adds no condition. Both given gives PARENT_ID AND
	 * CHILD_ID, one given gives that single condition, and neither gives null.
	 */
	public Criteria getCriteria(Long parentProductTypeID, Long childProductTypeID) throws Exception {
        Criteria criteria = null;
        Criteria parentCriteria = null;
        if  (parentProductTypeID != null) {
            parentCriteria = new Criteria(Column.getColumn("ProductTypeHierarchy", "PARENT_ID"), parentProductTypeID, QueryConstants.EQUAL);
        }
        Criteria childCriteria = null;
        if  (childProductTypeID != null) {
            childCriteria = new Criteria(Column.getColumn("ProductTypeHierarchy", "CHILD_ID"), childProductTypeID, QueryConstants.EQUAL);
        }
        // Only one of the two branches below can run, because reaching the else means at most one
        // criteria is set.
        if (parentCriteria != null && childCriteria != null) {
            criteria = parentCriteria.and(childCriteria);
        } else {
            if (parentCriteria != null) {
            	criteria = parentCriteria;
            }
            if (childCriteria != null) {
            	criteria = childCriteria;
            }
        }
        return criteria;
    }
	
	@Override
	public Parser getParserInstance() {
		return new ProductTypeHierarchy<Object>();
	}

	@Override
	public Row getRow() {
		return new ProductTypeHierarchy().getRow();
	}
	
	@Override
	public DataObject getDataObjectWithAllRecords() {
		return null;
	}
	
	/**
     * Method to get data object based on given parameters.
     * @return DataObject.
     * @param parentProductTypeID - Long
     * @param childProductTypeID - Long
     * @throws Exception
     */
    public DataObject getDataObject(Long parentProductTypeID, Long childProductTypeID) throws Exception {
        // When both IDs are null no query is made and null is returned. The whole table is never
        // read through this method.
        Criteria criteria = getCriteria(parentProductTypeID, childProductTypeID);
        if (criteria != null) {
            return getDataObject(criteria);
        }
        return null;
    }
	
	/**
     * Method to get ParentID field
     * @return Collection<Long>
     * @param dataObject DataObject
     * @throws Exception
     */
    public Collection<Long> getParentIDs(DataObject dataObject) throws Exception {
        // The cast assumes PARENT_ID holds Long values. A different stored type surfaces only when
        // an element is used.
        return (Collection<Long>) new ProductTypeHierarchy().getValues("PARENT_ID", dataObject);
    }
	
	/**
     * Method to get ParentID field
     * @return Long
     * @param row - Row
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Long getParentID(Row row) throws DataAccessException {
        return (Long)new ProductTypeHierarchy().getValue("PARENT_ID", row);
    }

    /**
     * Method to set ParentID field
     * @param row - Row
     * @param value - Object
     */
    public void setParentID(Object value, Row row) {
        // The value is stored as given. No type check is done here, though the getters cast
        // PARENT_ID to Long.
        new ProductTypeHierarchy().setValue("PARENT_ID", value, row);
    }
	
	/**
     * Method to get ParentID field
     * @return Long
     * @param dataObject DataObject
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Long getParentID(DataObject dataObject) throws DataAccessException {
        return (Long)new ProductTypeHierarchy().getValue("PARENT_ID", dataObject);
    }
	
	/**
     * Method to get ChildID field
     * @return Long
     * @param row
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Long getChildID(Row row) throws DataAccessException {
        return (Long)new ProductTypeHierarchy().getValue("CHILD_ID", row);
    }

    /**
     * Method to set ChildID field
     * @param row
     * @param value
     */
    public void setChildID(Object value, Row row) {
        new ProductTypeHierarchy().setValue("CHILD_ID", value, row);
    }
	
	/**
     * Method to get ChildID field
     * @return Long
     * @param dataObject
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Long getChildID(DataObject dataObject) throws DataAccessException {
        return (Long)new ProductTypeHierarchy().getValue("CHILD_ID", dataObject);
    }
	
	/**
     * Method to get Hierarchy field
     * @return Integer
     * @param row - Row
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Integer getHierarchy(Row row) throws DataAccessException {
        // HIERARCHY is read as Integer. Any other stored type throws ClassCastException here.
        return (Integer)new ProductTypeHierarchy().getValue("HIERARCHY", row);
    }

    /**
     * Method to set Hierarchy field
     * @param row - Row
     * @param value - Object
     */
    public void setHierarchy(Object value, Row row) {
        new ProductTypeHierarchy().setValue("HIERARCHY", value, row);
    }
	
	/**
     * Method to get Hierarchy field
     * @return Integer
     * @param dataObject DataObject
     * @throws com.adventnet.persistence.DataAccessException
     */
    public Integer getHierarchy(DataObject dataObject) throws DataAccessException {
        return (Integer)new ProductTypeHierarchy().getValue("HIERARCHY", dataObject);
    }
}
