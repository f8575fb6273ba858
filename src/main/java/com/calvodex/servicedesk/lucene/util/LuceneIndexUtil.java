/*
 * Keeps Lucene full-text indexes for the configured search modules and answers searches against
 * them. Changed database rows are queued as pending operations (1 add, 2 update, 3 delete). Each
 * operation is kept both in the PendingIndexRecords table and in the static map
 * indexRecordDetails, keyed "<moduleId>_<pk>". An indexing run reads that map, removes stale
 * documents from every subdirectory of the module's index folder, fetches fresh row data as JSON,
 * writes new documents into the current year directory and then deletes the pending rows. A search
 * parses the lowercased text against the module's configured display-name fields, adds helpdesk
 * and caller filters, and reads every subdirectory through one MultiReader. Module, index table
 * and column configuration lives in tables, is cached, and is loaded into static maps by
 * getInstance; every configuration-editing method reloads those maps afterwards.
 */
package com.calvodex.servicedesk.lucene.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.security.SecurityUtil;
import com.calvodex.servicedesk.utils.SDPersistenceBeanUtil;
import com.calvodex.servicedesk.utils.SDQueryExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance, obtained through getInstance, carries the instance fields basePath and
 * isAddingRecords, so every caller sees and changes the same values; the maps below are static and
 * shared as well.
 */
public class LuceneIndexUtil {

    private Logger logger = Logger.getLogger(LuceneIndexUtil.class.getName());
    /**
     * Created once by getInstance and never replaced afterwards.
     */
    private static LuceneIndexUtil luceneIndex = null;
    /**
     * These codes are stored in PendingIndexRecords.OPERATIONID and as the values of
     * indexRecordDetails, and they select the add, update and delete lists in indexDocuments.
     */
    private static final Long OPERATION_ADD = 1L, OPERATION_UPDATE = 2L, OPERATION_DELETE = 3L;
    private static final String IDFIELD = "id", DATAFIELD = "data", LAST_MODIFIED = "modified", HELPDESKID = "helpdeskid";
    /**
     * Joins module id and primary-key value into a pending-record key, for example module 4 and pk
     * 1200 give "4_1200"; getAllPKColumnValues and getAllPortalSpecificPKColumnValues split on it
     * and take element 1 as the pk.
     */
    private static final String KEYSEPARATOR = "_";
    private static final String EMPTYSPACE = " ";
    /**
     * Maps "<moduleId>_<pk>" to the pending operation code. setIndexData fills it from
     * PendingIndexRecords, the queueing methods add to it, and the delete and add paths of an
     * indexing run remove entries once a document has been handled.
     */
    private static Map indexRecordDetails = new ConcurrentHashMap();
    /**
     * Maps a module id to the list of searchable field names. The list holds the display names of
     * the module's non-UDF index columns plus "udf_fields" when any UDF_ column exists.
     * addSearchFields rebuilds it, and search and getFieldsSearch read it.
     */
    private static final HashMap ALL_SEARCH_FIELDS = new LinkedHashMap();
    /**
     * Maps a module id to its IndexSubModuleTable names. Only modules with at least one such table
     * get an entry, and an entry makes indexDocuments index the module once per helpdesk.
     */
    private static final HashMap ALL_SUBMODULE_TABLES = new LinkedHashMap();
    /**
     * These values match the JSON keys that updateSearchModule and addORUpdateIndexTable read from
     * the configuration objects they are given.
     */
    public static final String JOIN_WITH = "joinwith", PARENT_TABLE_ALIAS = "parenttablealias", NAME = "name",ALIAS = "alias",VALID_COLUMN="validcolumn",DISPLAY_NAME="displayname",COLUMN_NAME="columnname",TABLE_NAME="tablename",TABLE_ALIAS="tablealias";

    private static Analyzer analyzer = null;

    /**
     * The column data type that an index column of "*" expands to, both when addJoins selects
     * child columns and when isValidColumn looks for changed values.
     */
    private String textDataType = "CHAR";
    /**
     * Set by each indexDocuments run ("<root>/LuceneIndex/", the root folder being the server's) and
     * read by addDocumentsToIndex and addDocumentsForAssetData.
     */
    private String basePath = null;
    /**
     * Set to TRUE while pending records are being written and back to FALSE afterwards;
     * indexDocuments returns at once while it is TRUE, so an indexing run does not start in the
     * middle of queueing.
     */
    private Boolean isAddingRecords = Boolean.FALSE;
    /**
     * Table names that make addToIndexRecord ignore a whole batch when any of them appears in it;
     * loadInvalidTables fills the list.
     */
    private static ArrayList inValidTables = new ArrayList();
    /**
     * Maps an index table name to the set of column names whose change should requeue documents;
     * isValidColumn and deleteFromIndexRecord read it, and loadValidColumnMap replaces it.
     */
    private static HashMap validColumnMap = new LinkedHashMap();

    /**
     * The class is loaded by name and instantiated per call wherever request, user or conversation
     * data and permission checks are needed.
     */
    private static final String AESDPBRIDGE = "com.adventnet.servicedesk.utils.AeSdpBridgeImpl";
	
    /**
     * Builds the instance on the first call only. That call creates the index folders and loads
     * pending records (createLuceneFile), then loads the valid-column map, the invalid tables, the
     * search fields and the sub-module tables. Later calls return the same object without
     * reloading anything.
     */
    public static synchronized LuceneIndexUtil getInstance() throws Exception {
        if (luceneIndex == null) {
            luceneIndex = new LuceneIndexUtil();
            luceneIndex.createLuceneFile();
            luceneIndex.loadValidColumnMap();
            luceneIndex.loadInvalidTables();
			luceneIndex.addSearchFields();
			luceneIndex.addSubModuleTableName();
        }
        return luceneIndex;
    }

