/*
 * Builds queries and reads DataObjects through a Parser bound to one table. getParserInstance
 * supplies that parser, and getDefaultSelectQuery assembles a SelectQuery from the parser's base
 * query, joins, select columns, sort columns and base criteria. The get method runs these queries
 * through the read-only persistence handle. DataObject lookups try an entity's handler cache
 * first, then the cache repository under a cache key, and finally a fresh default query whose
 * result is stored back into that cache. Row helpers delegate to the parser, the criteria
 * factories build single-column conditions, and update and delete choose between two data-access
 * utilities by a Boolean flag.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.servicedesk.ServiceDeskException;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.APIHandler;
import com.calvodex.sdpod.v3api.handlerimpl.CachedEntityHandler;
import com.calvodex.servicedesk.utils.SDPersistenceBeanUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DataObject Processing
 *
 */
public class CommonDO {
    /**
     * Shared with subclasses; it records SEVERE query and argument failures and a FINE note when
     * an id collection is too large to turn into criteria.
     */
    protected static final Logger LOGGER = Logger.getLogger(CommonDO.class.getName());
    /**
     * Stays null until the first getInstance call, which assigns it.
     */
    private static CommonDO util = null;
    public static final int ADD_THRESHOLD = 50;
    public static final int DELETE_THRESHOLD = 50;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     * An exception from the constructor is swallowed, which leaves the result null.
     */
    public static CommonDO getInstance() {
        if (util == null) {
            try {
                if (util == null) {
                    util = new CommonDO();
                }
            } catch (Exception e) {
            }
        }
        return util;
    }

/**
 * Wrapper of DataObject
 *
 * this wrapper is used
 *      - to avoid null pointer exception
 *      - maintainer for DataObject using the wrapper can easily understand
 *      - tag datatype of column value after conversion
 */
public interface Parser<T> {

    /**
     * Every default query, row lookup and value access in ParserImpl is bound to this table. A
     * name that fails CommonUtil.isValidString makes getDefaultSelectColumn and getBaseSelectQuery
     * return null.
     */
    public String getTableName();

    /**
     * Fallback used by getDefaultSelectQuery only when getDefaultJoins does not return a valid
     * collection.
     */
    public Join getDefaultJoin();

    /**
     * When valid, this list takes the place of getDefaultJoin and every element is added to the
     * query.
     */
    public List<Join> getDefaultJoins();

    /**
     * Fallback select column, used when getDefaultSelectColumns does not return a valid
     * collection.
     */
    public Column getDefaultSelectColumn();

    public List<Column> getDefaultSelectColumns();

    /**
     * Fallback sort column, used when getDefaultSortColumns does not return a valid collection.
     */
    public SortColumn getDefaultSortColumn();

    public List<SortColumn> getDefaultSortColumns();

    /**
     * Starting point of getDefaultSelectQuery. A null result here stops the whole assembly, and
     * the default query is then null.
     */
    public SelectQuery getBaseSelectQuery();

    /**
     * When present, this criteria is placed in front of the query's own criteria with AND by
     * setBaseCriteria.
     */
    public Criteria getBaseCriteria();

    public void setBaseCriteria(SelectQuery selectQuery);

    public Row getRow();

    /**
     * This guard sits in front of every DataObject accessor below. The object must be non-null and
     * must contain the parser's table. A DataAccessException from containsTable propagates to the
     * caller.
     */
    public Boolean isValid(DataObject dataObject) throws DataAccessException;

    public Row getFirstRow(DataObject dataObject) throws DataAccessException;

    public Row getRow(Criteria criteria, DataObject dataObject) throws DataAccessException;

    public Iterator<Row> getRows(DataObject dataObject) throws DataAccessException;

    public Iterator<Row> getRows(Criteria criteria, DataObject dataObject) throws DataAccessException;

    /**
     * The column value is cast to T without a type check, so a mismatch only shows up where the
     * caller uses the value as T.
     */
    public T getValue(String columnName, Row row) throws Exception;

    public T getValue(String columnName, DataObject dataObject) throws Exception;

    /**
     * Collects the distinct non-null values of one column across all rows of the table.
     */
    public Collection<T> getValues(String columnName, DataObject dataObject) throws Exception;

    public void setValue(String columnName, Object value, Row row);

