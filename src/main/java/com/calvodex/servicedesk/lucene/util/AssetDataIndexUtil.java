/*
 * Collects the primary keys that PendingIndexRecords queues for the module under operation ids 1
 * and 2. It asks LuceneIndexUtil for a select over the module's base table limited to those keys.
 * Each result row becomes one JSON document of every selected column plus an id. The module id and
 * base table name both come from LuceneIndexUtil by module name.
 */
package com.calvodex.servicedesk.lucene.util;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.SDQueryExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the search documents of an asset module (asset_asset, cmdb) for its records queued as added or
 * updated, from the module's base table and index columns, and writes them through
 * LuceneIndexUtil.addDocumentsForAssetData. It runs inside an indexing pass of the module.
 */
public class AssetDataIndexUtil {

    private static final Logger LOGGER = Logger.getLogger(AssetDataIndexUtil.class.getName());
    private static final AssetDataIndexUtil INSTANCE = new AssetDataIndexUtil();

    public static AssetDataIndexUtil getInstance() {
        return INSTANCE;
    }

    public void indexData(String moduleName) throws Exception {
        LuceneIndexUtil luceneIndexUtil = LuceneIndexUtil.getInstance();
        Long moduleId = luceneIndexUtil.getSearchModuleID(moduleName);
        String baseTable = luceneIndexUtil.getBaseTableName(moduleName);
        // Only queue rows of this module with OPERATIONID 1 or 2 are taken; rows with any other
        // operation id are not read here.
        Criteria pending = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("PendingIndexRecords", "OPERATIONID"), new Long[]{1L, 2L}, QueryConstants.IN));
        ArrayList<Long> pkValues = new ArrayList<>();
        for (Iterator<Row> it = DataAccessUtil.getInstance().get("PendingIndexRecords", pending).getRows("PendingIndexRecords"); it.hasNext(); ) {
            pkValues.add(it.next().getLong("PKCOLUMNVALUE"));
        }
        // With nothing queued, the method returns before any query runs, so nothing is logged or
        // written.
        if (pkValues.isEmpty()) {
            return;
        }
        // Only the first column of the base table's primary key is used; its value becomes each
        // document's id.
        String pkColumnName = MetaDataUtil.getTableDefinitionByName(baseTable).getPrimaryKey().getColumnList().get(0);
        SelectQuery query = luceneIndexUtil.getSelectQuery(moduleId, baseTable, pkValues);
        JSONArray documents = SDQueryExecutor.execQuery(query, ds -> {
            JSONArray array = new JSONArray();
            while (ds.next()) {
                JSONObject document = new JSONObject();
                for (int i = 1; i <= ds.getColumnCount(); i++) {
                    // Column numbers start at 1. A null value is stored as JSONObject.NULL so the
                    // key is still present; any other value is stored as its string form.
                    document.put(ds.getColumnName(i), ds.getValue(i) == null ? JSONObject.NULL : ds.getAsString(i));
                }
                // The id is put after the columns, so it replaces a selected column named id; a
                // key of 42 gives "42".
                document.put("id", ds.getValue(pkColumnName).toString());
                array.put(document);
            }
            return array;
        });
        LOGGER.log(Level.INFO, "Indexing {0} records of {1}", new Object[]{documents.length(), moduleName});
        luceneIndexUtil.addDocumentsForAssetData(documents, moduleName);
    }
}
