/*
 * Finds the CATEGORY_ID of the EntityCategories row whose NAME equals the given name exactly.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

public class CustomModuleCategoryUtil {
	
	/**
	 * Returns null when no row matches. If several rows share the name, the first row of the
	 * result is used.
	 */
	public static Long getEntityCategoryID(String entityCategoryName) throws Exception {
		SelectQuery sql = new SelectQueryImpl(Table.getTable("EntityCategories"));
		sql.addSelectColumn(Column.getColumn("EntityCategories", "CATEGORY_ID"));
		sql.addSelectColumn(Column.getColumn("EntityCategories", "NAME"));
		sql.setCriteria(new Criteria(Column.getColumn("EntityCategories", "NAME"), entityCategoryName, QueryConstants.EQUAL));
		DataObject dObj = DataAccessUtil.getInstance().get(sql);
		if(dObj != null && dObj.containsTable("EntityCategories")) {
			Row row = dObj.getFirstRow("EntityCategories");
			return row.getLong("CATEGORY_ID");
		}
		return null;
	}
}