    /**
     * Writes the value into the column of every row of the table that matches the criteria.
     */
    public void setValue(String columnName, Object value, Criteria criteria, DataObject dataObject) throws DataAccessException;
}

/**
 * Default parser behaviour: a subclass needs to supply only getTableName. Each lookup returns null
 * instead of throwing when its arguments are null or the table is absent.
 */
public abstract class ParserImpl<T> implements Parser<T> {

    @Override
    public Join getDefaultJoin() {
        return null;
    }

    @Override
    public List<Join> getDefaultJoins() {
        return null;
    }

    @Override
    public Column getDefaultSelectColumn() {
        // "*" selects all columns of the table. Without a valid table name there is nothing to
        // select, so null is returned.
        if (CommonUtil.isValidString(getTableName())) {
            return Column.getColumn(getTableName(), "*");
        }
        return null;
    }

    @Override
    public List<Column> getDefaultSelectColumns() {
        return null;
    }

    @Override
    public SortColumn getDefaultSortColumn() {
        return null;
    }

    @Override
    public List<SortColumn> getDefaultSortColumns() {
        return null;
    }

    @Override
    public SelectQuery getBaseSelectQuery() {
        if (CommonUtil.isValidString(getTableName())) {
            // Returns a query over the table alone, with no columns, joins or criteria;
            // getDefaultSelectQuery adds those afterwards.
            return new SelectQueryImpl(Table.getTable(getTableName()));
        }
        return null;
    }

    @Override
    public Criteria getBaseCriteria() {
        return null;
    }

    /*
     * update actual criteria with base criteria
     */
    @Override
    public void setBaseCriteria(SelectQuery selectQuery) {

        // The query is left untouched when there is no base criteria or no query. For example,
        // base criteria A combined with query criteria B becomes A AND B, while a query with no
        // criteria receives A alone.
        Criteria baseCriteria=getBaseCriteria();
        if(CommonUtil.isValid(baseCriteria)
                && CommonUtil.isValid(selectQuery)){

            // by default effects :: base and (actual)
            Criteria criteria=selectQuery.getCriteria();
            if(CommonUtil.isValid(criteria)){
                selectQuery.setCriteria(baseCriteria.and(criteria));
            }else{
                selectQuery.setCriteria(baseCriteria);
            }
        }
    }


    @Override
    public Row getRow() {
        return new Row(getTableName());
    }

    @Override
    public Boolean isValid(DataObject dataObject) throws DataAccessException {
        return dataObject!=null && dataObject.containsTable(getTableName());
    }

    @Override
    public Row getFirstRow(DataObject dataObject) throws DataAccessException {
        return isValid(dataObject)? dataObject.getFirstRow(getTableName()) :null;
    }

    @Override
    public Row getRow(Criteria criteria, DataObject dataObject) throws DataAccessException {
        // A null criteria yields null rather than matching every row.
        if(criteria!=null && isValid(dataObject)){
            return dataObject.getRow(getTableName(), criteria);
        }
        return null;
    }

    @Override
    public Iterator<Row> getRows(DataObject dataObject) throws DataAccessException {
        if(isValid(dataObject)){
            return dataObject.getRows(getTableName());
        }
        return null;
    }

    @Override
    public Iterator getRows(Criteria criteria, DataObject dataObject) throws DataAccessException {
        if(criteria!=null && isValid(dataObject)){
            return dataObject.getRows(getTableName(), criteria);
        }
        return null;
    }

    @Override
    public T getValue(String columnName, Row row) {
        if(columnName!=null && row!=null){
            return (T)row.get(columnName);
        }
        return null;
    }

    @Override
    public T getValue(String columnName, DataObject dataObject) throws DataAccessException {
        if(isValid(dataObject)){
            // Only the first row of the table is read; any further rows are ignored.
            Row row=getFirstRow(dataObject);
            return getValue(columnName,row);
        }
        return null;
    }

    @Override
    public Collection<T> getValues(String columnName, DataObject dataObject) throws DataAccessException {
        // LinkedHashSet drops repeated values and keeps them in first-seen order. For example,
        // rows holding 3, 5, 3 and null give [3, 5].
        Collection<T> values=new LinkedHashSet<T>();
        Iterator iterator=getRows(dataObject);
        // For an invalid DataObject, getRows returns null; this check skips that case, so the
        // method always returns a set, which is empty in that case.
        if(CommonUtil.isValidIterator(iterator)){
            while(iterator.hasNext()){
                Row row=(Row)iterator.next();
                T value=getValue(columnName, row);
                if(value!=null){
                    values.add(value);
                }
            }
        }
        return values;
    }

