package com.calvodex.servicedesk.reports.apifw.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.SDResourceBundle;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The report columns of the API reports: each entity's columns (ReportColumns) by id, with their display
 * name and data type; the entity of a report module (EntityCategories).
 */
public class APIReportUtil {

	private static final APIReportUtil INSTANCE = new APIReportUtil();
	private static final String[] NUMERIC_TYPES = {"int", "long", "double"};

	public static APIReportUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the value (a form value or a stored one) names a report column: a column id is a whole
	 * number above 0; "-1", "" and null stand for none.
	 */
	public boolean isValidColumnId(Object columnId) {
		return columnId != null && columnId.toString().matches("[0-9]+") && Long.parseLong(columnId.toString()) > 0;
	}

	/** The API entity that the reports of the module are taken over. */
	public String getReportEntityName(Long moduleId) {
		try {
			Row module = ResourcesUtil.getInstance().get("EntityCategories", new Criteria(Column.getColumn("EntityCategories", "CATEGORY_ID"), moduleId, QueryConstants.EQUAL)).getRow("EntityCategories");
			return module == null ? null : module.getString("NAME");
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The columns a summary is taken over, of the entity (null: of the module's entity): column id to
	 * display name in the locale; only the numeric ones when numericOnly is set.
	 */
	public LinkedHashMap<String, String> getSummaryColumnsAsMap(String entityName, Long moduleId, Locale locale, boolean numericOnly) throws DataAccessException {
		return getColumnsAsMap(entityName != null ? entityName : getReportEntityName(moduleId), locale, numericOnly ? NUMERIC_TYPES : null);
	}

	/** The entity's columns of the data types (null: of any type), in id order: column id to display name in the locale. */
	public LinkedHashMap<String, String> getColumnsAsMap(String entityName, Locale locale, String[] dataTypes) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable("ReportColumns"));
		query.addSelectColumn(Column.getColumn("ReportColumns", "*"));
		Criteria criteria = new Criteria(Column.getColumn("ReportColumns", "ENTITYNAME"), entityName, QueryConstants.EQUAL);
		if (dataTypes != null) {
			criteria = criteria.and(new Criteria(Column.getColumn("ReportColumns", "DATATYPE"), Arrays.asList(dataTypes), QueryConstants.IN));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("ReportColumns", "COLUMNID", true));
		SDResourceBundle bundle = new SDResourceBundle(locale);
		LinkedHashMap<String, String> columns = new LinkedHashMap<>();
		for (Iterator<Row> it = ResourcesUtil.getInstance().get(query).getRows("ReportColumns"); it.hasNext(); ) {
			Row column = it.next();
			columns.put(column.getString("COLUMNID"), bundle.getString(column.getString("DISPLAYNAME")));
		}
		return columns;
	}
}