    /**
     * Loads pending records into the shared map first, then makes sure a
     * "<root>/LuceneIndex/<module>_index" folder exists for each SearchModule row. reIndexData
     * calls this again so that freshly inserted pending rows reach the map.
     */
    private void createLuceneFile() throws Exception {
        setIndexData();
        DataObject searchModules = getSearchModules();
        if (searchModules.containsTable("SearchModule")) {
            String userDir = SDDataManager.getInstance().getRootDir();
            Iterator it = searchModules.getRows("SearchModule");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                String module = (String) row.get("NAME");
                // Strips directory traversal characters from the module name before it becomes a
                // path segment under LuceneIndex.
                module = SecurityUtil.getInstance().removeDirectoryTraversalChars(module); 
                File indexDirectory = new File(userDir + File.separator + "LuceneIndex" + File.separator + module + "_index");
                // mkdirs also creates the LuceneIndex parent folder when it is missing.
                if (!indexDirectory.exists()) {
                    indexDirectory.mkdirs();
                }
            }
        }
    }

    /**
     * Copies every PendingIndexRecords row into indexRecordDetails without clearing the map first,
     * so existing entries stay and a row with an equal key overwrites the operation. A query
     * failure is logged at INFO and leaves whatever was read so far; the data set and the
     * connection are closed in either case.
     */
    private void setIndexData() throws Exception {
        Connection con = null;
        DataSet ds = null;
        try {
            con = RelationalAPI.getInstance().getConnection();
            SelectQuery sql = new SelectQueryImpl(Table.getTable("PendingIndexRecords"));
            sql.addSelectColumn(Column.getColumn("PendingIndexRecords", "MODULEID"));
            sql.addSelectColumn(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"));
            sql.addSelectColumn(Column.getColumn("PendingIndexRecords", "OPERATIONID"));
            ds = RelationalAPI.getInstance().executeQuery(sql, con);
            // Each row gives a key such as "4_1200" mapped to its OPERATIONID, for example 1 for a
            // pending add.
            while (ds.next()) {
                indexRecordDetails.put(ds.getValue("MODULEID") + KEYSEPARATOR + ds.getValue("PKCOLUMNVALUE"), (Long) ds.getValue("OPERATIONID"));
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while querying pending index records {0}", e);
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Returns the SearchModule rows from the cache entry "SEARCH_MODULES", loading and caching all
     * rows on a miss. The entry is registered with the SearchModule table name. If the cache call
     * throws, the rows are read directly and not cached.
     */
    public DataObject getSearchModules() throws Exception {
        List tableName = new ArrayList(1);
        tableName.add("SearchModule");
        DataObject searchModules = null;
        try {
            searchModules = (DataObject) CacheUtil.getFromCache("SEARCH_MODULES");
            if (searchModules == null) {
                searchModules = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("SearchModule", (Criteria) null);
                CacheUtil.addToCache("SEARCH_MODULES", searchModules, tableName);
            }
        } catch (Exception ex) {
            searchModules = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("SearchModule", (Criteria) null);
        }
        return searchModules;
    }

    /**
     * Returns false as soon as the batch contains one of inValidTables. Otherwise it returns true
     * when any module has an IndexTable row whose NAME is among the batch's tables. For example, a
     * batch of WorkOrder and PendingIndexRecords is rejected before any module lookup.
     */
    private boolean isValidTableList(List tableList) throws Exception {
        for (Object invalidTable : inValidTables) {
            if (tableList.contains(invalidTable)) {
                return false;
            }
        }
        Iterator it = getSearchModules().getRows("SearchModule");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            DataObject dObj = getAllTables((Long) row.get("MODULEID"));
            // A single IN criterion over all table names of the batch, so a match on any one of
            // them is enough.
            Criteria cri = new Criteria(Column.getColumn("IndexTable", "NAME"), getStringArray(tableList.toArray()), QueryConstants.IN);
            if (dObj.getRow("IndexTable", cri) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point for a changed data object. A batch whose rows contain no update and which holds
     * a module's base table is queued as an add for the first such module. Otherwise every module
     * indexing one of the batch's tables is checked for each helpdesk, and the affected base-table
     * rows are queued as updates. Errors are printed and not rethrown, and the caller's helpdesk
     * id is put back in the finally block.
     */
    public void addToIndexRecord(DataObject addedObj) throws Exception {

        boolean isUserFromEMSDir = false;
        
        // A UserDeptHistory row without a helpdesk id marks a user imported from the directory; such users are skipped here.
        
         Long curentHelpdeskID = MDHThreadLocal.getHelpdesk();
        
        // Only the first UserDeptHistory row is examined.
        if (addedObj.containsTable("UserDeptHistory")){
            Row row = addedObj.getRow("UserDeptHistory");
            Long helpdeskId = row.getLong("HELPDESKID");
            if (helpdeskId == null){isUserFromEMSDir = true;}
        }
        
        if (!isUserFromEMSDir) {
                
            try {
                // getTableNames lists every table that has rows in the data object, so the
                // invalid-table check covers the whole batch.
                List<String> tableList = addedObj.getTableNames();
                if (!isValidTableList(tableList)) {
                    return;
                }
                // One update action anywhere in the batch makes the whole batch an update.
                List<ActionInfo> operations = addedObj.getOperations();
                boolean isAddOperation = true;
                for (ActionInfo opObj : operations) {
                    if (opObj.getValue().getOperationIndex() == Row.UPDATE) {
                        isAddOperation = false;
                        break;
                    }
                }
                Row row = null;
                boolean isParentTableMatched = false;
                // A batch counts as an add only if no action's row is an update (Row.UPDATE). For an add,
                // only the first search module whose base table is in the batch is recorded, and the
                // child-table path below is skipped.
                if (isAddOperation) {
                    DataObject dObj = getSearchModules();
                    Iterator it = dObj.getRows("SearchModule");
                    while (it.hasNext()) {
                        row = (Row) it.next();
                        if (tableList.contains(row.get("BASETABLE"))) {
                            isParentTableMatched = true;
                            // Passing isAddOperation true makes updatePendingIndexReocrd keep an
                            // already pending operation as an add.
                            updatePendingIndexReocrd((Long) row.get("MODULEID"), (String) row.get("BASETABLE"), addedObj, isAddOperation);
                            break;
                        }
                    }
                }
                // This path runs for update batches, and for add batches when no module's base
                // table was in them. It first collects every module that has an IndexTable row for
                // any changed table.
                if (!isParentTableMatched) {
                    ArrayList matchedModules = new ArrayList();
                    Iterator it = getSearchModules().getRows("SearchModule");
                    while (it.hasNext()) {
                        row = (Row) it.next();
                        DataObject allTables = getAllTables((Long) row.get("MODULEID"));
                        Criteria indexTableNameCrit = new Criteria(Column.getColumn("IndexTable", "NAME"), getStringArray(tableList.toArray()), QueryConstants.IN);
                        if (allTables.getRow("IndexTable", indexTableNameCrit) != null) {
                            matchedModules.add((Long) row.get("MODULEID"));
                        }
                    }
                    if (matchedModules.size() > 0) {
                        // The helpdesk id in the thread-local is set before each pass so the later
                        // lookups run for that helpdesk; the finally block restores the caller's
                        // id.
                        Set<Long> helpdeskIDs = MDHSettings.getInstance().getAllHelpdeskNames().keySet();
                        for (Long helpdeskId : helpdeskIDs) {
                            MDHThreadLocal.setHelpdeskId(helpdeskId);
                            SelectQuery sql = null;
                            // Restricts the module rows to the matched ids, turning the collected
                            // values into Long objects for the IN criterion.
                            Criteria searchModuleCrit = new Criteria(Column.getColumn("SearchModule", "MODULEID"), getLongArray(matchedModules.toArray()), QueryConstants.IN);
                            Iterator it1 = getSearchModules().getRows("SearchModule", searchModuleCrit);
                            while (it1.hasNext()) {
                                row = (Row) it1.next();
                                DataObject joinedTables = getAllTables((Long) row.get("MODULEID"));
                                // Every changed table is checked against this module's index
                                // tables. The base table is queued directly, and any other table
                                // is traced back to the base rows it belongs to.
                                for (String joinTable : tableList) {
                                    Criteria changedRowCriteria = null;
                                    Criteria indexTableNameCrit = new Criteria(Column.getColumn("IndexTable", "NAME"), joinTable, QueryConstants.EQUAL);
                                    Criteria indexTableModuleCrit = new Criteria(Column.getColumn("IndexTable", "MODULEID"), row.get("MODULEID"), QueryConstants.EQUAL);
                                    Row joinTableRow = joinedTables.getRow("IndexTable", indexTableNameCrit);
                                    // Looks for any IndexTable row of this module; because
                                    // joinedTables already belongs to the module, this is non-null
                                    // whenever the module has at least one index table.
                                    Row moduleTableRow = joinedTables.getRow("IndexTable", indexTableModuleCrit);
                                    // True only when a configured valid column of this table
                                    // changed value in some row of the batch, so edits to columns
                                    // that are not indexed are ignored.
                                    boolean isColumnChanged = isValidColumn(joinTable, addedObj);
                                    if (joinTableRow != null && moduleTableRow != null && isColumnChanged) {
                                        // When the changed table is the module's own base table,
                                        // its rows are queued as updates directly and no join
                                        // query is needed.
                                        if (joinTable.equalsIgnoreCase((String) row.get("BASETABLE"))) {
                                            updatePendingIndexReocrd((Long) row.get("MODULEID"), (String) row.get("BASETABLE"), addedObj, false);
                                            continue;
                                        }
                                        // Only the first changed row of the table and only its
                                        // first primary-key column take part in the lookup.
                                        Row changedRow = addedObj.getRow(joinTable);
                                        if (changedRow != null) {
                                            String pkColumnName = (String) changedRow.getPKColumns().get(0);
                                            if (changedRowCriteria == null) {
                                                changedRowCriteria = new Criteria(Column.getColumn(joinTable, pkColumnName), changedRow.get(pkColumnName), QueryConstants.EQUAL);
                                            } else {
                                                changedRowCriteria = changedRowCriteria.and(Column.getColumn(joinTable, pkColumnName), changedRow.get(pkColumnName), QueryConstants.EQUAL);
                                            }
                                            if (changedRowCriteria != null) {
                                                // A table may be configured under several parents.
                                                // For each parent index table, getUpdateQuery joins
                                                // upward from the changed table to the base table,
                                                // and the base-table rows in the result are queued
                                                // as updates.
                                                Set<Long> parentTableIDSet = getParentTableIdList(joinTable, (Long) row.get("MODULEID"));
                                                for (Long parentTableID : parentTableIDSet) {
                                                    sql = getUpdateQuery((Long) row.get("MODULEID"), (String) row.get("BASETABLE"), joinTable, parentTableID);
                                                    sql.setCriteria(changedRowCriteria);
                                                    DataObject baseTableDObj = DataAccessUtil.getInstance().get(sql);
                                                    if (baseTableDObj != null) {
                                                        updatePendingIndexReocrd((Long) row.get("MODULEID"), (String) row.get("BASETABLE"), baseTableDObj, false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }                    
                            }
                        }
                    }
                }
            } catch (Exception exp) {
                // Errors are printed and swallowed, so the caller's save is not affected by an
                // indexing problem.
                exp.printStackTrace();
            } finally {
                // Restores the helpdesk id captured at the start, which the per-helpdesk loop
                // changed.
                MDHThreadLocal.setHelpdeskId(curentHelpdeskID);
            }
        }
    }

    /**
     * Queues each baseTable row of the data object. With an operation already pending (and a base
     * table other than SDUser), only the in-memory map changes: it becomes add if the call is an
     * add or the pending one was an add, otherwise update. Without one, a PendingIndexRecords row
     * is also written, as add when the row's operation index equals 1 and as update otherwise. For
     * example, a pending add on "4_100" followed by an update stays an add.
     */
    private void updatePendingIndexReocrd(Long moduleId, String baseTable, DataObject addedObj, boolean isAddOperation) throws Exception {
        try {
            // While this flag is TRUE, indexDocuments returns at once; the flag is reset after the
            // try even when an error was swallowed.
            isAddingRecords = Boolean.TRUE;
            TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
            // Only the first primary-key column is used, so a composite key is identified by its
            // first column alone.
            String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
            DataObject dObj = DataAccessUtil.getInstance().constructDataObject();
            Iterator it = addedObj.getRows(baseTable);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                // Key format "<moduleId>_<pk>", for example "4_100".
                Long pendingOperation = (Long) indexRecordDetails.get(moduleId + KEYSEPARATOR + row.get(pkColumnName));
                // For SDUser a new pending row is written even when one already exists.
                if (pendingOperation != null && !"SDUser".equals(baseTable)) {
                    if (isAddOperation || OPERATION_ADD.equals(pendingOperation)) {
                        updateIndexRecords(moduleId, (Long) row.get(pkColumnName), OPERATION_ADD);
                    } else {
                        updateIndexRecords(moduleId, (Long) row.get(pkColumnName), OPERATION_UPDATE);
                    }
                } else {
                    // The new row carries no HELPDESKID here, unlike rows written by
                    // addRecordForIndexing.
                    Row prow = new Row("PendingIndexRecords");
                    prow.set("MODULEID", moduleId);
                    prow.set("PKCOLUMNVALUE", row.get(pkColumnName));
                    if (OPERATION_ADD.longValue() == row.getOperationIndex()) {
                        prow.set("OPERATIONID", OPERATION_ADD);
                        updateIndexRecords(moduleId, (Long) row.get(pkColumnName), OPERATION_ADD);
                    } else {
                        prow.set("OPERATIONID", OPERATION_UPDATE);
                        updateIndexRecords(moduleId, (Long) row.get(pkColumnName), OPERATION_UPDATE);
                    }
                    dObj.addRow(prow);
                }
            }
            // All new rows are saved in one add call, which is given an empty data object when
            // every row already had a pending entry.
            DataAccessUtil.getInstance().add(dObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The flag is cleared here rather than in a finally block; errors from the try are already
        // caught above.
        isAddingRecords = Boolean.FALSE;
    }

    /**
     * Handles a deleted row. If its table is a module's base table, the row's pk is queued as a
     * delete. If it is a ColumnAliases row for an indexed UDF column, every row of that UDF table
     * holding a value is queued as an update. Rows of other tables are ignored.
     */
    public void deleteFromIndexRecord(Row removedRow) throws Exception {
        String baseTable = removedRow.getOriginalTableName();
        Row row = getSearchModules().getRow("SearchModule", new Criteria(Column.getColumn("SearchModule", "BASETABLE"), baseTable, QueryConstants.EQUAL, false));
        if (row != null) {
            Long moduleId = (Long) row.get("MODULEID");
            TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
            String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
            handleIndexRecord(moduleId, (Long) removedRow.get(pkColumnName), OPERATION_DELETE);
        } else {
            // A removed ColumnAliases row describes a UDF column; the documents that contained
            // that column's values need rebuilding.
            if ("ColumnAliases".equals(baseTable)) {
                String udfTable = removedRow.getString("TABLENAME");
                String udfColumn = removedRow.getString("COLUMNNAME");
                Long categoryId = removedRow.getLong("CATEGORY_ID");
                boolean isUdfField = removedRow.getBoolean("IS_UDF");
                HashSet validColumnList = (HashSet) validColumnMap.get(udfTable);
                // All four conditions are required: a UDF field, a table that is some IndexTable
                // NAME, a configured valid-column set for that table, and this column in that set.
                if (isUdfField && getAllIndexTables().containsValue(udfTable) && validColumnList != null && validColumnList.contains(udfColumn)) {
                    DataObject dObj = DataAccessUtil.getInstance().get("EntityCategories", new Criteria(Column.getColumn("EntityCategories", "CATEGORY_ID"), categoryId, QueryConstants.EQUAL));
                    // The category's base table is resolved to a search module through
                    // getSearchModuleID, which matches names and base tables alike.
                    String moduleBaseTable = (String) dObj.getFirstValue("EntityCategories", "BASE_TABLE");
                    Long moduleId = getSearchModuleID(moduleBaseTable);
                    TableDefinition UDFTableObj = MetaDataUtil.getTableDefinitionByName(udfTable);
                    String pkColumnName = (String) UDFTableObj.getPrimaryKey().getColumnList().get(0);
                    SelectQuery sql = new SelectQueryImpl(Table.getTable(udfTable));
                    sql.addSelectColumn(Column.getColumn(udfTable, pkColumnName));
                    sql.addSelectColumn(Column.getColumn(udfTable, udfColumn));
                    // Selects only rows where the column is not null, since only their documents
                    // held a value for it.
                    Criteria criteria = new Criteria(Column.getColumn(udfTable, udfColumn), null, QueryConstants.NOT_EQUAL);
                    sql.setCriteria(criteria);
                    DataObject idsToIndex = DataAccessUtil.getInstance().get(sql);
                    if (idsToIndex != null && idsToIndex.containsTable(udfTable)) {
                        Iterator iter = idsToIndex.getRows(udfTable);
                        while (iter.hasNext()) {
                            Row rowObj = (Row) iter.next();
                            // Each UDF-table pk is queued under the module as an update, which
                            // later deletes and re-adds the document.
                            handleIndexRecord(moduleId, rowObj.getLong(pkColumnName), OPERATION_UPDATE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues one operation. A PendingIndexRecords row is inserted only when the map has no entry
     * for the key. The map entry is then overwritten either way, so for example a pending add
     * followed by a delete leaves a database row saying add while the map says delete.
     */
    public void handleIndexRecord(Long moduleId, Long pkColumnValue, Long operation) throws Exception {
        isAddingRecords = Boolean.TRUE;
        try {
            Long pendingOperation = (Long) indexRecordDetails.get(moduleId + KEYSEPARATOR + pkColumnValue);
            // Only the map is consulted for duplicates; the table itself is not queried.
            if (pendingOperation == null) {
                DataObject dObj = DataAccessUtil.getInstance().constructDataObject();
                Row row = new Row("PendingIndexRecords");
                row.set("MODULEID", moduleId);
                row.set("PKCOLUMNVALUE", pkColumnValue);
                row.set("OPERATIONID", operation);
                dObj.addRow(row);
                DataAccessUtil.getInstance().add(dObj);
            }
            // The latest operation wins in memory.
            indexRecordDetails.put(moduleId + KEYSEPARATOR + pkColumnValue, operation);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        isAddingRecords = Boolean.FALSE;
    }

    /**
     * Puts any non-null operation, delete included, into the map under "<moduleId>_<pk>"; a null
     * operation leaves the map unchanged.
     */
    private void updateIndexRecords(Long moduleId, Long pkColumnValue, Long operation) throws Exception {
        if (operation != null) {
            indexRecordDetails.put(moduleId + KEYSEPARATOR + pkColumnValue, operation);
        } else if (Objects.equals(operation, OPERATION_DELETE)) {
            indexRecordDetails.remove(moduleId + KEYSEPARATOR + pkColumnValue);
        }
    }

    /**
     * Matches the argument against either NAME or BASETABLE, so both a module name and its base
     * table resolve to the same id; returns null when nothing matches.
     */
    public Long getSearchModuleID(String moduleName) throws Exception {
        Long moduleId = null;
        Criteria cri = new Criteria(Column.getColumn("SearchModule", "NAME"), moduleName, QueryConstants.EQUAL, false);
        Criteria baseTableCri = new Criteria(Column.getColumn("SearchModule", "BASETABLE"), moduleName, QueryConstants.EQUAL, false);
        cri = cri.or(baseTableCri);
        Row row = getSearchModules().getRow("SearchModule", cri);
        if (row != null) {
            moduleId = (Long) row.get("MODULEID");
        }
        return moduleId;
    }

    /**
     * Looks up the module by NAME only and returns its BASETABLE, or null when no module has that
     * name.
     */
    public String getBaseTableName(String moduleName) throws Exception {
        String baseTableName = null;
        Criteria criteria = new Criteria(Column.getColumn("SearchModule", "NAME"), moduleName, QueryConstants.EQUAL, false);
        Row row = getSearchModules().getRow("SearchModule", criteria);
        if (row != null) {
            baseTableName = (String) row.get("BASETABLE");
        }
        logger.log(Level.INFO, "baseTableName is {0}", baseTableName);
        return baseTableName;
    }

    /**
     * Searches without excluded solutions or extra criteria.
     */
    public ArrayList<Long> search(Long moduleId, String searchData) throws Exception {
        return search(moduleId, searchData, null, null);
    }

    /**
     * Runs a module search and returns matching record ids. The text is trimmed, lowercased,
     * stripped of known field prefixes, cleaned of stop words and escaped. It is parsed against
     * the module's fields and combined with helpdesk, solution-exclusion and caller criteria.
     * Results come from every index subdirectory, sorted on sort_id and capped at Resultrowsize.
     * Request and ArcRequest also search their conversation indexes and reduce conversation ids to
     * request ids.
     */
    public ArrayList<Long> search(Long moduleId, String searchData, ArrayList<String> assoc_solutionIDs, JSONObject additionalCriteria) throws Exception {
        ArrayList<String> result = new ArrayList();
        // Only the exact text "true", in any case, selects descending order; a missing setting
        // gives ascending.
        String isDescendingOrderVal = getLuceneSettingValue("IsDescendingOrder");
        boolean isDescendingOrder = "true".equalsIgnoreCase(isDescendingOrderVal);
        if (searchData != null) {
            searchData = searchData.trim();
            searchData = searchData.toLowerCase();
            // The Resultrowsize setting must exist and be numeric, or parseInt throws before any
            // searching.
            int indexQuerySize = Integer.parseInt(getLuceneSettingValue("Resultrowsize"));
            String isExactSearch = getLuceneSettingValue("IsExactSearch");
            int idflag = 0;
            // The field list comes from getFieldsSearch: "helpdeskid" plus the named prefixes when
            // all of them are known, otherwise every field of the module.
            ArrayList searchIn = getFieldsSearch(searchData, moduleId);
            // The SOLUTIONID case forces exact matching below.
            if (searchIn.contains("SOLUTIONID") && searchIn.size() == 1) {
                idflag = 1;
            }
            String[] searchFields = new String[searchIn.size()];
            searchFields = (String[]) searchIn.toArray(searchFields);
            QueryParser parser = new MultiFieldQueryParser(searchFields, new WhitespaceAnalyzer());
            parser.setAllowLeadingWildcard(true);
            // A colon anywhere but the first position may introduce field prefixes. For example,
            // "subject:printer" with "subject" a known field becomes "printer". Prefixes are
            // removed from the left until the first segment that is not a known field.
            if (searchData.indexOf(':') != -1 && searchData.indexOf(':') != 0) {
                ArrayList<String> allFields = new ArrayList((ArrayList) ALL_SEARCH_FIELDS.get(moduleId));
                if (moduleId.equals(getSearchModuleID("Request"))) {
                    allFields.addAll((ArrayList) ALL_SEARCH_FIELDS.get(getModuleId("Conversation")));
                } else if (moduleId.equals(getSearchModuleID("ArcRequest"))) {
                    allFields.addAll((ArrayList) ALL_SEARCH_FIELDS.get(getModuleId("ArcConversation")));
                }
                // Each segment is tried as a field name; replaceFirst takes it as a pattern and
                // removes the first "<field>:" occurrence.
                String[] searchPhrase = searchData.split(":");
                if (searchPhrase.length > 1) {
                    for (String field : searchPhrase) {
                        if (allFields.contains(field)) {
                            searchData = searchData.replaceFirst(field + ":", "");
                        } else {
                            break;
                        }
                    }
                }
            }
            // Exact mode applies to quoted text, a SOLUTIONID-only search or the IsExactSearch
            // setting. It makes every term required, drops the surrounding quotes, removes stop
            // words and only then escapes the text.
            if (searchData.startsWith("\"") && searchData.endsWith("\"") || idflag != 0 || "true".equals(isExactSearch)) {
                parser.setDefaultOperator(QueryParser.Operator.AND);
                searchData = searchData.replaceFirst("^\"", "");
                searchData = searchData.replaceFirst("\"$", "");
                searchData = removeStopWords(searchData);
                if (searchData.isEmpty()) {
                    return (ArrayList) result.stream().map(Long::parseLong).collect(Collectors.toList());
                }
                searchData = QueryParser.escape(searchData);
            } else {
                // In the default mode the text is escaped first and then cleaned of stop words; an
                // empty result returns an empty list.
                searchData = QueryParser.escape(searchData);
                searchData = removeStopWords(searchData);
                if (searchData.isEmpty()) {
                    return (ArrayList) result.stream().map(Long::parseLong).collect(Collectors.toList());
                }
                // For example, "the printer jam" becomes "*printer jam*". The parser splits this
                // on whitespace into "*printer" and "jam*", and with the default OR operator
                // either term can match; leading wildcards are allowed above.
                searchData = "*" + searchData + "*";
            }
            Criteria moduleCrit = new Criteria(Column.getColumn("SearchModule", "MODULEID"), moduleId, QueryConstants.EQUAL);
            Row searchModuleObj = getSearchModules().getRow("SearchModule", moduleCrit);
            String moduleName = (String) searchModuleObj.get("NAME");
            moduleName = SecurityUtil.getInstance().removeDirectoryTraversalChars(moduleName); 
            // The folder is opened only to be closed in the finally block; the documents are read
            // through getIndexReadersList.
            File indexDirectory = new File(SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator + moduleName + "_index");
            FSDirectory dir = FSDirectory.open(Paths.get(indexDirectory.toString()));
            if (dir != null) {
                MultiReader multiReader = null;
                try {
                    Query dataQuery = parser.parse(searchData);
                    String acrossPortalSearchEnabled = (String) MDHThreadLocal.getAdditionalInfo("luceneSearchInAllPortal");
                    BooleanQuery.Builder booleanQuery = new BooleanQuery.Builder();
                    // Cross-portal filtering applies when the thread-local flag is present and the
                    // module is neither Request nor Solution; otherwise results are limited to the
                    // current helpdesk.
                    if (acrossPortalSearchEnabled != null && !moduleId.equals(getSearchModuleID("Request")) && !moduleId.equals(getSearchModuleID("Solution"))) {
                        // The list holds at least one id, with 0 standing for no permitted portal.
                        ArrayList<Long> portalIds = getPortalIdsForLuceneSearch(moduleId);
                        if (portalIds.size() == 1) {
                            booleanQuery.add(dataQuery, BooleanClause.Occur.MUST).add(parser.parse("helpdeskid:" + portalIds.get(0)), BooleanClause.Occur.MUST);
                        } else {
                            // For several permitted portals, the data query is added as a required
                            // clause once per known helpdesk, and each helpdesk that is not
                            // permitted is excluded through helpdeskid.
                            for (Object portalId : MDHSettings.getInstance().getAllHelpdeskNames().keySet()) {
                                booleanQuery.add(dataQuery, BooleanClause.Occur.MUST);
                                if (!portalIds.contains(portalId)) {
                                    booleanQuery.add(parser.parse("helpdeskid:" + portalId), BooleanClause.Occur.MUST_NOT);
                                }
                            }
                        }

                    } else {
                        // Restricts hits to documents whose helpdeskid field equals the current
                        // helpdesk id.
                        booleanQuery.add(dataQuery, BooleanClause.Occur.MUST).add(parser.parse("helpdeskid:" + MDHThreadLocal.getHelpdesk()), BooleanClause.Occur.MUST);
                    }
                    // Each listed solution id becomes an excluded SOLUTIONID clause.
                    if (assoc_solutionIDs != null && !assoc_solutionIDs.isEmpty()) {
                        for (String solutionID : assoc_solutionIDs) {
                            booleanQuery.add(parser.parse("SOLUTIONID:" + solutionID), BooleanClause.Occur.MUST_NOT);
                        }
                    }
                    // Each key names a field. A String[] value adds one optional clause per
                    // space-separated word; any other value adds one required "key:value" clause.
                    // The optional clauses do not restrict matches while required clauses are
                    // present, because no minimum should-match count is set.
                    if (additionalCriteria != null) {
                        Iterator<String> keys = additionalCriteria.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (additionalCriteria.get(key) instanceof String[]) {
                                for (String value : (String[]) additionalCriteria.get(key)) {
                                    String[] valueArray = value.split(" ");
                                    for (String searchWord : valueArray) {
                                        booleanQuery.add(parser.parse(key + ":" + searchWord), BooleanClause.Occur.SHOULD);
                                    }
                                }
                            } else {
                                // The value is parsed as text, so it passes through the same
                                // parser and analyzer as the search text.
                                booleanQuery.add(parser.parse(key + ":" + additionalCriteria.get(key)), BooleanClause.Occur.MUST);
                            }
                        }

                    }
                    BooleanQuery query = booleanQuery.build();
                    // One reader per subdirectory of the module's index folder; a missing folder
                    // gives none.
                    ArrayList list = this.getIndexReadersList(moduleName);
                    // Request and ArcRequest also read their conversation indexes, so a match in a
                    // conversation can return the request.
                    if (moduleId.equals(getSearchModuleID("Request")) || moduleId.equals(getSearchModuleID("ArcRequest"))) {
                        if(moduleId.equals(getSearchModuleID("Request"))) {
                            list.addAll(getIndexReadersList("Conversation"));
                        } else {
                            list.addAll(getIndexReadersList("ArcConversation"));
                        }
                        
                    }
                    int readerCount = list.size();
                    IndexReader[] readers = new IndexReader[readerCount];
                    for (int i = 0; i < readerCount; ++i) {
                        readers[i] = (IndexReader) list.get(i);
                    }
                    multiReader = new MultiReader(readers);
                    IndexSearcher searcher = new IndexSearcher(multiReader);
                    // Sorting on the sort_id doc values makes the order independent of relevance
                    // score; the flag reverses it for descending order.
                    Sort sortBy = new Sort(new SortField[]{new SortField("sort_id", SortField.Type.LONG, isDescendingOrder)});
                    // At most Resultrowsize hits are fetched before duplicate ids are dropped, so
                    // fewer distinct ids may be returned.
                    ScoreDoc[] hits = searcher.search((Query) query, indexQuerySize, sortBy).scoreDocs;
                    int hitLen = hits.length;
                    for (int i = 0; i < hitLen; ++i) {
                        Document hitDoc = searcher.doc(hits[i].doc);
                        String id = hitDoc.get("id");
                        // Skips documents whose stored id is the text "null" and ids already
                        // collected, keeping the first occurrence in sort order.
                        if ("null".equals(id) || result.contains(id)) {
                            continue;
                        }
                        result.add(id);
                    }
                } catch (IOException | ParseException e) {
                    logger.log(Level.INFO, "Exception while searching data  {0}", e);
                } finally {
                    // Closing the MultiReader closes its subreaders, and each subreader's closed
                    // listener then closes its own directory.
                    if (multiReader != null) {
                        multiReader.close();
                    }
                    dir.close();
                }
            }
        }
        // Conversation documents carry ids such as "55_1200", and only the part after the first
        // underscore is kept; for example "55_1200" becomes "1200". Plain ids pass through
        // unchanged, and duplicates are dropped.
        if (moduleId.equals(getSearchModuleID("Request")) || moduleId.equals(getSearchModuleID("ArcRequest"))) {
            ArrayList<String> woIdList = new ArrayList();
            int resultLen = result.size();
            for (int i = 0; i < resultLen; ++i) {
                String id = result.get(i);
                // The test is greater than 0, so an underscore at the very start leaves the id
                // unchanged.
                if (id.indexOf("_") > 0) {
                    id = id.split("_")[1];
                }
                if (woIdList.contains(id)) {
                    continue;
                }
                woIdList.add(id);
            }
            // If the list is not already in descending order, its order is reversed rather than
            // re-sorted.
            if (isDescendingOrder) {
                boolean isListInDescendingOrder = isListDescending(woIdList);
                if (!isListInDescendingOrder) {
                    Collections.reverse(woIdList);
                }
            } else if (isListDescending(woIdList)) {
                Collections.sort(woIdList);
            }
            result = woIdList;
        }
        // Every id must parse as a long, so a non-numeric stored id makes this conversion throw.
        return (ArrayList) result.stream().map(Long::parseLong).collect(Collectors.toList());
    }

    /**
     * Splits on single spaces, drops words found in the default English stop set, and joins the
     * rest with single spaces. For example, "how to reset the password" becomes "how reset
     * password". The set check is case sensitive, but search lowercases the text beforehand.
     */
    private String removeStopWords(String searchText) {
        CharArraySet stopSet = EnglishAnalyzer.getDefaultStopSet();
        String[] searchWords = searchText.split(" ");
        StringBuilder text = new StringBuilder();
        for (String searchWord : searchWords) {
            if (!stopSet.contains(searchWord)) {
                text.append(searchWord).append(" ");
            }
        }
        return text.toString().trim();
    }

    /**
     * Opens every subdirectory of "<root>/LuceneIndex/<module>_index" as its own reader and ignores
     * files. A missing module directory gives an empty list. An error stops the scan and returns
     * the readers opened so far.
     */
    private ArrayList getIndexReadersList(String moduleName) {
        String indexPath = SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator + moduleName + "_index";
        ArrayList list = new ArrayList();
        try {
            File file = new File(indexPath);
            File[] yearFiles = new File[0];
            if (file.exists()) {
                yearFiles = file.listFiles();
            }
            int count = yearFiles.length;
            for (int i = 0; i < count; ++i) {
                File childDirName = yearFiles[i];
                if (!childDirName.isDirectory()) {
                    continue;
                }
                logger.log(Level.INFO, "Request Year:::: {0}", childDirName);
                String index_file = indexPath + File.separator + childDirName.getName();
                // A subdirectory without a committed index makes DirectoryReader.open throw, which
                // ends the scan at that point.
                Directory yearDir = FSDirectory.open(Paths.get(index_file));
                // Closing the reader does not close its directory; the reader's close listener does.
                DirectoryReader yearReader = DirectoryReader.open(yearDir);
                yearReader.getReaderCacheHelper().addClosedListener(key -> yearDir.close());
                list.add(yearReader);
            }
        } catch (Exception e) {
            // The list built so far is still returned, so a search may cover only part of the
            // index.
            logger.log(Level.INFO, "Exception while getting readers for search {0}", e);
        }
        return list;
    }

    /**
     * Indexes the module's pending records without the reindex flag.
     */
    public void indexDocuments(Long moduleId, String baseTable) throws Exception {
        indexDocuments(moduleId, baseTable, false);
    }

    /**
     * Collects the pending add, update and delete keys for the module and indexes them. It does
     * nothing while isAddingRecords is TRUE. Modules with sub-module tables are processed once per
     * helpdesk, with that helpdesk's ids and a "helpdesk_id" entry so mergeUDFData can pick the
     * matching sub-tables. Other modules are processed in a single pass.
     */
    public void indexDocuments(Long moduleId, String baseTable, boolean reindex) throws Exception {
        JSONObject inputInfo = new JSONObject();
        inputInfo.put("module_id", moduleId);
        inputInfo.put("base_table", baseTable);
        // Pending records stay in the map and the table, so a later run picks them up.
        if (isAddingRecords) {
            logger.log(Level.INFO, "INDEXING DOCUMENTS IS DELAYED.");
            return;
        }
        // The presence of sub-module tables decides between the per-helpdesk and the single-pass
        // path.
        ArrayList<String> subModule = (ArrayList) ALL_SUBMODULE_TABLES.get(moduleId);
        if (subModule != null && !subModule.isEmpty()) {
            try {
                Set<Long> helpdeskIDs = MDHSettings.getInstance().getAllHelpdeskNames().keySet();
                for (Long helpDeskId : helpdeskIDs) {
                    // Each pending key's pk is mapped to its helpdesk through MDHSettings, so the
                    // three lists hold only that helpdesk's records.
                    ArrayList<String> pkValuesForAdd = getAllPortalSpecificPKColumnValues(moduleId, OPERATION_ADD, helpDeskId);
                    ArrayList<String> pkValuesForUpdate = getAllPortalSpecificPKColumnValues(moduleId, OPERATION_UPDATE, helpDeskId);
                    ArrayList<String> pkValuesForDelete = getAllPortalSpecificPKColumnValues(moduleId, OPERATION_DELETE, helpDeskId);
                    // The same JSON object is reused across passes, with helpdesk_id overwritten
                    // for each helpdesk.
                    inputInfo.put("helpdesk_id", helpDeskId);
                    indexDocuments(inputInfo, reindex, pkValuesForAdd, pkValuesForUpdate, pkValuesForDelete);
                }
            } catch (Exception e) {
                // An exception in one helpdesk's pass ends the loop, so later helpdesks wait for
                // the next run.
                logger.log(Level.INFO, "Exception while getting helpdesk specific data to index {0}", e);
            }

        } else {
            
            // Without sub-module tables, the three lists hold every pending key of the module, in
            // reverse string order.
            ArrayList<String> pkValuesForAdd = getAllPKColumnValues(moduleId, OPERATION_ADD);
            ArrayList<String> pkValuesForUpdate = getAllPKColumnValues(moduleId, OPERATION_UPDATE);
            ArrayList<String> pkValuesForDelete = getAllPKColumnValues(moduleId, OPERATION_DELETE);
            indexDocuments(inputInfo, reindex, pkValuesForAdd, pkValuesForUpdate, pkValuesForDelete);
        }

    }

    /**
     * Applies one batch of pending changes to the module's index. Each update id is moved into
     * both the delete and the add list. Deletes run first, in chunks, across every subdirectory,
     * followed by removal of the matching pending delete rows. Adds then go either to the asset
     * indexer or to addDocumentsToIndex. The caller's delete and add lists are extended in place.
     */
    public void indexDocuments(JSONObject inputInfo, boolean reIndex, ArrayList<String> pkValuesForAdd, ArrayList<String> pkValuesForUpdate, ArrayList<String> pkValuesForDelete) throws Exception {
        String baseTable = inputInfo.getString("base_table");
        Long moduleId = inputInfo.getLong("module_id");
        boolean isRequestModule = "WorkOrder".equals(baseTable);
        Date date = new Date();
        logger.log(Level.INFO, "START time is :::::::::{0}", date.toString());
        ArrayList<String> pkValues4Unchange = new ArrayList();
        int addKeyLen = pkValuesForAdd.size(), updateKeyLen = pkValuesForUpdate.size(), delKeyLen = pkValuesForDelete.size();
        logger.log(Level.FINE, "pkValuesForAdd is calling ::::::::::  {0}", addKeyLen);
        logger.log(Level.FINE, "pkValuesForUpdate is calling ::::::::::  {0}", updateKeyLen);
        logger.log(Level.FINE, "pkValuesForDelete is calling ::::::::::  {0}", delKeyLen);
        // With no adds, search disabled and no reindex, an Ismigrationcompleted setting of "false"
        // is switched to "true". The setting must exist, since a null value would fail the
        // comparison call.
        if (addKeyLen == 0 && !isLuceneSearchEnabled() && !reIndex) {
            logger.log(Level.INFO, "updateMigrationCompletedInfo is calling ::::::::::");
            if (getLuceneSettingValue("Ismigrationcompleted").equalsIgnoreCase("false")) {
                updateLuceneSettings("Ismigrationcompleted", "true");
            }
        }
        // The checks above run first, so the migration flag can be set even when there is nothing
        // to index.
        if (addKeyLen == 0 && updateKeyLen == 0 && delKeyLen == 0) {
            logger.log(Level.INFO, "No Data Available");
            return;
        }
        // An update is handled as a delete followed by an add
        for (String id : pkValuesForUpdate) {
            if (isRequestModule) {
                pkValues4Unchange.add(id);
            }
            // For example, adds [5], updates [7] and deletes [9] become deletes [9, 7] and adds
            // [5, 7]. Document 7 is removed from every subdirectory and then written again into
            // the current one.
            pkValuesForDelete.add(id);
            pkValuesForAdd.add(id);
        }        
        Criteria searchModuleIdCrit = new Criteria(Column.getColumn("SearchModule", "MODULEID"), moduleId, QueryConstants.EQUAL);
        Row searchModuleObj = getSearchModules().getRow("SearchModule", searchModuleIdCrit);
        // The lengths are read again because the update ids were just appended.
        addKeyLen = pkValuesForAdd.size();
        delKeyLen = pkValuesForDelete.size();
        String moduleName = (String) searchModuleObj.get("NAME");
        moduleName = SecurityUtil.getInstance().removeDirectoryTraversalChars(moduleName);
        basePath = SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator;
        String indexPath = basePath + moduleName + "_index";
        inputInfo.put("lastValue", moduleName);
        // Deletes go out in chunks of DeleteQuerySize, flushed when a chunk is full or at the last
        // id. For example, a size of 2 and ids [a, b, c] give [a, b] and [c]. The setting is read
        // on every iteration and must be numeric.
        if (delKeyLen > 0) {
            ArrayList<String> pkValuesDeleteSubList = new ArrayList();
            for (int i = 0; i < delKeyLen; ++i) {
                pkValuesDeleteSubList.add(pkValuesForDelete.get(i));
                int deleteQuerySize = Integer.parseInt(getLuceneSettingValue("DeleteQuerySize"));
                if (pkValuesDeleteSubList.size() == deleteQuerySize || i == pkValuesForDelete.size() - 1) {
                    File file = new File(indexPath);
                    File[] years = file.listFiles();
                    // listFiles returns null when the module folder is missing, which is treated
                    // as having no subdirectories.
                    int count = years == null ? 0 : years.length;
                    for (int j = 0; j < count; ++j) {
                        File childDirName = years[j];
                        if (!childDirName.isDirectory()) {
                            continue;
                        }
                        String yearIndexPath = indexPath + File.separator + childDirName.getName();
                        // deleteDocumentsFromIndex also removes the ids' map entries, including
                        // those of updated ids, which are re-added from the add list rather than
                        // from the map.
                        deleteDocumentsFromIndex(baseTable, moduleId, yearIndexPath, pkValuesDeleteSubList);
                    }
                    // Only pending rows with the delete operation are removed here. Pending update
                    // and add rows for these ids are deleted later by pk in addDocumentsToIndex.
                    Criteria cri = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL);
                    cri = cri.and(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"), pkValuesDeleteSubList.toArray(), QueryConstants.IN);
                    cri = cri.and(Column.getColumn("PendingIndexRecords", "OPERATIONID"), OPERATION_DELETE, QueryConstants.EQUAL);
                    SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.delete(cri);
                    pkValuesDeleteSubList.clear();
                }
            }
        }
        if (addKeyLen > 0) {
            // The asset and CMDB modules are indexed by AssetDataIndexUtil from the module name
            // alone; the add list is not passed to it.
            if ("asset_asset".equals(moduleName) || "cmdb".equals(moduleName)) {
                AssetDataIndexUtil.getInstance().indexData(moduleName);
            } else {
                addDocumentsToIndex(inputInfo, moduleName, pkValuesForAdd);
            }
        }        
        logger.log(Level.INFO, "END time is :::::::::{0}", new Date().toString());
    }

    /**
     * Opens a writer on the directory, creating the index if none exists. Every caller must close
     * the writer, because Lucene's write lock allows only one open writer per directory.
     */
    private IndexWriter getIndexWriter(FSDirectory fsd) throws Exception {
        // WhitespaceAnalyzer splits only on whitespace and does not lowercase, so the callers
        // lowercase field values before adding them and search lowercases the query text.
        IndexWriterConfig iwc = new IndexWriterConfig(new WhitespaceAnalyzer());
        LogDocMergePolicy policy = new LogDocMergePolicy();
        // The log merge policy merges by document count, and segments below 100 documents are
        // treated as one level.
        policy.setMinMergeDocs(100);
        iwc.setMergePolicy(policy);
        iwc.setRAMBufferSizeMB(32.0);
        // CREATE_OR_APPEND keeps existing documents and creates a fresh index only in an empty
        // directory.
        iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        return new IndexWriter(fsd, iwc);
    }

    /**
     * Adds the id as a stored text field and each column of the current data-set row as a stored
     * text field named after the lowercased column. Columns whose names contain "udf" are instead
     * gathered, space-separated, into udf_fields. The id must be numeric, because it is parsed to
     * a Long first. Errors are logged at SEVERE and rethrown.
     */
    private void indexDocumentsForSolutions(String idValue, DataSet ds, Document document) throws Exception {
        logger.log(Level.FINE, "Indexing solutions...");
        try {
            int colCnt = ds.getColumnCount();
            int j = 1;
            Long id = new Long(idValue);
            document.add(new Field("id", idValue, TextField.TYPE_STORED));
            String additionalFieldData = "";
            while (j <= colCnt) {
                String colName = ds.getColumnName(j);
                String colVal = ds.getString(j++);                
                // The name check is case sensitive here, unlike getJSONDataToIndex, which
                // lowercases the name first.
                if (colName.contains("udf")) {
                    additionalFieldData += (" " + colVal.toLowerCase());
                } else {
                    document.add(new Field(colName.toLowerCase(), colVal.toLowerCase(), TextField.TYPE_STORED));
                }
                // This check sits inside the column loop, so it runs after each column once any
                // UDF text has been gathered.
                if (!"".equals(additionalFieldData)) {
                    document.add(new Field("udf_fields", additionalFieldData, TextField.TYPE_STORED));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error occured while indexing Solutions..{0}", e);
            throw e;
        }

    }

    /**
     * Builds the base-table query for indexing. It selects the pk under its own name and each
     * configured base-table column under its display name, skipping null, "*" and the pk itself.
     * Joined child columns come from addJoins, and the query is ordered by pk and limited to the
     * given pk values. The display-name aliases become JSON keys and then Lucene field names,
     * which is why they match ALL_SEARCH_FIELDS.
     */
    public SelectQuery getSelectQuery(Long moduleId, String baseTable, ArrayList pkColumnValues) throws Exception {
        SelectQuery sql = new SelectQueryImpl(Table.getTable(baseTable));
        TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
        String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
        Column col = Column.getColumn(baseTable, pkColumnName);
        SortColumn sc = new SortColumn(col, true);
        // The ascending order on the pk makes the indexed batch come out in key order.
        sql.addSortColumn(sc);
        DataObject dObj = getAllTables(moduleId);
        sql.addSelectColumn(Column.getColumn(baseTable, pkColumnName, pkColumnName));
        // The base table must have its own IndexTable row in the module, otherwise the lookup
        // finds no row and fails.
        HashMap selectColumnMap = getIndexColumnName(getIndexTableID(dObj, baseTable));
        String selectColumn = null;
        Iterator<String> keyIterator = selectColumnMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            selectColumn = keyIterator.next();
            // The pk is already selected under its own name, so a configured pk column would
            // otherwise appear twice.
            if (selectColumn == null || selectColumn.equalsIgnoreCase("*") || selectColumn.equalsIgnoreCase(pkColumnName)) {
                continue;
            }
            sql.addSelectColumn(Column.getColumn(baseTable, selectColumn, (String) selectColumnMap.get(selectColumn)));
        }
        // Joins are added after the base columns; the child columns follow in the select list.
        this.addJoins(sql, baseTable, moduleId);
        if (pkColumnValues != null) {
            Criteria cri = new Criteria(Column.getColumn(baseTable, pkColumnName), pkColumnValues.toArray(), QueryConstants.IN);
            sql.setCriteria(cri);
        }
        logger.log(Level.FINE, "Select Query is calling {0}", RelationalAPI.getInstance().getSelectSQL(sql));
        return sql;
    }

    /**
     * Builds the UDF query for a group of sub-module tables. It selects the base table's pk and
     * HELPDESKID plus every column of each sub-table, left-joined through each foreign key from
     * the base table to that sub-table. The query is limited to the given pk values. The base
     * table must have a HELPDESKID column, and pkColumnValues must not be null.
     */
    private SelectQuery getSubSelectQuery(Long moduleID, ArrayList subTables, ArrayList pkColumnValues) throws Exception {
        String baseTableName = "";
        Criteria criteria = new Criteria(Column.getColumn("SearchModule", "MODULEID"), moduleID, QueryConstants.EQUAL);
        Row row = getSearchModules().getRow("SearchModule", criteria);
        if (row != null) {
            baseTableName = (String) row.get("BASETABLE");
        }
        SelectQuery sql = new SelectQueryImpl(Table.getTable(baseTableName));
        TableDefinition baseTableObj = MetaDataUtil.getTableDefinitionByName(baseTableName);
        List<ColumnDefinition> columnList = baseTableObj.getColumnList();
        String pkColumnName = (String) baseTableObj.getPrimaryKey().getColumnList().get(0);
        sql.addSelectColumn(Column.getColumn(baseTableName, pkColumnName));
        // HELPDESKID is selected alongside the sub-table columns.
        sql.addSelectColumn(Column.getColumn(baseTableName, "HELPDESKID"));
        for (int k = 0; k < subTables.size(); ++k) {
            String subTable = (String) subTables.get(k);
            sql.addSelectColumn(Column.getColumn(subTable, "*"));
            // A sub-table without a foreign key from the base table is still selected but gets no
            // join condition.
            List<ForeignKeyDefinition> fkdList = MetaDataUtil.getForeignKeys(baseTableName, subTable);
            String[] parentColumnId = null;
            String[] childColumnId = null;
            if (fkdList != null) {
                for (ForeignKeyDefinition fkd : fkdList) {
                    parentColumnId = getStringArray(fkd.getFkColumns().toArray());
                    childColumnId = getStringArray(fkd.getFkRefColumns().toArray());
                    // The base table's FK columns are paired with the referenced sub-table columns
                    // by position.
                    Join join = new Join(baseTableName, subTable, parentColumnId, childColumnId, Join.LEFT_JOIN);
                    sql.addJoin(join);
                }
            }
        }
        Criteria cri = new Criteria(Column.getColumn(baseTableName, pkColumnName), pkColumnValues.toArray(), QueryConstants.IN);
        sql.setCriteria(cri);
        logger.log(Level.FINE, "sub module query is calling {0}", RelationalAPI.getInstance().getSelectSQL(sql));
        return sql;
    }

    /**
     * Adds a left join for each IndexTable row that has a parent. Each foreign key between parent
     * and child gives its own join, and the child's configured columns are selected under their
     * display names. Without JOINWITH the join uses plain table names, and "*" selects every CHAR
     * column of the child. With JOINWITH, only foreign keys containing that column are used, the
     * join uses the aliases, and a child alias is required.
     */
    private void addJoins(SelectQuery sql, String baseTable, Long moduleId) throws Exception {
        DataObject dObj = null;
        dObj = getAllTables(moduleId);
        Row row = null;
        Join join = null;
        String childTable = null;
        String parentTable = null;
        String[] parentColumnId = null;
        String[] childColumnId = null;
        Long parentTableId = null;
        // Rows are taken in the order the cached IndexTable data object returns them.
        Iterator it = dObj.getRows("IndexTable");
        while (it.hasNext()) {
            row = (Row) it.next();
            parentTableId = (Long) row.get("PARENTTABLEID");
            // A row without a parent is the base table, which getSelectQuery already handles.
            if (parentTableId == null) {
                continue;
            }
            childTable = (String) row.get("NAME");
            parentTable = getParentTable(dObj, parentTableId);
            String joinWith = (String) row.get("JOINWITH");
            String childTableAlias = (String) row.get("ALIAS");
            Long indexTableID = (Long) row.get("INDEXTABLEID");
            String parentTableAlias = getParentTableAlias(dObj, (Long) row.get("PARENTTABLEID"));
            // Returns the foreign keys defined between the pair; null or empty means no join is
            // added for this child.
            List<ForeignKeyDefinition> fkdList = MetaDataUtil.getForeignKeys(parentTable, childTable);
            List<ColumnDefinition> columnList = null;
            if (fkdList != null) {
                for (ForeignKeyDefinition fkd : fkdList) {
                    String definedColumn = null;                    
                    try {
                        // A non-null defined column means the FK's first column belongs to the
                        // parent table, so FK columns sit on the parent side. Otherwise the sides
                        // are swapped; a lookup error counts as not defined.
                        definedColumn = MetaDataUtil.getDefinedColumnName(parentTable, (String) fkd.getFkColumns().get(0));
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Exception while getting metadata", e);
                    }
                    // This decides which side of the join receives the FK columns and which the
                    // referenced columns.
                    if (definedColumn != null) {
                        parentColumnId = getStringArray(fkd.getFkColumns().toArray());
                        childColumnId = getStringArray(fkd.getFkRefColumns().toArray());
                    } else {
                        childColumnId = getStringArray(fkd.getFkColumns().toArray());
                        parentColumnId = getStringArray(fkd.getFkRefColumns().toArray());
                    }
                    try {
                        HashMap selectColumn = getIndexColumnName(indexTableID);
                        Iterator<String> selectColumnIter = selectColumn.keySet().iterator();
                        // Without JOINWITH, the join and column selection happen for this FK and
                        // the loop moves on to the next FK.
                        if (joinWith == null) {
                            join = new Join(parentTable, childTable, parentColumnId, childColumnId, Join.LEFT_JOIN);
                            sql.addJoin(join);
                            String column = null;
                            while (selectColumnIter.hasNext()) {
                                column = selectColumnIter.next();
                                String columnAlias = (String) selectColumn.get(column);
                                // A "*" column expands to the child's CHAR columns, selected
                                // without display-name aliases; a column named "null" adds
                                // nothing.
                                if (column.equalsIgnoreCase("*") || column.equalsIgnoreCase("null")) {
                                    if (column.equalsIgnoreCase("*")) {
                                        columnList = MetaDataUtil.getTableDefinitionByName(childTable).getColumnList();
                                        if (columnList != null) {
                                            for (ColumnDefinition cd : columnList) {
                                                if (cd.getDataType().equals(textDataType)) {
                                                    sql.addSelectColumn(Column.getColumn(childTable, cd.getColumnName()));
                                                }
                                            }
                                        }
                                    }
                                    continue;
                                }
                                sql.addSelectColumn(Column.getColumn(childTable, column,columnAlias));
                            }
                            continue;
                        }
                        // With JOINWITH, only a foreign key that contains the named column is
                        // joined, which picks one relation when a parent references the child more
                        // than once.
                        if (joinWith != null && fkd.getFkColumns().contains(joinWith)) {
                            if (parentTableAlias == null) {
                                parentTableAlias = parentTable;
                            }
                            // Without a child alias, no aliased join or column selection is made
                            // for this FK.
                            if (childTableAlias != null) {
                                String column = null;
                                join = new Join(parentTable, childTable, parentColumnId, childColumnId, parentTableAlias, childTableAlias, Join.LEFT_JOIN);
                                sql.addJoin(join);
                                while (selectColumnIter.hasNext()) {
                                    column = selectColumnIter.next();
                                    String columnAlias = (String) selectColumn.get(column);
                                    if (column.equalsIgnoreCase("*") || column.equalsIgnoreCase("null")) {
                                        continue;
                                    }
                                    sql.addSelectColumn(Column.getColumn(childTableAlias, column,columnAlias));
                                }                                
                            }
                        }
                    } catch (Exception ex) {
                        // A failing join is logged at FINE and skipped, so the remaining foreign
                        // keys and tables still get joined.
                        logger.log(Level.FINE, "Exception is getting while trying to join ", ex);
                    }
                }
            }
        }
    }

    /**
     * Looks up the parent's NAME by INDEXTABLEID among the module's cached IndexTable rows. An id
     * with no row makes getRow return null and the get call fail; getParentTableAlias below does
     * the same for ALIAS.
     */
    private String getParentTable(DataObject dObj, Long parentTableId) throws Exception {
        return (String) dObj.getRow("IndexTable", new Criteria(Column.getColumn("IndexTable", "INDEXTABLEID"), parentTableId, QueryConstants.EQUAL)).get("NAME");
    }

    private String getParentTableAlias(DataObject dObj, Long parentTableId) throws Exception {
        return (String) dObj.getRow("IndexTable", new Criteria(Column.getColumn("IndexTable", "INDEXTABLEID"), parentTableId, QueryConstants.EQUAL)).get("ALIAS");
    }

    /**
     * Returns the INDEXTABLEID of the first IndexTable row with this NAME; a name without a row
     * fails on the null row.
     */
    private Long getIndexTableID(DataObject dObj, String tableName) throws Exception {
        return (Long) dObj.getRow("IndexTable", new Criteria(Column.getColumn("IndexTable", "NAME"), tableName, QueryConstants.EQUAL)).get("INDEXTABLEID");
    }

    /**
     * Returns the module's IndexTable rows from the cache entry "SEARCH_INDEX<moduleId>", for
     * example "SEARCH_INDEX4". A miss loads and caches them, and a cache error reads them directly
     * without caching.
     */
    private DataObject getAllTables(Long moduleId) throws Exception {
        List tableName = new ArrayList(1);
        tableName.add("IndexTable");
        DataObject searchIndexTables = null;
        try {
            searchIndexTables = (DataObject) CacheUtil.getFromCache("SEARCH_INDEX" + moduleId);
            if (searchIndexTables == null) {
                searchIndexTables = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexTable", new Criteria(Column.getColumn("IndexTable", "MODULEID"), moduleId, QueryConstants.EQUAL));
                CacheUtil.addToCache("SEARCH_INDEX" + moduleId, searchIndexTables, tableName);
            }
        } catch (Exception ex) {
            searchIndexTables = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexTable", new Criteria(Column.getColumn("IndexTable", "MODULEID"), moduleId, QueryConstants.EQUAL));
        }
        return searchIndexTables;
    }

    /**
     * Converts each element with toString, so a null element throws.
     */
    private String[] getStringArray(Object[] values) {
        String[] stringArray = new String[values.length];
        int i = 0;
        for (Object value : values) {
            stringArray[i++] = value.toString();
        }
        return stringArray;
    }

    /**
     * Parses each element's text as a Long, for example the Long 7 through "7"; non-numeric text
     * throws.
     */
    private Long[] getLongArray(Object[] values) {
        Long[] longArray = new Long[values.length];
        int i = 0;
        for (Object value : values) {
            longArray[i++] = new Long(value.toString());
        }
        return longArray;
    }

    /**
     * Returns the pk parts of every map key with this module prefix and this operation, sorted in
     * reverse string order. For example, keys "4_9", "4_10" and "14_3" for module 4 give ["9",
     * "10"]: "14_3" lacks the "4_" prefix, and "9" sorts after "10" as text.
     */
    private ArrayList getAllPKColumnValues(Long moduleId, Long operation) throws Exception {
        ArrayList list = new ArrayList();
        Iterator it = indexRecordDetails.keySet().iterator();
        while (it.hasNext()) {
            String keyValue = (String) it.next();
            Long pendingOperation = (Long) indexRecordDetails.get(keyValue);
            // The trailing separator in the prefix keeps module 4 from matching keys of module 14
            // or 41.
            if (pendingOperation.longValue() != operation.longValue() || !keyValue.startsWith(moduleId + KEYSEPARATOR)) {
                continue;
            }
            list.add(keyValue.split(KEYSEPARATOR)[1]);
        }
        // The sort compares text, not numbers.
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    /**
     * Like getAllPKColumnValues, but also keeps only pks whose helpdesk, looked up through
     * MDHSettings by pk value, equals the given helpdesk. The result is left unsorted.
     */
    private ArrayList getAllPortalSpecificPKColumnValues(Long moduleId, Long operation, Long helpdeskId) throws Exception {
        ArrayList list = new ArrayList();
        Iterator it = indexRecordDetails.keySet().iterator();
        while (it.hasNext()) {
            String keyValue = (String) it.next();
            String pkColumnValue = keyValue.split(KEYSEPARATOR)[1];
            Long pendingOperation = (Long) indexRecordDetails.get(keyValue);
            // Because && short-circuits, the pk is parsed and its helpdesk looked up only for keys
            // whose operation and module already match; such a pk must be numeric.
            boolean isMatchingRecord = pendingOperation.longValue() == operation.longValue() && keyValue.startsWith(moduleId + KEYSEPARATOR) && helpdeskId.longValue() == (MDHSettings.getInstance().getHelpdeskId(Long.valueOf(Long.parseLong(pkColumnValue)))).longValue();
            if (isMatchingRecord) {
                list.add(pkColumnValue);
            }
        }
        return list;
    }

    /**
     * Rebuilds a module's index from scratch. It clears the module's pending rows, queues every
     * base-table row as an add, deletes the index folder, recreates it while reloading pending
     * rows into the map, and then indexes with the reindex flag. It returns "success",
     * "show_warning_message" when the name does not resolve to both a base table and a module id,
     * or the message of any exception.
     */
    public String reIndexData(String moduleName) throws Exception {
        String successMsg = "";
        try {
            String baseTable = getBaseTableName(moduleName);
            Long moduleID = getSearchModuleID(moduleName);
            // getBaseTableName matches NAME only, while getSearchModuleID matches NAME or
            // BASETABLE, so only a true module name passes both.
            if (baseTable != null && moduleID != null) {
                // Reindexing uses the same "<root>/LuceneIndex" folder as indexDocuments.
                String filePath = SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator;
                File indexDirectory = new File(filePath + moduleName + "_index");
                TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
                String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
                Criteria cri = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleID, QueryConstants.EQUAL);
                // Removing the module's pending rows first keeps the insert below from duplicating
                // records for the same pk.
                SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.delete(cri);
                // For example, base table WorkOrder with pk WORKORDERID and module 4 gives "insert
                // into PendingIndexRecords(...) SELECT WORKORDERID,4,WORKORDERID,1 , HELPDESKID
                // FROM WorkOrder". The pk also serves as RECORDID, and 1 is the add code.
                String query = "insert into PendingIndexRecords(RECORDID,MODULEID,PKCOLUMNVALUE,OPERATIONID, HELPDESKID) SELECT " + pkColumnName + "," + moduleID + "," + pkColumnName + ",1 , HELPDESKID FROM " + baseTable;
                logger.log(Level.INFO, "insert query =  {0}", query);
                try {
                    SDQueryExecutor.execQuery(query, new SDQueryExecutor.SDDataSetTransformer<Long>() {
                        @Override
                        public Long transform(DataSet ds) {
                            return null;
                        }
                    });
                } catch (Exception e) {
                    logger.log(Level.SEVERE,"Exception while inserting rows to PendingIndexRecords for "+moduleName + " module {0}",e);
                }
                // deleteThisFolder removes the contents and the folder itself once empty; the
                // delete call afterwards covers a folder left behind.
                if (indexDirectory.exists()) {
                    deleteThisFolder(indexDirectory);
                    indexDirectory.delete();
                }
                // Besides recreating the folder, this reloads PendingIndexRecords into the map,
                // which is how the rows inserted above reach the indexing call.
                createLuceneFile();
                // The reindex flag stops indexDocuments from marking migration as completed.
                indexDocuments(moduleID, baseTable, true);
                successMsg = "success";
            } else {
                successMsg = "show_warning_message";
                logger.log(Level.INFO, "*  For PurchaseOrder Module, use this => Purchase_Order *");
            }
        } catch (Exception ex) {
            successMsg = ex.getMessage();
            logger.log(Level.SEVERE, "Exception while reindexing the data {0}", ex);
        }
        return successMsg;
    }

    /**
     * Queues delete operations for the given pks. tableName is resolved as either a module name or
     * a base table, and unknown names queue nothing. Pending rows and map entries are written
     * without checking for existing entries. Errors are logged and not rethrown.
     */
    public void deleteIndexRow(Long[] pkColumnValue, String tableName, String columnName) throws Exception {
        try {
            Long moduleID = getSearchModuleID(tableName);
            DataObject deleteIndexDO = DataAccessUtil.getInstance().constructDataObject();
            if (moduleID != null) {
                for (Long woID : pkColumnValue) {
                    Row indexRow = new Row("PendingIndexRecords");
                    indexRow.set("MODULEID", moduleID);
                    indexRow.set("PKCOLUMNVALUE", woID);
                    indexRow.set("OPERATIONID", OPERATION_DELETE);
                    deleteIndexDO.addRow(indexRow);
                    // The map entry becomes delete even when another operation was pending for the
                    // key.
                    indexRecordDetails.put(moduleID + KEYSEPARATOR + woID, OPERATION_DELETE);

                }
                DataAccessUtil.getInstance().add(deleteIndexDO);
            }
        } catch (Exception ex) {

            logger.log(Level.SEVERE, "Unable to add delete operation id {0}", ex);
        }
    }

    /**
     * Deletes each direct child with File.delete, which leaves non-empty subdirectories in place;
     * the folder must exist, since listFiles would otherwise return null.
     */
    private void deleteDir(File file) throws Exception {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; ++i) {
            String childDirName = files[i].getName();
            files[i].delete();
        }
    }

    /**
     * Recursively deletes files and subfolders depth first, then removes the folder once it is
     * empty.
     */
    private void deleteThisFolder(File delFolder) {
        logger.log(Level.INFO, "{0} exists(): {1}", new Object[]{delFolder.toString(), delFolder.exists()});
        if (delFolder != null && delFolder.exists()) {
            String[] list = delFolder.list();
            for (String temp : list) {
                File delFile = new File(delFolder, temp);
                if (delFile.isDirectory()) {
                    deleteThisFolder(delFile);
                    continue;
                }
                delFile.delete();
            }

            if (delFolder.list().length == 0) {
                delFolder.delete();
            }
        }
    }

    /**
     * The interactive check, which also requires migration to be completed.
     */
    public boolean isLuceneSearchEnabled() throws Exception {
        return isLuceneSearchEnabled(false);
    }

    /**
     * Returns false when there are no LuceneSettings rows. For scheduled runs, EnableSearch "true"
     * is enough; otherwise IsmigrationCompleted must also be "true". For example, EnableSearch
     * true with migration false gives true for scheduled runs and false for searches.
     */
    public boolean isLuceneSearchEnabled(boolean isSchedule) throws Exception {
        boolean isEnabled = false;
        DataObject dObj = getLuceneSettings();
        if (!dObj.isEmpty() && dObj.containsTable("LuceneSettings")) {
            String enableSearch = getLuceneSettingValue("EnableSearch");
            String isMigrationCompleted = getLuceneSettingValue("IsmigrationCompleted");
            // Both settings must exist when the table has rows, since equalsIgnoreCase is called
            // on their values.
            if (isSchedule) {
                isEnabled = enableSearch.equalsIgnoreCase("true");
            } else {
                isEnabled = (enableSearch.equalsIgnoreCase("true") && isMigrationCompleted.equalsIgnoreCase("true"));
            }
        }
        return isEnabled;
    }

    /**
     * Updates VALUE of the matching category rows; a category without a row is not created.
     */
    public void updateLuceneSettings(String category, String paramValue) throws Exception {
        UpdateQueryImpl updateLuceneSetting = new UpdateQueryImpl("LuceneSettings");
        Criteria criteria = new Criteria(Column.getColumn("LuceneSettings", "CATEGORY"), category, QueryConstants.EQUAL, false);
        updateLuceneSetting.setCriteria(criteria);
        updateLuceneSetting.setUpdateColumn("VALUE", paramValue);
        ResourcesUtil.getInstance().update(updateLuceneSetting);
    }

    /**
     * Returns the PARENTTABLEID of every IndexTable row in the module with this NAME, so a table
     * configured under several parents yields several ids; a row without a parent adds null.
     */
    private Set<Long> getParentTableIdList(String tableName, Long moduleId) throws Exception {
        Set<Long> parentTableSet = new HashSet();
        DataObject baseTableDO = getAllTables(moduleId);
        Criteria criteria = new Criteria(Column.getColumn("IndexTable", "NAME"), tableName, QueryConstants.EQUAL, false);
        Iterator it = baseTableDO.getRows("IndexTable", criteria);
        while (it.hasNext()) {
            Row row = (Row) it.next();
            parentTableSet.add(row.getLong("PARENTTABLEID"));
        }
        logger.log(Level.INFO, "parentTableID is calling {0}", parentTableSet);
        return parentTableSet;
    }

    /**
     * Replaces ^ ( ) { } [ ] " ; and : each with "-", for example "a(b):c" becomes "a-b--c".
     */
    private String getSpcialCharactersValue(String content) throws Exception {
        content = content.replaceAll("\\^", "-");
        content = content.replaceAll("\\(", "-");
        content = content.replaceAll("\\)", "-");
        content = content.replaceAll("\\}", "-");
        content = content.replaceAll("\\{", "-");
        content = content.replaceAll("\\[", "-");
        content = content.replaceAll("\\]", "-");
        content = content.replaceAll("\"", "-");
        content = content.replaceAll(";", "-");
        content = content.replaceAll(":", "-");
        return content;
    }

    /**
     * Maps each IndexColumn NAME of the index table to its DISPLAYNAME, in the cached row order; a
     * repeated NAME keeps the last display name. Errors are printed and the map built so far is
     * returned.
     */
    private HashMap getIndexColumnName(Long indexTableID) {
        HashMap selectColumnMap = new LinkedHashMap();
        try {
            Criteria criteria = new Criteria(new Column("IndexColumn", "INDEXTABLEID"), indexTableID, QueryConstants.EQUAL);
            DataObject indexColumnDO = getIndexColumn();
            Iterator it = indexColumnDO.getRows("IndexColumn", criteria);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                String columnName = (String) row.get("NAME");
                String displayName = row.getString("DISPLAYNAME");
                selectColumnMap.put(columnName, displayName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return selectColumnMap;
    }

    /**
     * Returns all IndexColumn rows from the cache entry "INDEX_COLUMN", loading and caching them
     * on a miss and reading directly if the cache throws.
     */
    private DataObject getIndexColumn() throws Exception {
        List tableNames = new ArrayList(1);
        tableNames.add("IndexColumn");
        DataObject indexColumn = null;
        try {
            indexColumn = (DataObject) CacheUtil.getFromCache("INDEX_COLUMN");
            if (indexColumn == null) {
                indexColumn = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexColumn", (Criteria) null);
                CacheUtil.addToCache("INDEX_COLUMN", indexColumn, tableNames);
            }
        } catch (Exception ex) {
            indexColumn = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexColumn", (Criteria) null);
        }
        return indexColumn;
    }

    /**
     * Builds a query that starts at the changed table and joins upward through its index-table
     * parents until the module's base table is reached, selecting each level's pk. The result then
     * contains base-table rows for updatePendingIndexReocrd. For example, with a changed table C
     * under B under base A, it joins C to B, selects B's pk, then joins B to A, selects A's pk and
     * stops.
     */
    private SelectQuery getUpdateQuery(Long moduleId, String baseTable, String refrenceTable, Long indexTableID) throws Exception {
        SelectQuery sql = new SelectQueryImpl(Table.getTable(refrenceTable));
        DataObject dObj = getAllTables(moduleId);
        String parentTable = getParentTable(dObj, indexTableID);
        TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(refrenceTable);
        String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
        Criteria criteria;
        sql.addSelectColumn(Column.getColumn(refrenceTable, pkColumnName));
        // Walk up the index table hierarchy, joining each level, until the base table is reached
        while (true) {
            // The walk stops early when a level has no foreign key towards its parent, and the
            // query then returns only the levels reached so far.
            List<ForeignKeyDefinition> fkdList = MetaDataUtil.getForeignKeys(refrenceTable, parentTable);
            if (fkdList == null || fkdList.isEmpty()) {
                break;
            }
            ArrayList<String> parentColumnId = new ArrayList();
            ArrayList<String> childColumnId = new ArrayList();
            for (ForeignKeyDefinition fkd : fkdList) {
                parentColumnId.addAll(fkd.getFkRefColumns());
                childColumnId.addAll(fkd.getFkColumns());
            }
            String childColumn = childColumnId.get(0);
            List referTableList = MetaDataUtil.getTableDefinitionByName(refrenceTable).getColumnNames();
            List parentTableList = MetaDataUtil.getTableDefinitionByName(parentTable).getColumnNames();
            // If the first FK column exists in the current table, the child columns are on that
            // side; otherwise the column lists are swapped.
            if (referTableList.contains(childColumn)) {
                criteria = getCriteriaForJoin(refrenceTable, parentTable, childColumnId, parentColumnId);
            } else {
                criteria = getCriteriaForJoin(refrenceTable, parentTable, parentColumnId, childColumnId);
            }
            Join join = new Join(refrenceTable, parentTable, criteria, Join.LEFT_JOIN);
            sql.addJoin(join);

            TableDefinition parentTableObj = MetaDataUtil.getTableDefinitionByName(parentTable);
            String pkName = (String) parentTableObj.getPrimaryKey().getColumnList().get(0);
            sql.addSelectColumn(Column.getColumn(parentTable, pkName));

            // The loop ends right after the base table has been joined and its pk selected.
            if (parentTable.equalsIgnoreCase(baseTable)) {
                break;
            }
            refrenceTable = parentTable;
            // Moves one level up; a level without a parent makes the next step target the base
            // table directly.
            indexTableID = getParentTableID(moduleId, indexTableID);
            if (indexTableID == null) {
                parentTable = baseTable;
                continue;
            }
            parentTable = getParentTable(dObj, indexTableID);
        }
        return sql;
    }

    /**
     * Pairs child and parent columns by position into a single join criterion, so childColumnId
     * must hold at least as many entries as parentColumnId.
     */
    private Criteria getCriteriaForJoin(String referenceTable, String parentTable, ArrayList<String> childColumnId, ArrayList<String> parentColumnId) {
        Criteria criteria = new Criteria(Column.getColumn(referenceTable, childColumnId.get(0)), Column.getColumn(parentTable, parentColumnId.get(0)), QueryConstants.EQUAL);
        for (int i = 1; i < parentColumnId.size(); ++i) {
            criteria = criteria.or(new Criteria(Column.getColumn(referenceTable, childColumnId.get(i)), Column.getColumn(parentTable, parentColumnId.get(i)), QueryConstants.EQUAL));
        }
        return criteria;
    }

    /**
     * Returns the PARENTTABLEID of the given IndexTable row, or null when that row is the top
     * level.
     */
    private Long getParentTableID(Long moduleId, Long indexTableId) throws Exception {
        DataObject dObj = getAllTables(moduleId);
        return (Long) dObj.getRow("IndexTable", new Criteria(Column.getColumn("IndexTable", "INDEXTABLEID"), indexTableId, QueryConstants.EQUAL)).get("PARENTTABLEID");
    }

    /**
     * Returns true when any row of the table in the batch has a configured valid column whose
     * current value differs from its original value. For example, with the set {SUBJECT}, a change
     * from "a" to "b" gives true. Tables without a configured set give false.
     */
    private boolean isValidColumn(String tableName, DataObject addedObj) throws Exception {
        boolean isValidColumn = false;
        HashSet<String> validcolumnSet = (HashSet) validColumnMap.get(tableName);
        if (validcolumnSet != null) {
            for (String columnName : validcolumnSet) {
                Iterator rowItr = addedObj.getRows(tableName);
                while (rowItr.hasNext()) {
                    Row addedRow = (Row) rowItr.next();
                    List<ColumnDefinition> columnList;
                    // A "*" entry checks every CHAR column of the table for a changed value.
                    if (columnName.equalsIgnoreCase("*")) {
                        columnList = MetaDataUtil.getTableDefinitionByName(tableName).getColumnList();
                        if (columnList != null) {
                            for (ColumnDefinition cd : columnList) {
                                if (cd.getDataType().equals(textDataType) && !Objects.equals(addedRow.getOriginalValue(cd.getColumnName()), addedRow.get(cd.getColumnName()))) {
                                    isValidColumn = true;
                                    break;
                                }
                            }
                        }
                        continue;
                    }
                    if (!Objects.equals(addedRow.getOriginalValue(columnName), addedRow.get(columnName))) {
                        isValidColumn = true;
                        break;
                    }
                }
            }
        }
        return isValidColumn;
    }

    /**
     * Adds the names on each call; getInstance calls it once, when it creates the instance.
     */
    private void loadInvalidTables() {
        inValidTables.add("Task_Input");
        inValidTables.add("PendingIndexRecords");
        inValidTables.add("ACTableColumns");
        inValidTables.add("DynamicTables");
    }

    /**
     * Picks the fields to search. It starts with "helpdeskid"; Request also gets "udf_fields" and
     * the Conversation fields, and ArcRequest gets the ArcConversation fields. When every "name:"
     * prefix is a known field, those names are appended to the list. Any unknown prefix, a leading
     * colon or no colon at all selects every module field instead, without "helpdeskid". For
     * example, "subject:printer" gives ["helpdeskid", "subject"].
     */
    private ArrayList getFieldsSearch(String searchData, Long moduleId) throws Exception {
        try {
            ArrayList<String> searchIn = new ArrayList();
            // helpdeskid is listed so that the prefix-only list still allows the parser's helpdesk
            // clauses.
            searchIn.add("helpdeskid");
            ArrayList<String> allFields = new ArrayList((ArrayList) ALL_SEARCH_FIELDS.get(moduleId));
            if (allFields != null) {
                // The module must have an ALL_SEARCH_FIELDS entry, since the list is copied before
                // the null check.
                if (moduleId.equals(getSearchModuleID("Request"))) {
                    allFields.add("udf_fields");
                    allFields.addAll((ArrayList) ALL_SEARCH_FIELDS.get(getModuleId("Conversation")));
                } else if (moduleId.equals(getSearchModuleID("ArcRequest"))) {
                    allFields.addAll((ArrayList) ALL_SEARCH_FIELDS.get(getModuleId("ArcConversation")));
                }
            }
            // Each segment between colons is trimmed and lowercased before it is compared with the
            // known fields.
            if (searchData.indexOf(':') != -1 && searchData.indexOf(':') != 0) {
                int fromIndex = 0;
                for (int endIndex = searchData.indexOf(':'); endIndex != -1; endIndex = searchData.indexOf(':', fromIndex)) {
                    String fieldname = searchData.substring(fromIndex, endIndex).trim().toUpperCase();
                    fieldname = fieldname.toLowerCase();
                    // One unknown segment replaces everything collected so far with the full field
                    // list.
                    if (!allFields.contains(fieldname)) {
                        searchIn = new ArrayList(allFields);
                        break;
                    }
                    searchIn.add(fieldname);
                    fromIndex = endIndex + 1;
                }
            } else {
                searchIn = new ArrayList(allFields);
            }
            logger.log(Level.FINE, "Parsing : {0}", searchIn);
            return searchIn;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while finding the search fields for solutions : {0}", e);
            throw e;
        }
    }

    /**
     * Returns MODULEID for an exact NAME match; unlike getSearchModuleID, base-table names are not
     * matched.
     */
    public Long getModuleId(String module) throws Exception {

        DataObject dobj = getSearchModules();
        Criteria crit = new Criteria(Column.getColumn("SearchModule", "NAME"), module, QueryConstants.EQUAL);
        return (Long) dobj.getValue("SearchModule", "MODULEID", crit);
    }

    /**
     * Maps a lowercased AuditOperation OPERATIONSTRING to its OPERATION id, caching the map as
     * JSON under "AUDIT_OPERATION". A name that is not in the map makes getLong throw.
     */
    public Long getOperationId(String operation) throws Exception {
        List tableName = new ArrayList(1);
        tableName.add("AuditOperation");
        JSONObject json = (JSONObject) CacheUtil.getFromCache("AUDIT_OPERATION");
        if (json == null) {
            json = new JSONObject();
            DataObject dobj = DataAccessUtil.getInstance().get("AuditOperation", (Criteria) null);
            Iterator itr = dobj.getRows("AuditOperation");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Long operationId = (Long) row.get("OPERATION");
                String operationName = (String) row.get("OPERATIONSTRING");
                json.put(operationName.toLowerCase(), operationId);
            }
            CacheUtil.addToCache("AUDIT_OPERATION", json, tableName);
        }
        return json.getLong(operation);
    }

    /**
     * Queues an operation from JSON with the keys module, operation, primary_key_id and optional
     * helpdesk_id, which defaults to the thread-local helpdesk. A pending row with HELPDESKID is
     * written, and the map updated, only when the module and pk have no pending row yet. The
     * stored OPERATIONID is the AuditOperation id for the operation name.
     */
    public void addRecordForIndexing(JSONObject json) throws Exception {
        String module = json.getString("module");
        String operation = json.getString("operation");
        Long primaryKeyId = json.getLong("primary_key_id");
        Long helpDeskId;
        
        if (json.has("helpdesk_id")) {
           
            helpDeskId = json.getLong("helpdesk_id");
            
        } else {
            
            helpDeskId = MDHThreadLocal.getHelpdesk();
        }
        // "Add" is renamed to "insert", the name looked up in AuditOperation.
        if ("Add".equals(operation)) {
            operation = "insert";
        }
        // A missing, zero or negative helpdesk id queues nothing.
        if (helpDeskId != null && helpDeskId > 0) {
            Long moduleId = getModuleId(module);
            Long operationId = getOperationId(operation);
            Criteria crit = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"), primaryKeyId, QueryConstants.EQUAL));
            DataObject dobj = DataAccessUtil.getInstance().get("PendingIndexRecords", crit);
            // An existing pending row for this module and pk leaves both the table and the map
            // unchanged.
            if (!dobj.containsTable("PendingIndexRecords")) {
                Long addOperationId = getOperationId("insert");
                Long updateOperationId = getOperationId("update");
                Long delOperationId = getOperationId("delete");
                if ("update".equals(operation)) {
                    crit = new Criteria(Column.getColumn("PendingIndexRecords", "OPERATIONID"), addOperationId, QueryConstants.EQUAL);
                    crit = crit.or(new Criteria(Column.getColumn("PendingIndexRecords", "OPERATIONID"), delOperationId, QueryConstants.EQUAL));
                    dobj.deleteRows("PendingIndexRecords", crit);
                } else if ("delete".equals(operation)) {
                    crit = new Criteria(Column.getColumn("PendingIndexRecords", "OPERATIONID"), addOperationId, QueryConstants.EQUAL);
                    crit = crit.or(new Criteria(Column.getColumn("PendingIndexRecords", "OPERATIONID"), updateOperationId, QueryConstants.EQUAL));
                    dobj.deleteRows("PendingIndexRecords", crit);
                }
                Row row = new Row("PendingIndexRecords");
                row.set("MODULEID", moduleId);
                row.set("PKCOLUMNVALUE", primaryKeyId);
                // The AuditOperation id is stored as the pending operation and is also what lands
                // in the map.
                row.set("OPERATIONID", operationId);
                row.set("HELPDESKID", helpDeskId);
                dobj.addRow(row);
                DataAccessUtil.getInstance().add(dobj);
                updateIndexRecords(moduleId, primaryKeyId, operationId);
            }
        }
    }

    /**
     * Queues Request-module updates for each pk that has no pending entry in the map, writing the
     * map entry and a pending row. A failing pk is logged and skipped, and all rows are saved in
     * one add at the end.
     */
    public void updateTagIndexRecords(ArrayList<Long> pkColumnValueList) {
        try {
            Long moduleId = getSearchModuleID("Request");
            DataObject dObj = DataAccessUtil.getInstance().constructDataObject();
            for (Long pkColumnValue : pkColumnValueList) {
                try {
                Long pendingOperation = (Long) indexRecordDetails.get(moduleId + KEYSEPARATOR + pkColumnValue);
                // A pk that already has a pending operation keeps that operation.
                if (pendingOperation == null) {
                    indexRecordDetails.put(moduleId + KEYSEPARATOR + pkColumnValue,OPERATION_UPDATE);
                    Row prow = new Row("PendingIndexRecords");
                    prow.set("MODULEID", moduleId);
                    prow.set("PKCOLUMNVALUE", pkColumnValue);
                    prow.set("OPERATIONID", OPERATION_UPDATE);
                    dObj.addRow(prow);
                }
                }
                catch(Exception e)
                {
                       logger.log(Level.INFO, "Exception while setting rows in PendingIndexRecords",e);
                }
            }
            DataAccessUtil.getInstance().add(dObj);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while adding rows in PendingIndexRecords", e);
        }
    }
    
     /**
      * Lists the NAME of every IndexColumn across all of the module's index tables, in table then
      * column order, duplicates included.
      */
     public ArrayList getModuleColumns(String moduleName) throws Exception{
        Long moduleId=getSearchModuleID(moduleName);
        DataObject dObj=getAllTables(moduleId);
        DataObject columnDObj=getAllIndexConfColumns();
        ArrayList list=new ArrayList();
        Iterator itr=dObj.getRows("IndexTable");
        while(itr.hasNext()){
            Row row=(Row)itr.next();
            Long indextableId=(Long)row.get("INDEXTABLEID");
            Criteria crit=new Criteria(Column.getColumn("IndexColumn", "INDEXTABLEID"), indextableId, QueryConstants.EQUAL);
            Iterator it=columnDObj.getRows("IndexColumn",crit);
                while(it.hasNext()){
                    Row colRow=(Row)it.next();
                    String name=(String)colRow.get("NAME");
                    list.add(name);
                }
        }
        return list;
        
    }


    /**
     * Scheduled entry point that indexes every search module. It runs when search is enabled for
     * scheduling or when migration is not completed. Notification modules are gated by their own
     * settings, and migration is marked completed at the end of a migration run.
     */
    public void executeIndexing() throws Exception {
        boolean isLuceneEnabled = getInstance().isLuceneSearchEnabled(true);
        String isMigrationComplated = getLuceneSettingValue("Ismigrationcompleted");
        // Only the exact text "false" counts; a missing setting gives false.
        boolean isReindex = "false".equals(isMigrationComplated);
        String isConvIndexingAllowed = getLuceneSettingValue("IsConversationIndex");
        String isArcConvIndexingAllowed = getLuceneSettingValue("IsArcConversationIndex");
        if (isLuceneEnabled || isReindex) {
            DataObject dObj = getSearchModules();
            if (dObj != null && dObj.containsTable("SearchModule")) {
                Iterator it = dObj.getRows("SearchModule");
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    String baseTable = (String) row.get("BASETABLE");
                    Long moduleId = (Long) row.get("MODULEID");
                    // Base tables containing "Notification" after the first character are
                    // conversation modules: RequestNotification depends on IsConversationIndex,
                    // and any other one, such as Arc_Notification, on IsArcConversationIndex.
                    if (baseTable.indexOf("Notification") > 0) {
                        if ("RequestNotification".equals(baseTable)) {
                            if ("true".equals(isConvIndexingAllowed)) {
                                indexDocuments(moduleId, baseTable);
                            }
                        } else if ("true".equals(isArcConvIndexingAllowed)) {
                            indexDocuments(moduleId, baseTable);
                        }
                    } else {
                        indexDocuments(moduleId, baseTable);
                    }
                }
                // The two-argument indexDocuments call runs without the reindex flag; the flag is
                // set here once every module has been processed.
                if (isReindex && getLuceneSettingValue("Ismigrationcompleted").equalsIgnoreCase("false")) {
                    updateLuceneSettings("Ismigrationcompleted", "true");
                }
            }
        }
    }

    /**
     * Returns the portals in which the user may search this module. A flag value of "false" means
     * the current portal only; otherwise the user's accessible portals are used. Each portal's
     * details are loaded into the thread-local for its permission check, and the caller's are
     * loaded back afterwards. An empty result becomes [0].
     */
    private ArrayList getPortalIdsForLuceneSearch(Long moduleId) throws Exception {

        ArrayList<Long> searchEnabledPortalIds = new ArrayList();
        List<Long> accessiblePortalIds = new ArrayList();
        // A null flag is not "false", so it also selects the accessible-portal path.
        if ("false".equalsIgnoreCase((String) MDHThreadLocal.getAdditionalInfo("luceneSearchInAllPortal"))) {
            accessiblePortalIds.add(MDHThreadLocal.getHelpdesk());
        } else {
            accessiblePortalIds.addAll(MDHSettings.getInstance().getAccessiblePortals().keySet());
        }
        AeSdpBridgeInterface sdpBridge = (AeSdpBridgeInterface) Class.forName(AESDPBRIDGE).newInstance();
        Long currentHelpdeskId = MDHThreadLocal.getHelpdesk();
        for (Long portalId : accessiblePortalIds) {
            // The permission checks below read the user's roles for the portal loaded here.
            MDHThreadLocal.loadHelpdeskDetails(portalId);
            if (moduleId.equals(getSearchModuleID("Project"))) {
                if (sdpBridge.isUserAllowedToViewProjectsTab()) {
                    searchEnabledPortalIds.add(portalId);
                }
            } else if (moduleId.equals(getSearchModuleID("Request")) || moduleId.equals(getSearchModuleID("ArcRequest"))) {
                if (ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequests")) {
                    searchEnabledPortalIds.add(portalId);
                }
            } else if (moduleId.equals(getSearchModuleID("User"))) {
                if (ServiceDeskUtil.getInstance().isUserContainsRole("ViewTechnician") || ServiceDeskUtil.getInstance().isUserContainsRole("ViewRequester")) {
                    searchEnabledPortalIds.add(portalId);
                }
            } else if (moduleId.equals(getSearchModuleID("asset_asset"))) {
                if (ServiceDeskUtil.getInstance().isUserContainsRole("ViewInventoryWS")) {
                    searchEnabledPortalIds.add(portalId);
                }
            } else if (moduleId.equals(getSearchModuleID("Solution"))) {
                String userType = ServiceDeskUtil.getInstance().getUserType();
                if ("Technician".equals(userType) && ServiceDeskUtil.getInstance().isUserContainsRole("ViewSolutions") || "Requester".equals(userType) && sdpBridge.canRequesterAccessSolution()) {
                    searchEnabledPortalIds.add(portalId);
                }
            } else if (moduleId.equals(getSearchModuleID("Announcement")) && ServiceDeskUtil.getInstance().isUserContainsRole("ViewAnnouncements")) {
                searchEnabledPortalIds.add(portalId);
                
            }
        }
        // Each portal was loaded for its permission check; the caller's helpdesk is loaded back.
        MDHThreadLocal.loadHelpdeskDetails(currentHelpdeskId);
        // For Announcement across portals, the thread-local helpdesk id is left null when this
        // method returns, and the caller continues with that value.
        if (moduleId.equals(getSearchModuleID("Announcement")) && !"false".equalsIgnoreCase((String) MDHThreadLocal.getAdditionalInfo("luceneSearchInAllPortal"))) {
            MDHThreadLocal.setHelpdeskId(null);
        }
        // The caller always receives at least one id; with [0], search requires helpdeskid 0.
        if (searchEnabledPortalIds.size() == 0) {
            searchEnabledPortalIds.add(0L);
        }
        return searchEnabledPortalIds;
    }

    /**
     * Returns all IndexColumn rows from the cache entry "SEARCH_INDEX_COLUMN", loading and caching
     * them on a miss and reading directly if the cache throws.
     */
    private DataObject getAllIndexConfColumns() throws Exception
	{
		List tableName = new ArrayList(1);tableName.add("IndexColumn");
                DataObject searchIndexColumns=null;
                Criteria crit=null;
		try{
		searchIndexColumns=(DataObject)CacheUtil.getFromCache("SEARCH_INDEX_COLUMN");
                    if(searchIndexColumns==null){
                            searchIndexColumns = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexColumn",crit);
                            CacheUtil.addToCache("SEARCH_INDEX_COLUMN", searchIndexColumns, tableName);
                    }
		}
		catch(Exception ex)
		{
		searchIndexColumns = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexColumn",crit);
		}
	return searchIndexColumns;
	}
    
    

    /**
     * Returns VALUE of the matching category, or null when there is no row; callers that parse or
     * compare the value need the row to exist.
     */
    public String getLuceneSettingValue(String categoryName) throws Exception {
        String columnValue = null;
        DataObject luceneDO = getLuceneSettings();
        Criteria criteria = new Criteria(new Column("LuceneSettings", "CATEGORY"), categoryName, QueryConstants.EQUAL,false);
        Row luceneSettingRow = luceneDO.getRow("LuceneSettings", criteria);
        if (luceneSettingRow != null) {
            columnValue = (String) luceneSettingRow.get("VALUE");
        }
        logger.log(Level.FINE, "luceneSettingRow {0}", columnValue);
        return columnValue;
    }

    /**
     * Returns all LuceneSettings rows from the "LUCENE_SETTINGS" cache entry, loading and caching
     * them on a miss and reading directly if the cache throws.
     */
    public DataObject getLuceneSettings() throws Exception {
        List tableName = new ArrayList(1);
        tableName.add("LuceneSettings");
        DataObject luceneSettings;
        try {
            luceneSettings = (DataObject) CacheUtil.getFromCache("LUCENE_SETTINGS", tableName, false);
            if (luceneSettings == null) {
                luceneSettings = DataAccessUtil.getInstance().get("LuceneSettings", (Criteria) null);
                CacheUtil.addToCache("LUCENE_SETTINGS", luceneSettings, tableName);
            }
        } catch (Exception ex) {
            luceneSettings = DataAccessUtil.getInstance().get("LuceneSettings", (Criteria) null);
        }
        return luceneSettings;
    }

    /**
     * Creates a module from JSON that has a "SearchModule" array (first entry with "name" and
     * "basetable"), plus "IndexTable" and "IndexColumn" arrays. It writes an empty index, inserts
     * the SearchModule row, and hands the rest to updateSearchModule. Errors are logged and not
     * rethrown.
     */
    public void createSearchModule(JSONObject searchModuleObject) {
        try {
            JSONArray searchModule = searchModuleObject.getJSONArray("SearchModule");
            JSONObject searchModuleJSONObject = searchModule.getJSONObject(0);
            String moduleName = searchModuleJSONObject.getString("name");
            // The empty index is created directly in the module folder, while searches read only
            // its subdirectories.
            String indexPath = SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator + moduleName + "_index";
            File indexDirectory = new File(indexPath);
            FSDirectory fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));
            // Opening and closing a writer commits an empty index in that folder.
            IndexWriter writer = getIndexWriter(fsd);
            writer.close();
            fsd.close();
            String baseTable = searchModuleJSONObject.getString("basetable");
            DataObject searchModuleDO = ResourcesUtil.getInstance().constructDataObject();
            Row searchRow = new Row("SearchModule");
            searchRow.set("NAME", moduleName);
            searchRow.set("BASETABLE", baseTable);
            searchRow.set("INDEXBYFIELD", Boolean.TRUE);
            searchModuleDO.addRow(searchRow);
            // The SearchModule row must be stored before updateSearchModule, which resolves the
            // module id by name.
            ResourcesUtil.getInstance().add(searchModuleDO);
            updateSearchModule(searchModuleObject, moduleName);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while adding the search module {0}", ex);
        }
    }

    /**
     * Adds index tables first so their aliases resolve. Each IndexColumn entry then needs
     * "tablealias", and adds missing columns from comma lists of names and display names paired by
     * position, plus valid columns. The search-field and valid-column maps are reloaded at the
     * end. For example, "SUBJECT,DESCRIPTION" with "subject,description" adds two columns.
     */
    public void updateSearchModule(JSONObject updateIndexColObject, String searchModule) {
        try {
            Long moduleID = getModuleId(searchModule);
            JSONArray indexColumn = updateIndexColObject.getJSONArray("IndexColumn");
            JSONArray indexTable = updateIndexColObject.getJSONArray("IndexTable");
            // Parents must appear before their children in the array, since a parent alias is
            // resolved when the child row is built.
            addORUpdateIndexTable(indexTable, moduleID);
			
            for (int i = 0; i < indexColumn.length(); ++i) {
                JSONObject indexColumnJSONObject = indexColumn.getJSONObject(i);
                String columnName = indexColumnJSONObject.has("columnname")?indexColumnJSONObject.getString("columnname"):null;
                String displayName = indexColumnJSONObject.has("displayname")?indexColumnJSONObject.getString("displayname"):null;
                String validColumns = indexColumnJSONObject.has("validcolumn")?indexColumnJSONObject.getString("validcolumn"):null;
				Long indexTableID = getIndexTableID(indexColumnJSONObject.getString("tablealias"), moduleID);
                                // Both lists are needed; a display-name list shorter than the
                                // column list throws, and the outer catch logs it.
                                if (columnName != null && !columnName.isEmpty() && displayName != null && !displayName.isEmpty()){
                                    String[] columnNames = columnName.split(",");
                                    String[] displayNames = displayName.split(",");
                                    for (int j = 0; j < columnNames.length; j++) {
                                        if (!getIndexColumnName(indexTableID).containsKey(columnNames[j])){
                                            addIndexColumnName(columnNames[j], displayNames[j], indexTableID);
                                        }
                                    }
                                }
                                // Valid columns are added without checking for existing rows.
                                if (validColumns != null && !validColumns.isEmpty()){
                                    String[] validColumn = validColumns.split(",");
                                    for (int k = 0; k < validColumn.length; k++) {
                                        addValidColumnName(validColumn[k], indexTableID);
                                    }
                                }
            }
			// Reloading afterwards puts the new columns into validColumnMap and ALL_SEARCH_FIELDS
			// without a restart.
			loadValidColumnMap();
			addSearchFields();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception is getting while adding the column details in index column table {0}", ex);
        }
    }
    
    /**
     * Inserts an IndexTable row for each entry whose alias is not yet present in the module. An
     * existing alias is left as is, and errors are logged.
     */
    private void addORUpdateIndexTable(JSONArray indexTableArray, Long moduleID){
        try {
                for (int i =0;i<indexTableArray.length();i++) {
                DataObject indexTableDO = ResourcesUtil.getInstance().constructDataObject();
                JSONObject indexTableJSONObject = indexTableArray.getJSONObject(i);
                String indexTableName = indexTableJSONObject.getString("name");
                String alias = indexTableJSONObject.getString("alias");
                // An alias already used in the module means the table is skipped.
                if(getIndexTableID(alias, moduleID) == null) {
                        Row indexRow = new Row("IndexTable");
                        indexRow.set("MODULEID", moduleID);
                        indexRow.set("NAME", indexTableName);
                        if(indexTableJSONObject.has("joinwith")){
                            indexRow.set("JOINWITH", indexTableJSONObject.getString("joinwith"));
                        }
                        indexRow.set("ALIAS", alias);
                        // The parent is looked up by alias among the module's index tables, so its
                        // row must already be found there.
                        if(indexTableJSONObject.has("parenttablealias")){
                            indexRow.set("PARENTTABLEID", getIndexTableID(indexTableJSONObject.getString("parenttablealias"), moduleID));
                        }
                        indexTableDO.addRow(indexRow);
                        ResourcesUtil.getInstance().add(indexTableDO);
                    }
                }
		} catch (Exception ex) {
		logger.log(Level.SEVERE, "Exception is getting while adding the table details in index table {0}", ex);
		}
    }
	
    /**
     * Stores the display name in lowercase so the Lucene field names built from it match the
     * lowercased query text.
     */
    private void addIndexColumnName(String columnName, String displayName, Long indexTableID){
        try {
            DataObject indexColumnDO = ResourcesUtil.getInstance().constructDataObject();
            Row indexColumnRow = new Row("IndexColumn");
            indexColumnRow.set("INDEXTABLEID", indexTableID);
            indexColumnRow.set("NAME", columnName);
            indexColumnRow.set("DISPLAYNAME", displayName.toLowerCase());
            indexColumnDO.addRow(indexColumnRow);
            ResourcesUtil.getInstance().add(indexColumnDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception is getting while adding the column details in index column table {0}", ex);
        }
    }
    
    /**
     * Adds one ValidColumnConfiguration row; errors are logged and not rethrown.
     */
    private void addValidColumnName(String columnName, Long indexTableID){
        try {
            DataObject validIndexColumnDO = ResourcesUtil.getInstance().constructDataObject();
            Row validColumnNameRow = new Row("ValidColumnConfiguration");
            validColumnNameRow.set("INDEXTABLEID", indexTableID);
            validColumnNameRow.set("NAME", columnName);
            validIndexColumnDO.addRow(validColumnNameRow);
            ResourcesUtil.getInstance().add(validIndexColumnDO);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception is getting while adding the column details in index column table {0}", ex);
        }
    }
	
	/**
	 * Returns the INDEXTABLEID for the alias within the module's cached rows, or the null that
	 * getValue gives when no row matches.
	 */
	private Long getIndexTableID(String alias, Long moduleID) throws Exception{
		Criteria cri = new Criteria(Column.getColumn("IndexTable", "ALIAS"), alias, QueryConstants.EQUAL);
		Criteria moduleCri = new Criteria(Column.getColumn("IndexTable", "MODULEID"), moduleID, QueryConstants.EQUAL);
		cri = cri.and(moduleCri);
		DataObject indexTableDORow = getAllTables(moduleID);
		Long indexTableID = (Long) indexTableDORow.getValue("IndexTable", "INDEXTABLEID", cri);
		return indexTableID;
	}
	
	/**
	 * Rebuilds validColumnMap from every ValidColumnConfiguration row as index table NAME to a set
	 * of column names. Index tables with the same NAME share one set. Errors are printed and leave
	 * the map partly filled.
	 */
	private void loadValidColumnMap() throws Exception
	{ 
		try
		{
			// The static field is replaced by a new map on each call rather than cleared in place.
			validColumnMap= new HashMap();
			DataObject validColumnDO = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("ValidColumnConfiguration",(Criteria)null);
			Iterator it = validColumnDO.getRows("ValidColumnConfiguration");
			while(it.hasNext()) {
				Row row = (Row)it.next();
				String columnName = (String)row.get("NAME");
				Long indextableID = row.getLong("INDEXTABLEID");
				// The id is turned into a table name through the cached map of all IndexTable
				// rows.
				String indexTableName = (String)getAllIndexTables().get(indextableID);
				if(validColumnMap.containsKey(indexTableName)){
					HashSet<String> validColumnSet = (HashSet)validColumnMap.get(indexTableName);
					validColumnSet.add(columnName);
					validColumnMap.put(indexTableName, validColumnSet);
				} else {
					HashSet<String> columnNameSet = new HashSet();
					columnNameSet.add(columnName);
					validColumnMap.put(indexTableName, columnNameSet);
				}
			}
		}
		catch(Exception ex)
		{
                    logger.log(Level.SEVERE, "Exception is getting while adding the ValidColumnConfiguration table.");
                    ex.printStackTrace();
		}
   	}
	
	/**
	 * Maps every INDEXTABLEID to its NAME, cached under "INDEX_TABLE". A miss builds and caches
	 * the map. If the cache read throws before the map exists, the error is logged and null is
	 * returned.
	 */
	private HashMap getAllIndexTables() throws Exception
	{ 
		List tableName = new ArrayList(1);tableName.add("IndexTable");
			HashMap searchIndexTables = null;
		try{
			searchIndexTables=(HashMap)CacheUtil.getFromCache("INDEX_TABLE",tableName,true);
			if(searchIndexTables==null){
				searchIndexTables = new HashMap();
				DataObject searchIndexDO = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexTable",(Criteria)null);
				Iterator it = searchIndexDO.getRows("IndexTable");
				while(it.hasNext()){
					Row indexRow = (Row)it.next();
					Long indexTableID = indexRow.getLong("INDEXTABLEID");
					String name = indexRow.getString("NAME");
					searchIndexTables.put(indexTableID, name);
				}
				CacheUtil.addToCache("INDEX_TABLE", searchIndexTables, tableName);
				}
			}
			catch(Exception ex)
			{
                         logger.log(Level.SEVERE, "Exception is getting while adding the IndexTable.");
                         ex.printStackTrace();
			}
		return searchIndexTables;
	}
        
        /**
         * Deletes SearchModule rows with this NAME; index folders and IndexTable rows are not
         * removed here.
         */
        public void deleteSearchModule(String moduleName) throws Exception{
            Criteria cri =  new Criteria(Column.getColumn("SearchModule", "NAME"), moduleName,  QueryConstants.EQUAL);
            ResourcesUtil.getInstance().delete(cri);
        }
		
		/**
		 * Rebuilds each module's ALL_SEARCH_FIELDS entry from the display names of its non-UDF
		 * index columns, adding a single "udf_fields" when any column starts with "UDF_". For
		 * example, SUBJECT as "subject" plus UDF_CHAR1 gives ["subject", "udf_fields"]. Entries of
		 * modules no longer listed are not removed.
		 */
		private void addSearchFields() throws Exception {
			Iterator it = getSearchModules().getRows("SearchModule");
			while (it.hasNext()) {
				Row row = (Row) it.next();
				Long moduleID = (Long) row.get("MODULEID");
				DataObject indexTableObj = getAllTables(moduleID);
				ArrayList indexTablIDS = new ArrayList();
				Iterator indexTableItr = indexTableObj.getRows("IndexTable");
				while (indexTableItr.hasNext()) {
					Row indexTableRow = (Row) indexTableItr.next();
					indexTablIDS.add(indexTableRow.get("INDEXTABLEID"));
				}
				Criteria colCri = new Criteria(Column.getColumn("IndexColumn", "INDEXTABLEID"), indexTablIDS.toArray(), QueryConstants.IN);
				DataObject indexColObj = getAllIndexConfColumns();
				ArrayList fields = new ArrayList();
                                boolean containsUDF=false;
				Iterator indexColItr = indexColObj.getRows("IndexColumn", colCri);
				while (indexColItr.hasNext()) {
					Row indexColRow = (Row) indexColItr.next();
					String columnName = indexColRow.getString("NAME");
                    if (columnName != null) {
                        // UDF column values are merged into one udf_fields value at indexing time,
                        // so they are searched through that one field.
                        if (columnName.startsWith("UDF_")) {
                            containsUDF=true;
                        } else {
                            String displayName = indexColRow.getString("DISPLAYNAME");
                            if (displayName != null) {
                                fields.add(displayName);
                            }
                        }
                    }
				}
                                if(containsUDF){fields.add("udf_fields");}
				// The entry is replaced, so fields of deleted columns drop out.
				ALL_SEARCH_FIELDS.put(moduleID, fields);
			}
		}

		
		/**
		 * Removes the named index columns and their valid-column rows from the index table whose
		 * ALIAS equals tableName. The index table itself is deleted once no columns remain, and
		 * the maps are then reloaded.
		 */
		public void removeIndexColumnName(String moduleName, String tableName, String[] columnNames) throws Exception {
			Long moduleID = getModuleId(moduleName);
			// The lookup is by alias, not by table name.
			Long indexTableID = getIndexTableID(tableName, moduleID);
			Criteria colCri = new Criteria(Column.getColumn("IndexColumn", "NAME"), columnNames, QueryConstants.IN);
			colCri = colCri.and(new Criteria(Column.getColumn("IndexColumn", "INDEXTABLEID"), indexTableID, QueryConstants.EQUAL));
			ResourcesUtil.getInstance().delete(colCri);
			colCri = new Criteria(Column.getColumn("ValidColumnConfiguration", "NAME"), columnNames, QueryConstants.IN);
			colCri = colCri.and(new Criteria(Column.getColumn("ValidColumnConfiguration", "INDEXTABLEID"), indexTableID, QueryConstants.EQUAL));
			ResourcesUtil.getInstance().delete(colCri);
			colCri = new Criteria(Column.getColumn("IndexColumn", "INDEXTABLEID"), indexTableID, QueryConstants.EQUAL);
			DataObject dObj = ResourcesUtil.getInstance().get("IndexColumn", colCri);
			// An index table without columns is removed, but its child tables are not removed
			// here.
			if(dObj == null || dObj.isEmpty()) {
				colCri = new Criteria(Column.getColumn("IndexTable", "INDEXTABLEID"), indexTableID, QueryConstants.EQUAL);
				ResourcesUtil.getInstance().delete(colCri);
			}
			loadValidColumnMap();
			addSearchFields();
		}
		
		
		/**
		 * Finds the module's IndexTable by alias, deletes it together with its descendants, and
		 * reloads the maps; an unknown alias changes nothing.
		 */
		public void removeIndexTable(String moduleName, String table_alias) throws Exception {
			Long moduleID = getModuleId(moduleName);
			 Criteria criteria = new Criteria(Column.getColumn("IndexTable", "ALIAS"), table_alias, QueryConstants.EQUAL);
		         criteria = criteria.and(new Criteria(Column.getColumn("IndexTable", "MODULEID"), moduleID, QueryConstants.EQUAL));
		        DataObject indexTableDO = getAllTables(moduleID).getDataObject("IndexTable",criteria);
                        if(indexTableDO != null && !indexTableDO.isEmpty()) {
                            Row indexTableRow = indexTableDO.getFirstRow("IndexTable");
                            if (indexTableRow != null){
                                Long indextableId = indexTableRow.getLong("INDEXTABLEID");
                                deleteIndexTableRow(moduleID, indextableId);
                                loadValidColumnMap();
                                addSearchFields();
                            }
                        }
		}
		
		/**
		 * Deletes the index table's children depth first, then the table itself, so for A over B
		 * over C the order is C, B, A. Children are found through the module's cached IndexTable
		 * rows.
		 */
		public void deleteIndexTableRow(Long moduleID,Long parentTableID) throws Exception {
			Criteria criteria = new Criteria(Column.getColumn("IndexTable", "PARENTTABLEID"), parentTableID, QueryConstants.EQUAL);
			DataObject childTablesDO = 	getAllTables(moduleID).getDataObject("IndexTable",criteria);
                        if(childTablesDO != null && !childTablesDO.isEmpty()) {
                        Iterator<Row> iterator = childTablesDO.getRows("IndexTable");
                        while(iterator.hasNext()) {
                               Row indexTableRow = iterator.next();
                               Long indexTableID = indexTableRow.getLong("INDEXTABLEID");
                               deleteIndexTableRow(moduleID, indexTableID);
                        }
                        }
			logger.log(Level.INFO, "Deleting the IndexTable id ::::: {0}", parentTableID);
			ResourcesUtil.getInstance().delete(new Criteria(Column.getColumn("IndexTable", "INDEXTABLEID"), parentTableID, QueryConstants.EQUAL));
		}
		
		
    /**
     * Returns true when no entry is greater than the one before it, so equal neighbours and lists
     * of zero or one entries count as descending. For example, ["30", "20", "20"] gives true and
     * ["10", "20"] gives false. Every entry must parse as a long.
     */
    private static boolean isListDescending(List<String> list) {
        int size = list.size();
        for (int i = 1; i < size; i++) {
            long value = Long.parseLong(list.get(i));
            long previousValue = Long.parseLong(list.get(i - 1));
            if (value > previousValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes documents whose id term matches, or whose conv_id term matches for notification
     * tables, from one index directory, then commits. Map entries are removed for each id even if
     * the delete then fails. Errors are logged and not rethrown, so the caller goes on to remove
     * the pending rows.
     */
    private void deleteDocumentsFromIndex(String baseTable, Long moduleId, String indexPath, ArrayList<String> pkValuesForDelete) {
        FSDirectory fsd = null;
        IndexWriter writer = null;
        try {
            File indexDirectory = new File(indexPath);
            fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));
            writer = getIndexWriter(fsd);
            Term[] terms = new Term[pkValuesForDelete.size()];
            int i = 0;
            for (String id : pkValuesForDelete) {
                // Conversation documents are matched on conv_id, because their id field holds a
                // compound value.
                if ("RequestNotification".equals(baseTable) || "Arc_Notification".equals(baseTable)) {
                    terms[i++] = new Term("conv_id", id);
                } else {
                    terms[i++] = new Term("id", id);
                }
                logger.log(Level.FINE, "Deleted pkValuesForDelete {0}", id);
                // Removing the key here lets the add step rely only on its own list for updated
                // ids.
                indexRecordDetails.remove(moduleId + KEYSEPARATOR + id);
            }
            // The ids are matched as whole terms, which works because "id" is written as an
            // untokenized StringField.
            writer.deleteDocuments(terms);
            writer.commit();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while deleting data from index file  {0}", e);
        } finally {
            try {
                if (writer != null && writer.isOpen()) {
                    writer.close();
                }
                if (fsd != null) {
                    fsd.close();
                }
            } catch (IOException ex) {
                logger.log(Level.INFO, "Exception while closing directory while deleting data from index file  {0}", ex);
            }
        }
    }

    /**
     * Writes one batch of documents for the module. It picks the current year's folder with the
     * highest part suffix in use and fetches rows as JSON in chunks of IndexquerySize. Each row
     * becomes a document, its map entry is removed and the chunk's pending rows are deleted. A new
     * part folder is started once the current one passes 2 GiB. A module setting named after the
     * module is flipped from "false" to "true" at the end. basePath must already be set by
     * indexDocuments.
     */
    private void addDocumentsToIndex(JSONObject inputInfo, String moduleName, ArrayList<String> pkValuesForAdd) {
        IndexWriter writer = null;
        FSDirectory fsd = null;
		try {	
                    
			Calendar cal = Calendar.getInstance();
			String yearDir = String.valueOf(cal.get(Calendar.YEAR));
			String baseTable = inputInfo.getString("base_table");
			String moduleId = Long.toString(inputInfo.getLong("module_id"));
			int dirPartCount = 0;		
			String indexPath = basePath + moduleName + "_index";		
			indexPath = new File(indexPath).getCanonicalPath();			
			File file = new File(indexPath);
			File[] years = file.listFiles();						
			// Find the highest "_#<part>" directory already in use
			if (years != null) {
				// The highest "_#n" suffix is taken over all subfolders, whatever their year, so
				// the folders "2023" and "2023_#2" in the year 2024 select "2024_#2".
				for (File childDirName : years) {
					String folderName = childDirName.toString();
					if (folderName.contains("_#")) {
						int dirPart = Integer.parseInt(folderName.split("_#")[1]);
						if (dirPart > dirPartCount) dirPartCount = dirPart;
					}
				}			
			}
			// Without any suffix in use, documents go into the plain year folder, for example
			// "2024".
			if(dirPartCount>0){
				indexPath = indexPath + File.separator + yearDir+"_#"+dirPartCount;
			} else{
				indexPath = indexPath + File.separator + yearDir;
			}	
			String moduleRowCount = moduleName + "IndexDocCount";
			File indexDirectory = new File(indexPath);
			fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));			
			writer = getIndexWriter(fsd);
			ArrayList<String> pkValuesAddSubList = new ArrayList();			
			// IndexquerySize must exist and be numeric, since it is parsed before the loop.
			int indexQuerySize = Integer.parseInt(getLuceneSettingValue("IndexquerySize"));
			for (int i = 0; i < pkValuesForAdd.size(); i++) {
				String addKeyId = pkValuesForAdd.get(i);									
				pkValuesAddSubList.add(addKeyId);
				// A chunk is processed when it reaches IndexquerySize or at the last id; for
				// example, a size of 100 and 250 ids give chunks of 100, 100 and 50.
				if (pkValuesAddSubList.size() == indexQuerySize || i == pkValuesForAdd.size() - 1) {				
					JSONArray dataJsonArr = getModuleData(inputInfo, pkValuesAddSubList);
					int len = dataJsonArr.length();
							// Roll over to a new part directory once the index exceeds 2 GB
							if(FileUtils.sizeOfDirectory(indexDirectory) > 1024L * 1024L * 1024L * 2){
								writer.commit();
								writer.close();
								try {
									if (writer != null && writer.isOpen()) {
										writer.close();
									}
									if (fsd != null) {
										fsd.close();
									}
								} catch (IOException ex) {
									logger.log(Level.INFO, "Exception while closing directory while deleting data from index file  {0}", ex);
								}
								// dirPartCount is not increased, so every rollover in the same run
								// opens the same "_#n+1" folder; indexDirectory is updated so
								// later size checks measure that folder.
								indexPath = basePath + moduleName + "_index";								
								indexPath = indexPath + File.separator + yearDir+"_#"+(dirPartCount+1);
								indexDirectory = new File(indexPath);
								fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));
								writer = getIndexWriter(fsd);
							}
							try {
							   for (int counter = 0; counter < len; counter++) {
							   JSONObject dataJson = dataJsonArr.getJSONObject(counter);
							   String id = dataJson.getString("id");
							   Document document = new Document();
							   // The id is untokenized and stored so deletes by term and reading
							   // back the id both match it exactly. sort_id is written as a point,
							   // a stored value and numeric doc values; the doc values are what
							   // the search sort reads.
							   document.add(new StringField("id", id, Field.Store.YES));
							   Long sortId = null;
							   // Without a sort_id entry the id itself is parsed; a non-numeric id
							   // here throws an exception that only the outer catch logs, which
							   // ends the run.
							   if (dataJson.has("sort_id")) {
									sortId = dataJson.getLong("sort_id");
								} else {				
									sortId = new Long(id);
								}
							   // LongPoint indexes sort_id for numeric queries, which sorting
							   // alone does not need.
							   document.add(new LongPoint("sort_id", new long[]{sortId}));
							   document.add(new StoredField("sort_id",sortId));
							   document.add(new NumericDocValuesField("sort_id",sortId));
							   document.add(new SortedDocValuesField("id",new BytesRef(id)));
								Iterator<String> keys = dataJson.keys();
								while (keys.hasNext()) {
									String key = keys.next();								
									// Every other key, typically a display-name alias, becomes a
									// lowercased stored text field tokenized by whitespace.
									if (!"id".equals(key)) {
										Object value = dataJson.get(key);
										String data = value.toString();
										document.add(new Field(key, data.toLowerCase(), TextField.TYPE_STORED));
									}
								}
							   writer.addDocument(document);
								// For conversation rows, the pending key uses the part before the
								// first underscore, so "55_1200" clears "<module>_55".
								if ("Arc_Notification".equals(baseTable) || "RequestNotification".equals(baseTable)) {
									id = id.split("_")[0];
								}
							   indexRecordDetails.remove(moduleId + KEYSEPARATOR + id);
							}
							try{		
								// All pending rows for the chunk's pks are deleted, whatever their
								// operation, including update rows left by the delete step.
								Criteria cri = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL);
								cri = cri.and(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"), pkValuesAddSubList.toArray(), QueryConstants.IN);
								logger.log(Level.INFO, "Criteria before deletion for module id " + moduleId +"  is  "+cri);
								SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.delete(cri);						
							}catch(Exception e){
								logger.log(Level.INFO, "Module id is  " + moduleId);
                                                                logger.log(Level.INFO, "PK column values are  " + pkValuesAddSubList);
                                                                logger.log(Level.INFO, "Exception while deletion of entries in PendingIndexRecords  " + e);					
                                                                    
							}
                                                        pkValuesAddSubList.clear();
					        } catch(IOException | JSONException e){
								// Rethrown so the outer catch logs it and the remaining chunks are
								// skipped; the writer is still closed in the finally block.
								logger.log(Level.SEVERE, "Error occured while indexing ..{0}",e);
                                                                    throw e;
							} 
				}
			}
                        // Commits the documents written since the last rollover; closing the
                        // writer in the finally block also commits by default.
                        if(writer != null){
                        writer.commit();
                        }
			// This module-named setting is set to "false" by insertModuleIDs and returns to "true"
			// here once the documents are committed.
			if("false".equals(getLuceneSettingValue(moduleName))){
			updateLuceneSettings(moduleName, "true");
			}
			logger.log(Level.INFO,"data is commited in lucene folder");
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while closing direcory for indexing  {0}", e);
		} finally {
			try {
                                if(writer != null){
				writer.close();
                                }
			} catch (IOException ex) {
				logger.log(Level.INFO, "Exception while closing writer for indexing  {0}", ex);
			}
			try {
                                if(fsd != null){
				fsd.close();
                                }
			} catch (IOException ex) {
				logger.log(Level.INFO, "Exception while closing direcory for indexing  {0}", ex);
			}
		}
    }
	
	/**
	 * Writes prepared asset JSON documents for the named module into the same kind of year or part
	 * folder as addDocumentsToIndex. The 2 GiB check runs once before writing. JSON nulls are
	 * skipped, and the pending rows for all ids are deleted in a single call. basePath must
	 * already be set.
	 */
	public void addDocumentsForAssetData(JSONArray dataJsonArr, String moduleName) {

        IndexWriter writer = null;
        FSDirectory fsd = null;
        try {
            Calendar cal = Calendar.getInstance();
            String yearDir = String.valueOf(cal.get(Calendar.YEAR));
            // The module must resolve by name or base table; a null id fails here and the outer
            // catch logs it.
            String moduleId = getSearchModuleID(moduleName).toString();
            int dirPartCount = 0;
            String indexPath = basePath + moduleName + "_index";
            indexPath = new File(indexPath).getCanonicalPath();
            File file = new File(indexPath);
            File[] years = file.listFiles();
            if (years != null) {
                for (File childDirName : years) {
                    String folderName = childDirName.toString();
                    if (folderName.contains("_#")) {
                        int dirPart = Integer.parseInt(folderName.split("_#")[1]);
                        if (dirPart > dirPartCount) {
                            dirPartCount = dirPart;
                        }
                    }
                }
            }
            if (dirPartCount > 0) {
                indexPath = indexPath + File.separator + yearDir + "_#" + dirPartCount;
            } else {
                indexPath = indexPath + File.separator + yearDir;
            }
            File indexDirectory = new File(indexPath);
            fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));
            writer = getIndexWriter(fsd);
            int len = dataJsonArr.length();
            // The size is checked only once, so a large array can grow the folder well beyond 2
            // GiB in one call.
            if (FileUtils.sizeOfDirectory(indexDirectory) > 1024L * 1024L * 1024L * 2) {
                writer.commit();
                writer.close();
                try {
                    if (writer != null && writer.isOpen()) {
                        writer.close();
                    }
                    if (fsd != null) {
                        fsd.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.INFO, "Exception while closing directory while deleting data from index file  {0}", ex);
                }
                indexPath = basePath + moduleName + "_index";
                indexPath = indexPath + File.separator + yearDir + "_#" + (dirPartCount + 1);
                indexDirectory = new File(indexPath);
                fsd = FSDirectory.open(Paths.get(indexDirectory.toString()));
                writer = getIndexWriter(fsd);
            }
            
            try {
				ArrayList<String> assetIDsToDelete = new ArrayList();
                for (int counter = 0; counter < len; counter++) {
                    JSONObject dataJson = dataJsonArr.getJSONObject(counter);
                    String id = dataJson.getString("id");
                    assetIDsToDelete.add(id);
                    Document document = new Document();
                    document.add(new StringField("id", id, Field.Store.YES));
                    Long sortId = null;
                    if (dataJson.has("sort_id")) {
                        sortId = dataJson.getLong("sort_id");
                    } else {
                        sortId = new Long(id);
                    }
                    document.add(new LongPoint("sort_id", new long[]{sortId}));
                    document.add(new StoredField("sort_id", sortId));
                    document.add(new NumericDocValuesField("sort_id", sortId));
                    document.add(new SortedDocValuesField("id", new BytesRef(id)));
                    Iterator<String> keys = dataJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Unlike addDocumentsToIndex, keys holding JSONObject.NULL are skipped
                        // instead of becoming the text "null".
                        if (!"id".equals(key) && dataJson.get(key) != JSONObject.NULL) {
                            Object value = dataJson.get(key);
                            String data = value.toString();
                            document.add(new Field(key, data.toLowerCase(), TextField.TYPE_STORED));
                        }
                    }
                    writer.addDocument(document);
                    // moduleId is the text form of the module id, so the key has the usual
                    // "<moduleId>_<pk>" shape.
                    indexRecordDetails.remove(moduleId + KEYSEPARATOR + id);
                }
                try{
					// Pending rows are deleted for every id of the array at once, whatever their
					// operation.
					Criteria cri = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL);
					cri = cri.and(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"), assetIDsToDelete.toArray(), QueryConstants.IN);
					logger.log(Level.INFO, "Criteria before deletion for module id " + moduleId +"  is  "+cri);
					SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.delete(cri);
				}catch(Exception e){
					logger.log(Level.INFO, "Module id is  " + moduleId);
					logger.log(Level.INFO, "PK column values are  " + assetIDsToDelete);
					logger.log(Level.INFO, "Exception while deletion of entries in PendingIndexRecords  " + e);
				}
				assetIDsToDelete.clear();
            } catch (IOException | JSONException e) {
                logger.log(Level.SEVERE, "Error occured while indexing ..{0}", e);
                throw e;
            }
            if (writer != null) {
                writer.commit();
            }
            logger.log(Level.INFO, "data is commited in lucene folder");
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while closing direcory for indexing  {0}", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                logger.log(Level.INFO, "Exception while closing writer for indexing  {0}", ex);
            }
            try {
                if (fsd != null) {
                    fsd.close();
                }
            } catch (IOException ex) {
                logger.log(Level.INFO, "Exception while closing direcory for indexing  {0}", ex);
            }
        }
    }

    /**
     * Fetches a chunk of rows as JSON. Requests, users and both conversation tables come from the
     * bridge class; other tables come from the configured select query. UDF sub-module data is
     * merged in afterwards, filtered by the optional helpdesk_id.
     */
    private JSONArray getModuleData(JSONObject inputInfo, ArrayList pkIdList) throws Exception {
        String table = inputInfo.getString("base_table");
        Long moduleId = inputInfo.getLong("module_id");
        Long helpdeskId = inputInfo.has("helpdesk_id") ? Long.valueOf(inputInfo.getLong("helpdesk_id")) : null;
        SelectQuery sql = null;
        JSONArray jsonArray;
        AeSdpBridgeInterface sdpBridge = null;
        // The bridge class is instantiated only for the four tables it serves.
        boolean needBridge = "WorkOrder".equals(table) || "SDUser".equals(table) || "RequestNotification".equals(table) || "Arc_Notification".equals(table);
        if (needBridge) {
            sdpBridge = (AeSdpBridgeInterface) Class.forName(AESDPBRIDGE).newInstance();
        }
        if ("WorkOrder".equals(table)) {
            jsonArray = sdpBridge.getWODataToIndex(pkIdList);
        } else if ("SDUser".equals(table)) {
            jsonArray = sdpBridge.getUserDataToIndex(pkIdList);
        } else if ("RequestNotification".equals(table)) {
            jsonArray = sdpBridge.getConversationDataToIndex(pkIdList);
        } else if ("Arc_Notification".equals(table)) {
            jsonArray = sdpBridge.getArcConversationDataToIndex(pkIdList);
        } else {
            sql = getSelectQuery(moduleId, table, pkIdList);
            jsonArray = getJSONDataToIndex(sql, table);
        }
        // helpdesk_id is present only in the per-helpdesk path of indexDocuments, which is taken
        // only when sub-module tables exist.
        return mergeUDFData(jsonArray, moduleId, pkIdList, helpdeskId);
    }
   
    /**
     * Turns each data-set row into JSON with "id" set to the pk value of baseTable. Non-empty
     * columns are added under the names the data set reports, and columns whose lowercased name
     * contains "udf" are joined, each with a leading space, into "udf_fields". For example, pk 7,
     * subject "Printer", UDF_CHAR1 "red" and UDF_CHAR2 "big" give {"id":"7", "WORKORDERID":"7",
     * "subject":"Printer", "udf_fields":" red big"}.
     */
    private JSONArray getJSONDataToIndex(SelectQuery sql, String baseTable) throws Exception {
        JSONArray jsonArr = new JSONArray();
        SDQueryExecutor.execQuery(sql, new SDQueryExecutor.SDDataSetTransformer<Long>() {
            @Override
            public Long transform(DataSet ds) {
                try {
					TableDefinition baseTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
					String pkColumnName = (String) baseTableObj.getPrimaryKey().getColumnList().get(0);
					logger.log(Level.FINE, "Indexing for table {0}", baseTable);
					while (ds.next()) {
						JSONObject json = new JSONObject();
						// The pk column must be among the selected columns under its own name,
						// which getSelectQuery and getSubSelectQuery provide.
						String idValue = ds.getValue(pkColumnName).toString();
						StringBuilder additionalFieldData = new StringBuilder();						
						json.put("id", idValue);
						int j = 1;
						int colCnt = ds.getColumnCount();
						boolean isUDFFieldsAdded = false;
						// UDF columns are collected into a single "udf_fields" value
						while (j <= colCnt) {
						String colName = ds.getColumnName(j);
						 String colVal = ds.getAsString(j++);
							if(colVal != null && !colVal.isEmpty()){
								// The name test ignores case, so both UDF_CHAR1 and udf_char1 go
								// into udf_fields.
								if (colName.toLowerCase().contains("udf")) {
									additionalFieldData.append(" ").append(colVal);
									isUDFFieldsAdded = true;
								} else {
									json.put(colName, colVal);
								}
							}
						}
						// udf_fields is added only when some UDF column had a value.
						if (isUDFFieldsAdded) {
						json.put("udf_fields", additionalFieldData.toString());
						}					
						jsonArr.put(json);
					}
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception while getting data set {0}", e);
				}
                // Errors inside the transformer are logged, and the rows converted before the
                // error are kept.
                return null;
            }
        });
        return jsonArr;
    }
    
    /**
     * Adds udf_fields from the module's sub-module tables to the main rows. The table list is
     * filtered by helpdesk, queried in groups of up to four tables, and matched to rows by id. For
     * example, with tables UDF_A, UDF_A_5 and UDF_A_6 and default helpdesk 1, helpdesk 1 keeps
     * UDF_A and helpdesk 5 keeps UDF_A_5.
     */
    private JSONArray mergeUDFData(JSONArray dataArray, Long moduleId, ArrayList pkValuesAddSubList, Long helpdeskID) throws Exception {
        ArrayList<String> cachedSubTables = (ArrayList) ALL_SUBMODULE_TABLES.get(moduleId);
        // Filter a copy so the cached sub module tables stay intact for other portals
        final ArrayList<String> indexSubTable = cachedSubTables == null ? null : new ArrayList<>(cachedSubTables);
        // indexSubTable is non-null whenever a helpdesk id is given, because that id is set only
        // for modules with sub-module tables.
        if (helpdeskID != null) {
            if (helpdeskID.equals(MDHSettings.getInstance().getDefaultHelpdeskId())) {
                Set<Long> helpdeskIDs = MDHSettings.getInstance().getAllHelpdeskNames().keySet();
                helpdeskIDs.remove(helpdeskID);
                for (Long portalID : helpdeskIDs) {
                    indexSubTable.removeIf(element -> element.endsWith("_" + portalID));
                }
            } else {
                indexSubTable.removeIf(element -> !element.endsWith("_" + helpdeskID));
            }
        }
        ArrayList subTablesList = new ArrayList();
        JSONArray udfArray = new JSONArray();
        int indexQuerySize = Integer.parseInt(getLuceneSettingValue("IndexquerySize"));
        if (indexSubTable != null && !indexSubTable.isEmpty()) {
            for (int k = 0; k < indexSubTable.size(); k++) {
                TableDefinition baseTableObj = MetaDataUtil.getTableDefinitionByName(indexSubTable.get(k));
                // Tables with a single column have nothing to add beyond the key and are left out
                // of the query.
                if (baseTableObj.getColumnList().size() > 1) {
                    subTablesList.add(indexSubTable.get(k));
                }
                // A query runs for every four collected tables and at the last table; for example,
                // six qualifying tables give a query of four and a query of two.
                if (subTablesList.size() == 4  || k == indexSubTable.size() - 1) {
                    SelectQuery sql = getSubSelectQuery(moduleId, subTablesList, pkValuesAddSubList);
                    // At most IndexquerySize joined rows are read per query.
                    sql.setRange(new Range(1, indexQuerySize));
                    // The pk column for the "id" value is looked up on the table named by the
                    // current loop entry.
                    udfArray.putAll(getJSONDataToIndex(sql, indexSubTable.get(k)));
                    subTablesList.clear();
                }
            }
        }      
        return mergeJSONArray(dataArray, udfArray);
    }

    /**
     * For each main row, copies udf_fields from the first UDF record with the same id, replacing
     * any udf_fields the row already had. Rows without a match are kept unchanged, and the order
     * of the main array is preserved.
     */
    private JSONArray mergeJSONArray(JSONArray dataArray, JSONArray udfArray) {
        JSONArray mergedArray = new JSONArray();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject entityData = dataArray.getJSONObject(i);
            String entityID = entityData.getString("id");
            for (int j = 0; j < udfArray.length(); ++j) {
                JSONObject udfData = udfArray.getJSONObject(j);
                String udfID = udfData.getString("id");
                // Only the first matching record is used, so a second record for the same id, for
                // example from another group of four tables, is ignored.
                if (entityID.equals(udfID)) {
                    if (udfData.has("udf_fields")) {
                        entityData.put("udf_fields", udfData.getString("udf_fields"));
                    }
                    break;
                }
            }
            mergedArray.put(entityData);
        }
        return mergedArray;
    }
	
	/**
	 * Loads each module's IndexSubModuleTable names into ALL_SUBMODULE_TABLES, leaving out modules
	 * without any and never removing existing entries.
	 */
	private void addSubModuleTableName() throws Exception {
		Iterator it = getSearchModules().getRows("SearchModule");
		while (it.hasNext()) {
			Row row = (Row) it.next();
			Long moduleID = (Long) row.get("MODULEID");
			Criteria indexSubCri = new Criteria(Column.getColumn("IndexSubModuleTable", "MODULEID"), moduleID, QueryConstants.EQUAL);
			DataObject indexSubTableDO = SDPersistenceBeanUtil.ALL_PORTAL_READONLY_PERSISTENCE.get("IndexSubModuleTable",indexSubCri);
			ArrayList<String> tableNames = new ArrayList();
			Iterator indexSubTableItr = indexSubTableDO.getRows("IndexSubModuleTable", indexSubCri);
			while(indexSubTableItr.hasNext()) {
				Row indexSubTableRow = (Row) indexSubTableItr.next();
				tableNames.add(indexSubTableRow.getString("NAME"));
			}
			// Leaving out empty lists keeps such modules on the single-pass path of
			// indexDocuments.
			if (! tableNames.isEmpty()) {
				ALL_SUBMODULE_TABLES.put(moduleID, tableNames);
			}
		}
	}
	
	/**
	 * Requeues full reindexing for the named modules. For each helpdesk, the module's pending rows
	 * are replaced by one add row per base-table row of that helpdesk; assets and CMDB are skipped
	 * where their module is disabled. The module's setting is then set to "false" and its index
	 * folder deleted. The in-memory map is not filled here, since only setIndexData loads these
	 * rows into it. The caller's helpdesk id is restored at the end.
	 */
	public void insertModuleIDs(String[] moduleNames){
            Long portalID  = MDHThreadLocal.getHelpdesk();            
		try {
			String filePath = SDDataManager.getInstance().getRootDir() + "LuceneIndex" + File.separator;
			DataObject dataObject = DataAccessUtil.getInstance().get("SearchModule", new Criteria(Column.getColumn("SearchModule","NAME"), moduleNames, QueryConstants.IN));
			Iterator iter =  dataObject.getRows("SearchModule");
			while(iter.hasNext()){
				Row searchModuleRow =  (Row) iter.next();
				String baseTable = searchModuleRow.getString("BASETABLE");
				Long moduleId = searchModuleRow.getLong("MODULEID");
				String moduleName = searchModuleRow.getString("NAME");
				if(baseTable != null && moduleId != null){
					File indexDirectory = new File(filePath + moduleName + "_index");
					TableDefinition basetTableObj = MetaDataUtil.getTableDefinitionByName(baseTable);
					String pkColumnName = (String) basetTableObj.getPrimaryKey().getColumnList().get(0);
                                        // The thread-local helpdesk is switched for each helpdesk
                                        // so the module-enabled checks apply to it.
                                        Set<Long> helpdeskIDs = MDHSettings.getInstance().getAllHelpdeskNames().keySet();
                                        for (Long helpdeskID : helpdeskIDs) {
                                            MDHThreadLocal.setHelpdeskId(helpdeskID);
                                            String module = moduleName;
                                            boolean skipReindex = false;
                                            // Disabled asset or CMDB modules keep their existing
                                            // pending rows for that helpdesk.
                                            if ("asset_asset".equals(module) && !ServiceDeskUtil.getInstance().isModuleEnabled("Assets")) {
                                                skipReindex = true;
                                            } else if ("cmdb".equals(module) && !ServiceDeskUtil.getInstance().isModuleEnabled("CMDBModule")) {
                                                skipReindex = true;
                                            }
                                            if (skipReindex) {
                                                logger.log(Level.INFO, "Skipping {0} module reindexing for helpdeskID {1}", new Object[]{module, helpdeskID});
                                                continue;
                                            }
                                            // Only this helpdesk's pending rows for the module are
                                            // removed, so the rows of other helpdesks survive.
                                            Criteria cri = new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, QueryConstants.EQUAL);
                                            cri = cri.and(new Criteria(Column.getColumn("PendingIndexRecords", "HELPDESKID"), helpdeskID, QueryConstants.EQUAL));
                                            SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITHOUT_NOTIFICATION.delete(cri);
                                            // Like the reIndexData insert, but filtered to this
                                            // helpdesk; for example, module 4 and helpdesk 2 add
                                            // "where HELPDESKID = 2".
                                            String query = "insert into PendingIndexRecords(RECORDID,MODULEID,PKCOLUMNVALUE,OPERATIONID, HELPDESKID) SELECT " + pkColumnName + "," + moduleId + "," + pkColumnName + ",1 , HELPDESKID FROM " + baseTable+" where HELPDESKID = "+helpdeskID;
                                            logger.log(Level.INFO, "insert query =  {0}", query);
                                            try {
                                                SDQueryExecutor.execQuery(query, new SDQueryExecutor.SDDataSetTransformer<Long>() {
                                                    @Override
                                                    public Long transform(DataSet ds) {
                                                        return null;
                                                    }
                                                });
                                            } catch (Exception e) {
                                                logger.log(Level.SEVERE,"Exception while inserting rows to PendingIndexRecords for "+moduleName + " module {0}",e);
                                            }
                                        }
                                        // addDocumentsToIndex flips this setting back to "true"
                                        // after committing the module's documents.
                                        updateLuceneSettings(moduleName,"false");
                                        // The whole index folder is removed, so the next indexing
                                        // run starts with empty subdirectories.
                                        if(indexDirectory.exists()){
                                            FileUtils.deleteDirectory(indexDirectory);
                                        }

				}
			}
			
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while reindexing the data {0}", ex);
		}finally{
                    // Restores the helpdesk id that was current on entry, which the per-helpdesk
                    // loop changed.
                    MDHThreadLocal.setHelpdeskId(portalID);
                }
	}
}