    @Override
    public void setValue(String columnName, Object value, Row row) {
        // A null value passes this check and is written into the row, which is not the case in the
        // criteria form below.
        if(columnName!=null && row!=null){
            row.set(columnName, value);
        }
    }

    @Override
    public void setValue(String columnName, Object value, Criteria criteria, DataObject dataObject) throws DataAccessException {
        // A null value is ignored here, so this form cannot set a column to null.
        if(columnName!=null && value!=null && criteria!=null && isValid(dataObject)){
            dataObject.set(getTableName(), columnName, value, criteria);
        }
    }

}

/**
 * Each call builds a new anonymous parser whose table name is null. All the row, query and cache
 * helpers below take their table binding from the parser returned here.
 */
public <T> Parser getParserInstance() {
        return new ParserImpl() {
            @Override
            public String getTableName() {
                return null;
            }
        };
    }

   /**
    * Builds a criteria on the column with a null comparison value. Any comparator of 0 or more is
    * accepted; a negative comparator gives null.
    */
   public Criteria getCriteria(int comparator, String tableName, String columnName){
        Criteria criteria = null;
        if(comparator > -1){
            criteria = new Criteria(Column.getColumn(tableName, columnName), null, comparator);
        }
        return criteria; 
    }

    /**
     * Shared by the typed overloads below. A null id or a negative comparator gives null instead
     * of a criteria.
     */
    public Criteria getCriteria(int comparator, Object id, String tableName, String columnName){
        Criteria criteria = null;
        if(comparator > -1 && id != null){
            criteria = new Criteria(Column.getColumn(tableName, columnName), id, comparator);
        }
        return criteria; 
    }

    /**
     * The cast to Object selects the general overload. Without the cast, a Long argument would
     * resolve back to this same method and call itself.
     */
    public Criteria getCriteria(int comparator, Long id, String tableName, String columnName){
        return getCriteria(comparator, (Object)id, tableName, columnName);
    }


    public Criteria getCriteria(int comparator, UniqueValueHolder id, String tableName, String columnName) {
        return getCriteria(comparator, (Object)id, tableName, columnName);
    }
    
    /**
     * A Column value makes the criteria compare the column against another column rather than
     * against a literal.
     */
    public Criteria getCriteria(int comparator, Column ids, String tableName, String columnName){
        return getCriteria(comparator, (Object)ids, tableName, columnName);
    }

    /**
     * Passing the whole array as the value suits list comparators that test membership.
     */
    public Criteria getCriteria(int comparator, Long[] ids, String tableName, String columnName){
        return getCriteria(comparator, (Object)ids, tableName, columnName);
    }
    
    /**
     * A collection of up to 5000 ids becomes one criteria. For example, 4999 ids give a criteria,
     * while 5001 ids give null and a FINE log entry. A collection that fails isValidCollection
     * also gives null.
     */
    public Criteria getCriteria(int comparator, Collection<Long> ids, String tableName, String columnName){
        Criteria criteria = null;
        if(CommonUtil.isValidCollection(ids)){

            // collections larger than the array limit are not processed
            if (5000 >= ids.size()) {
                criteria = getCriteria(comparator, ids.toArray(new Long[ids.size()]), tableName, columnName);
            } else {
                LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
            }
        }
        return criteria;
    }

    /**
     * A join that fails CommonUtil.isValid is skipped. The query must be non-null whenever a valid
     * join is passed.
     */
    public void addJoin(Join join, SelectQuery selectQuery){
        if(CommonUtil.isValid(join)){
            selectQuery.addJoin(join);
        }
    }

    /**
     * Each element goes through the single-join form, so invalid elements are skipped one by one.
     */
    public void addJoin(List<Join> joins, SelectQuery selectQuery){
        if(CommonUtil.isValidCollection(joins)){
            Iterator<Join> iterator=joins.iterator();
            while(iterator.hasNext()){
                Join join=iterator.next();
                addJoin(join, selectQuery);
            }
        }
    }

