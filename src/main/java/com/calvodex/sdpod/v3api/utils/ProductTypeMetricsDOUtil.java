/*
 * Counts the products and resources that depend on a product type and its child types, and returns
 * the totals as JSON. The Long overload of getDependenciesCountObject drives the chain:
 * getDependenciesCountModel gathers the type IDs into a criteria, getDependenciesCountQuery builds
 * a grouped left-join count query, and getModel runs it through the custom view manager. The model
 * overload then finds each needed column's position by alias, and the index overload folds the
 * rows into per-type, per-product and overall sums.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.model.table.internal.CVTableModelRow;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ProductTypeMetricsDOUtil extends CommonDO {
	/**
	 * Alias for a second join of ComponentDefinition, reached through Resources rather than
	 * straight from ComponentType, so the query can use the table twice under different names.
	 */
	public static final class RESOURCECOMPONENTDEFINITION {
		public static final String TABLE = "ResourceComponentDefinition";
	}
	private static final Logger LOGGER = Logger.getLogger(ProductTypeMetricsDOUtil.class.getName());
    private static ProductTypeMetricsDOUtil util = null;
	
	/**
	 * If the constructor throws, the exception is dropped and null is returned.
	 */
	public static ProductTypeMetricsDOUtil getInstance() {
		if (util == null) {
            try {
                util = new ProductTypeMetricsDOUtil();
            }
			catch(Exception ex) { 
				
		    }
		}
        return util;
    }
	
	public CVTableModel getModel(SelectQuery selectQuery) throws Exception {
		CustomViewManager cvMgr = ResourcesUtil.getInstance().getCustomViewManager();
		ViewData viewData = cvMgr.getData(new CustomViewRequest(selectQuery));
		return (CVTableModel)viewData.getModel();
	}
	
	/**
	 * Returns null when no criteria is given. ComponentDefinition is left-joined straight on
	 * COMPONENTTYPEID to count distinct products, Resources on ENTITY_ID to count distinct
	 * resources, and the aliased ResourceComponentDefinition ties each resource to its own
	 * component, so left joins keep types that have no products or resources.
	 */
	public SelectQuery getDependenciesCountQuery(Criteria criteria)  {
		if (criteria != null) {
			Join productJoin = new Join("ComponentType", "ComponentDefinition", new String[] {"COMPONENTTYPEID"}, new String[] {"COMPONENTTYPEID"}, Join.LEFT_JOIN);
			Join resourceJoin = new Join("ComponentType", "Resources", new String[] {"COMPONENTTYPEID"}, new String[] {"ENTITY_ID"}, Join.LEFT_JOIN);
			Join resourceProductJoin = new Join("Resources", "ComponentDefinition", new String[] {"COMPONENTID"}, new String[] {"COMPONENTID"}, "Resources", RESOURCECOMPONENTDEFINITION.TABLE, Join.LEFT_JOIN);
			List columns = new ArrayList(5);
			columns.add(Column.getColumn("ComponentType", "COMPONENTTYPEID"));
			columns.add(Column.getColumn("ResourceComponentDefinition", "COMPONENTID"));
			// Groups by type ID and the resource's component ID, so a type yields one row per
			// component its resources belong to.
			GroupByClause gbc = new GroupByClause(columns);
			columns.add(Column.getColumn("ComponentDefinition", "COMPONENTID", "product_count").distinct().count());
			columns.add(Column.getColumn("ResourceComponentDefinition", "COMPONENTID"));
			columns.add(Column.getColumn("Resources", "RESOURCEID", "resource_count").distinct().count());
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ComponentType"));
			selectQuery.addSelectColumns(columns);
			selectQuery.addJoin(productJoin);
			selectQuery.addJoin(resourceJoin);
			selectQuery.addJoin(resourceProductJoin);
			selectQuery.setCriteria(criteria);
			selectQuery.setGroupByClause(gbc);
            // Limits the result to rows 0 through 14999.
            selectQuery.setRange(new Range(0, 15000));
            return selectQuery;
		}
		return null;
	}
	
	/**
	 * A null ID yields null. The LinkedHashSet puts the given type first and drops any child ID
	 * that repeats one already added.
	 */
	public CVTableModel getDependenciesCountModel(Long productTypeId) throws Exception {
		if (productTypeId != null) {
			Collection<Long> productTypeIds = new LinkedHashSet<Long>();
			productTypeIds.add(productTypeId);
            Collection<Long> childProductTypeIds = CustomModuleUtil.getChildModules(productTypeId);
            productTypeIds.addAll(childProductTypeIds);
            Criteria criteria = ComponentTypeDO.getInstance().getCriteria(productTypeIds);
            SelectQuery selectQuery = getDependenciesCountQuery(criteria);
            return getModel(selectQuery);
		}
		return null;
	}
	
	/**
	 * Any index of -1 or a null model skips the rows and returns product_count 0 and
	 * resource_count 0. Example: rows (type 5, products 2, component 10, resources 3) and (5, 2,
	 * 11, 4) give product_types {"5": {product_count 2, resource_count 7, products {"10": 3, "11":
	 * 4}}}, product_count 2, resource_count 7.
	 */
	public JSONObject getDependenciesCountObject(int productTypeIdIndex, int productCountIndex, int productIdIndex, int resourceCountIndex, CVTableModel model) throws Exception {
		JSONObject countObject = new JSONObject();
		JSONObject productTypesObject = null;
		if (productTypeIdIndex != -1 && productCountIndex != -1 && productIdIndex != -1 && resourceCountIndex != -1 && model != null) {
			long size = model.getRowCount();
			if (size > 0) {
				CVTableModelImpl modelImp = (CVTableModelImpl)model;
				productTypesObject = new JSONObject();
				countObject.put("product_types", productTypesObject);
				for (int i = 0; i < size; i++) {
					CVTableModelRow row = modelImp.getCVTableModelRow(i);
					if (row != null) {
						List valueList = row.getRowContents();
						Long productTypeId = (Long)valueList.get(productTypeIdIndex);
						Integer product_count = (Integer)valueList.get(productCountIndex);
						Long productId = (Long)valueList.get(productIdIndex);
						Integer resource_count = (Integer) valueList.get(resourceCountIndex);
						if (productTypeId != null) {
							String productTypeIdStr = String.valueOf(productTypeId);
							String productIdStr = String.valueOf(productId);
							JSONObject productTypeObject = productTypesObject.optJSONObject(productTypeIdStr);
							// product_count is read only from the first row of a type, so it is
							// not added again for each of that type's component groups.
							if (productTypeObject == null) {
								productTypeObject = new JSONObject();
								productTypeObject.put("product_count", product_count);
								productTypeObject.put("resource_count", resource_count);
								JSONObject productsObject = new JSONObject();
								productTypeObject.put("products", productsObject);
								if (productId != null) {
									productsObject.put(productIdStr, resource_count);
								}
								productTypesObject.put(productTypeIdStr, productTypeObject);
								// optLong yields 0 for a missing key, so the first addition starts
								// from zero.
								Long current_product_count = countObject.optLong("product_count");
								countObject.put("product_count", (current_product_count + product_count));
							}
							else {
								Long current_product_type_resource_count = productTypeObject.optLong("resource_count");
								productTypeObject.put("resource_count", (current_product_type_resource_count + resource_count));
								if (productId != null) {
									JSONObject productsObject = productTypeObject.optJSONObject("products");
									Long current_product_resource_count = productsObject.optLong(productIdStr);
									productsObject.put(productIdStr, (current_product_resource_count + resource_count));
								}
							}
							Long current_resource_count = countObject.optLong("resource_count");
							countObject.put("resource_count", (current_resource_count + resource_count));
						}
					}
				}
			}
		}
		// Covers an empty model, an unmatched column or rows with only null type IDs; an empty
		// product_types object, if one was added, stays in the result.
		if (productTypesObject == null || productTypesObject.length() == 0) {
			countObject.put("product_count", 0);
			countObject.put("resource_count", 0);
		}
		return countObject;
	}
	
	/**
	 * Finds each column by the alias of its base column; one not found stays at -1, which gives
	 * zero totals. Since COMPONENTID is selected twice, the later column's index wins.
	 */
	public JSONObject getDependenciesCountObject(CVTableModel model) throws Exception {
		int productTypeIdIndex = -1;
		int productCountIndex = -1;
		int productIdIndex = -1;
		int resourceCountIndex = -1;
		if (model != null) {
			Column[] columns = model.getColumns();
			if (columns != null) {
				int length = columns.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						Column column = columns[i];
						Column baseColumn = getBaseColumn(column);
						if (baseColumn != null) {
							String columnAlias = baseColumn.getColumnAlias();
							if (columnAlias != null) {
								switch (columnAlias) {
									case "COMPONENTTYPEID": {
										productTypeIdIndex = i;
										break;
									}
									case "product_count": {
										productCountIndex = i;
										break;
									}
									case "COMPONENTID": {
										productIdIndex = i;
										break;
									}
									case "resource_count": {
										resourceCountIndex = i;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		return getDependenciesCountObject(productTypeIdIndex, productCountIndex, productIdIndex, resourceCountIndex, model);
	}
	
	/**
	 * A null ID gives a null model and so the zero-total object.
	 */
	public JSONObject getDependenciesCountObject(Long productTypeId) throws Exception {
		CVTableModel model = getDependenciesCountModel(productTypeId);
		return getDependenciesCountObject(model);
	}
}
