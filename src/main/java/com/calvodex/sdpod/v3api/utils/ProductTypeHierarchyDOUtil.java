/*
 * Reads the HIERARCHY value for one parent/child pair of product type IDs through the
 * ProductTypeHierarchyDO singleton, which builds the filter, fetches the matching data object and
 * extracts the column; any failure is logged and becomes null.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProductTypeHierarchyDOUtil extends CommonDOUtil {
    private static final Logger LOGGER = Logger.getLogger(ProductTypeHierarchyDOUtil.class.getName());
    private static ProductTypeHierarchyDOUtil util = null;
	
	/**
	 * Builds the shared instance on first use; if the constructor throws, the error is logged,
	 * null is returned and the next call tries again.
	 */
	public static ProductTypeHierarchyDOUtil getInstance() {

        if (util == null) {
            try {
                if (util == null) {
                    util = new ProductTypeHierarchyDOUtil();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
            }
        }
        return util;
    }
	
	/**
     *
     * @return Integer
     * @param parentProductTypeID - Long
     * @param childProductTypeID - Long
     */
	public Integer getHierarchy(Long parentProductTypeID, Long childProductTypeID) {
		// Either ID may be null and the filter then uses the other alone; with both null no query
		// runs and a null data object is passed on.
		try {
			ProductTypeHierarchyDO productTypeHierarchyDO = ProductTypeHierarchyDO.getInstance();
        	DataObject dataObject = productTypeHierarchyDO.getDataObject(parentProductTypeID, childProductTypeID);
        	return productTypeHierarchyDO.getHierarchy(dataObject);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception", e);
		}
		return null;
	}
}