    /**
     * Steps run in a fixed order: base query, joins, select columns, sort columns, then base
     * criteria. In each step a valid list wins over its single fallback; for example, when
     * getDefaultJoins returns null, getDefaultJoin is tried. The result is null when the parser
     * provides no base query.
     */
    public SelectQuery getDefaultSelectQuery(){

        Parser parser=getParserInstance();
        SelectQuery selectQuery=parser.getBaseSelectQuery();
        if(CommonUtil.isValid(selectQuery)){

            // join columns
            List<Join> joins=parser.getDefaultJoins();
            if(CommonUtil.isValidCollection(joins)){
                addJoin(joins,selectQuery);
            }else {
                Join join = parser.getDefaultJoin();
                addJoin(join, selectQuery);
            }

            // select columns
            List<Column> selectColumns=parser.getDefaultSelectColumns();
            if(CommonUtil.isValidCollection(selectColumns)){
                selectQuery.addSelectColumns(selectColumns);
            }else {
                Column selectColumn = parser.getDefaultSelectColumn();
                if(CommonUtil.isValid(selectColumn)){
                    selectQuery.addSelectColumn(selectColumn);
                }
            }

            // sort columns
            List<SortColumn> sortColumns=parser.getDefaultSortColumns();
            if(CommonUtil.isValidCollection(sortColumns)){
                selectQuery.addSortColumns(sortColumns);
            }else {
                SortColumn sortColumn = parser.getDefaultSortColumn();
                if(CommonUtil.isValid(sortColumn)){
                    selectQuery.addSortColumn(sortColumn);
                }
            }

            // update criteria with base criteria
            parser.setBaseCriteria(selectQuery);
        }
        return selectQuery;
    }

    /**
     * get dataObject based on default select keys for given parser
     *
     * @return
     */
    public DataObject getDefaultDataObject(){

        SelectQuery selectQuery=getDefaultSelectQuery();

        if(CommonUtil.isValid(selectQuery)){
            try {
                // A DataAccessException is logged here. A null result therefore means either no
                // query could be built or the query failed.
                return get(selectQuery);
            } catch (DataAccessException exp) {
                LOGGER.log(Level.SEVERE, "Exception", exp);
                return null;
            }
        }
        return null;
    }
    
    /**
     * get Complete DataObject
     *
     * @return
     */
    public DataObject getDataObjectWithAllRecords(){
        return null;
    }


    /**
     * The caller's criteria is appended with AND after whatever criteria the default query already
     * carries, including the parser's base criteria. Null criteria or a table name that fails
     * isValidString give null.
     */
    public DataObject getDataObject(Criteria criteria) throws DataAccessException {
        DataObject dataObject=null;
        // In this class getDataObjectWithAllRecords returns null, so the database branch runs. The
        // in-memory filter below is used only when a full DataObject containing the parser's
        // table is supplied.
        DataObject completeDataObject=getDataObjectWithAllRecords();
        if(CommonUtil.isValid(criteria)){
            Parser parser= getParserInstance();
            if(CommonUtil.isValidString(parser.getTableName())){
                if(parser.isValid(completeDataObject)){
                    dataObject=completeDataObject.getDataObject(parser.getTableName(),criteria);
                }else {
                    SelectQuery selectQuery=getDefaultSelectQuery();
                    if(CommonUtil.isValid(selectQuery)){
                        Criteria selectQueryCriteria=selectQuery.getCriteria();
                        if(CommonUtil.isValid(selectQueryCriteria)){
                            // For example, a default query that carries base criteria A, together
                            // with caller criteria C, runs as A AND C.
                            selectQuery.setCriteria(selectQueryCriteria.and(criteria));
                        }else{
                            selectQuery.setCriteria(criteria);
                        }
                        dataObject=get(selectQuery);
                    }
                }
            }
        }
        return dataObject;
    }

    /**
     * get DataObject for given Entity
     *
     * Pre-Requisite :: Entity Handler
     *
     * @param entity
     * @return
     */
    public DataObject getDataObject(Entity entity){

        // A DataObject comes back only for a valid entity that has a valid cache key and a
        // CachedEntityHandler. Other handlers give null, and any exception while reaching the
        // handler is swallowed and also gives null.
        DataObject dataObject=null;
        if(CommonUtil.isValid(entity)){
            String cacheKey=entity.getCacheKey();
            if(CommonUtil.isValidString(cacheKey)){
                try{
                    APIHandler apiHandler=entity.getHandlerInstance();
                    if(apiHandler instanceof CachedEntityHandler){
                        dataObject=((CachedEntityHandler)apiHandler).getFromCache();
                    }
                }catch (Exception exp){
                    return null;
                }
            }
        }
        return dataObject;
    }

    /**
     * get DataObject from entity
     *
     * Pre-Requisite :: Entity Handler
     *
     * @param entityName
     * @return
     */
    public DataObject getDataObjectFromEntity(String entityName){

        DataObject dataObject=null;
        if(CommonUtil.isValidString(entityName)){
            Entity entity=Entity.getByName(entityName);
            dataObject= getDataObject(entity);
        }
        return dataObject;
    }

    /**
     *
     * get DataObject from Cache
     *
     * @param cacheKey
     * @return
     * @throws DataAccessException
     */
    public DataObject getDataObjectFromCache(String cacheKey) throws DataAccessException {
        // Reads the cache entry for the key, restricted to the parser's table. When the entry
        // lacks that table, the default query is run and its result is stored under the same key
        // with all of its table names, so the next call is served from the cache. A failed query
        // returns null, and nothing is cached.
        DataObject dataObject=null;
        if(true){
            Parser parser= getParserInstance();
            dataObject=(DataObject)CacheManager.getCacheRepository().getFromCache(
                    cacheKey,Collections.singletonList(parser.getTableName()),true);
            if(!parser.isValid(dataObject)){
                dataObject=getDefaultDataObject();
                if(parser.isValid(dataObject)){
                    CacheManager.getCacheRepository().addToCache(cacheKey,dataObject,dataObject.getTableNames());
                }
            }
        }
        return dataObject;
    }

    /**
     * get DataObject
     * <p>
     *
     * @param entityName
     * @param cacheKey
     * @return
     * @throws DataAccessException
     */
    public DataObject getDataObject(String entityName, String cacheKey) throws DataAccessException {
        // Lookup order: first the entity handler's cache, then the cache repository, which itself
        // falls back to the database. The entity's result is kept only when it contains the
        // parser's table.
        DataObject dataObject = null;
        if (true) {
            dataObject = getDataObjectFromEntity(entityName);
            if (!getParserInstance().isValid(dataObject)) {
                dataObject = getDataObjectFromCache(cacheKey);
            }
        }
        return dataObject;
    }
  
    /**
     * get the table name from a column
     *
     * @param column
     * @return
     */
    public static String getTableName(Column column){
        // Unwraps nested columns down to the innermost one and returns that column's table alias.
        // A null column throws NullPointerException on the first getColumn call.
        String tableName = null;
        
        while(column.getColumn() != null){
        	column = column.getColumn();
        }
        tableName = column.getTableAlias();
        return tableName;
    }

    /**
     * get the table name from a criteria
     *
     * @param criteria
     * @return
     * @throws DataAccessException
     */
    public static String getTableName(Criteria criteria) throws DataAccessException {
        // Walks a criteria tree recursively. When both branches exist, they must resolve to the
        // same table, otherwise a DataAccessException is thrown. Any other node must carry a
        // column. For example, (T.a = 1 AND T.b = 2) gives T, while (T.a = 1 AND U.b = 2) throws.
        String tableName = null;
        if(criteria.getLeftCriteria() != null && criteria.getRightCriteria() != null){
        	tableName = getTableName(criteria.getLeftCriteria());
        	String rightTabName = getTableName(criteria.getRightCriteria());
        	if(!tableName.equals(rightTabName)){
                throw new DataAccessException("The Criteria specified has conditions from different tables including "+tableName+" and "+rightTabName);
            }
        }
        else{
        	Column column = criteria.getColumn();
        	if(column == null){
                throw new DataAccessException("Column is null in criteria : "+criteria);
            }
        	tableName = getTableName(column);
        }
        return tableName;        
    }

    /**
     * create new row
     *
     * @return
     * @throws DataAccessException
     */
    public Row getRow() throws DataAccessException{
        // This and the row helpers below delegate to a new parser, so they take over its table
        // binding and its null-returning checks.
        Parser parser= getParserInstance();
        return parser.getRow();
    }

    /**
     * get first row of the DataObject
     *
     * @param dataObject
     * @return
     * @throws DataAccessException
     */
    public Row getFirstRow(DataObject dataObject) throws DataAccessException{
        Parser parser= getParserInstance();
        return parser.getFirstRow(dataObject);
    }

    /**
     * get the row specified by the condition
     *
     * @param criteria
     * @param dataObject
     * @return
     * @throws DataAccessException
     */
    public Row getRow(Criteria criteria, DataObject dataObject) throws DataAccessException{
        Parser parser= getParserInstance();
        return parser.getRow(criteria,dataObject);
    }

    /**
     * get iterator of rows specified by condition
     *
     * @param criteria
     * @param dataObject
     * @return
     * @throws DataAccessException
     */
    public Iterator<Row> getRows(Criteria criteria, DataObject dataObject) throws DataAccessException {
        Parser parser= getParserInstance();
        return parser.getRows(criteria, dataObject);
    }

    /**
     * add a new row to DataObject
     *
     * <p>
     * @param row
     * @param dataObject
     * @throws DataAccessException
     */
    public void addRow(Row row, DataObject dataObject) throws DataAccessException {

        // A null row or DataObject is ignored without any report.
        if(row!= null && dataObject!=null) {
            dataObject.addRow(row);
        }
    }

    /**
     * update an existing row of DataObject
     *
     * <p>
     * @param row
     * @param dataObject
     * @throws DataAccessException
     */
    public void updateRow(Row row, DataObject dataObject) throws DataAccessException {

        if(row!= null && dataObject!=null) {
            dataObject.updateRow(row);
        }
    }

    /**
     * get the DataObject specified by the selectQuery
     * <p>
     * @param condition -  SelectQuery
     * @return DataObject
     * @throws DataAccessException
     */
    public DataObject get(SelectQuery condition) throws DataAccessException
    {
        // Every query in this class, including the default and criteria lookups, runs through this
        // method on the read-only persistence handle.
        return SDPersistenceBeanUtil.READONLY_PERSISTENCE.get(condition);
    }

    /**
     * update dataObject
     *
     * <p>
     * @param dataObject
     * @param withNotification
     * @return
     * @throws Exception
     */
    public DataObject update(DataObject dataObject, Boolean withNotification) throws Exception {
        // The flag is tested with CommonUtil.isValid to choose between ResourcesUtil and
        // DataAccessUtil; delete below makes the same choice.
        if(CommonUtil.isValid(withNotification)) {
            return ResourcesUtil.getInstance().update(dataObject);
        }else {
            return com.adventnet.servicedesk.utils.DataAccessUtil.getInstance().update(dataObject);
        }
    }

    /**
     * delete records specified in the criteria
     *
     * @param criteria
     * @param withNotification
     * @throws Exception
     */
    public void delete(Criteria criteria, Boolean withNotification) throws Exception {
        if(CommonUtil.isValid(withNotification)) {
            ResourcesUtil.getInstance().delete(criteria);
        }else {
            com.adventnet.servicedesk.utils.DataAccessUtil.getInstance().delete(criteria);
        }
    }

     /**
     * get the deepest column of a column object
     *
     * @param column The column object whose base column is to be obtained
     *
     * @return Column whose base column is to obtained
     *
     */
    public Column getBaseColumn(Column column) {
        // Recursive form of the loop in getTableName(Column); it returns the innermost column
        // itself rather than its alias. A null argument gives null.
        if(column != null){
            Column baseColumn = column.getColumn();
            if(baseColumn == null){
                return column;
            }
            else{
                return getBaseColumn(baseColumn);
            }
        }
        
        return null;
    }

    /**
     * get rows specified in the dataObject under given table name
     *
     * @param tableName
     * @param criteria
     * @param dataObject
     * @return
     * @throws Exception
     */
    public Iterator getIterator(String tableName, Criteria criteria, DataObject dataObject) throws Exception {
        // A null criteria selects all rows of the table. A null table name or DataObject throws
        // ServiceDeskException with error code 18008 instead of returning null.
        if(tableName!= null && dataObject != null) {
            Iterator iterator = null;
            if(criteria == null){
                    iterator = dataObject.getRows(tableName); 
            }
            else{
                    iterator = dataObject.getRows(tableName, criteria); 
            }
            return iterator;
        }else {
            LOGGER.log(Level.SEVERE, "One or more of the following (tableName, dataObject) is null");
            ServiceDeskException sde = new ServiceDeskException("Invalid argument : One or more of the following (tableName, dataObject) is null.");
            sde.setErrorCode(18008);
            throw sde;
        }
    }

    /**
     * convert iterator to map
     *
     * @param keyColumnName
     * @param valueColumnName
     * @param iterator
     * @return
     * @throws Exception
     */
    public Map getAsMap(String keyColumnName, String valueColumnName, Iterator iterator) throws Exception {
        // The iterator is consumed. Later rows overwrite earlier ones that have the same key; for
        // example, keys 1, 2, 1 leave two entries, and key 1 holds the third row's value. Null
        // arguments throw ServiceDeskException with error code 18008.
        if(keyColumnName!= null && valueColumnName != null && iterator != null) {
            Map map = new HashMap();
            while(iterator.hasNext()){
                Row row = (Row)(iterator.next());
                map.put(row.get(keyColumnName),row.get(valueColumnName));
            }
            return map;
        }else {
            LOGGER.log(Level.SEVERE, "One or more of the following (keyColumnName, valueColumnName, iterator) is null");
            ServiceDeskException sde = new ServiceDeskException("Invalid argument : One or more of the following (keyColumnName, valueColumnName, iterator) is null.");
            sde.setErrorCode(18008);
            throw sde;
        }
    }

    /**
     * convert iterator to hashtable
     *
     * @param keyColumnName
     * @param valueColumnName
     * @param iterator
     * @return
     * @throws Exception
     */
    public Hashtable getAsTable(String keyColumnName, String valueColumnName, Iterator iterator) throws Exception {
        // Works like getAsMap, but Hashtable does not accept null keys or values, so a row with
        // null in either column throws NullPointerException.
        if(keyColumnName!= null && valueColumnName != null && iterator != null) {
            Hashtable table = new Hashtable();
            while(iterator.hasNext()){
                Row row = (Row)(iterator.next());
                table.put(row.get(keyColumnName),row.get(valueColumnName));
            }
            return table;
        }else {
            LOGGER.log(Level.SEVERE, "One or more of the following (keyColumnName, valueColumnName, iterator) is null");
            ServiceDeskException sde = new ServiceDeskException("Invalid argument : One or more of the following (keyColumnName, valueColumnName, iterator) is null.");
            sde.setErrorCode(18008);
            throw sde;
        }
    }

    /**
     * get dataObject using entity name from cache
     *
     * @param entityName
     * @return
     * @throws Exception
     */
    public DataObject getEntityDOFromName(String entityName) throws Exception {

        return getEntityDOFromEntity(Entity.getByName(entityName));
    }

    /**
     * get dataObject using entity from cache
     *
     * @param entity
     * @return
     * @throws Exception
     */
    public DataObject getEntityDOFromEntity(Entity entity) throws Exception {

        // Works only for entities that APIFrameworkUtil reports as cached. It reads the shared
        // cache under the entity's cache key and falls back to the handler's own cache. An
        // uncached entity is logged and raises SDPAPIException with code 4004.
        DataObject entityDO = null;
        if(APIFrameworkUtil.isEntityDataCached(entity)) {

            entityDO = (DataObject)CacheUtil.getFromCache(entity.getCacheKey());

            if(entityDO == null){
                APIHandler apiHandler=entity.getHandlerInstance();
                entityDO=((CachedEntityHandler) apiHandler).getFromCache();
            }

            return entityDO;
        }
        else {
            LOGGER.log(Level.SEVERE, "Entity data is not cached for entity : "+entity.getName()+" hence it returns null");

            SDPAPIException e = new SDPAPIException(4004);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * check is join is needed in query
     *
     * @param baseTableName
     * @param referencedTableName
     * @param joins
     * @return
     */
    public Boolean isJoinNeeded(String baseTableName, String referencedTableName, Collection<Join> joins){

        // Returns FALSE only when some join already links exactly this base table to this
        // referenced table. For example, with the join A to B, the arguments (A, B) give FALSE and
        // (B, A) give TRUE. Blank names or no joins give TRUE.
        if(CommonUtil.isValidString(baseTableName)
                && CommonUtil.isValidString(referencedTableName)){
            if(CommonUtil.isValidCollection(joins)){
                Iterator<Join> iterator=joins.iterator();
                while(iterator.hasNext()){
                    Join join=iterator.next();
                    if(join!=null){
                        if((baseTableName.equals(join.getBaseTableName()))
                                && referencedTableName.equals(join.getReferencedTableName())){
                            return Boolean.FALSE;
                        }
                    }
                }
            }
        }
        return Boolean.TRUE;
    }
   
}
