/*
 * Guards database writes made while an HTTP GET request is being served, as the "CSRF
 * Vulnerability found" message shows, using exclusions read from the configuration directory.
 * There are two paths. recordDBModification compares the touched tables against the set from
 * CSRFTables.txt, logs each flagged write, and throws only when prePersistence is on.
 * checkForViolation runs only after initialise and rejects changes to tables or columns not listed
 * in CSRFColumns.txt. Both paths read static state: the table set, the excluded columns and whole
 * tables, and the flags from csrfdetection-conf.properties. getInstance creates the instance
 * lazily, and its constructor loads the table set and the flags.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.interceptor.ModifyPersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceRequest;
import com.adventnet.persistence.internal.Operation;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.utils.MSPThreadLocal;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class CSRFDetectionUtil {

    private static CSRFDetectionUtil csrfdetection = null;
    private static Logger logger = Logger.getLogger(CSRFDetectionUtil.class.getName());
    /**
     * Lower-cased table names from CSRFTables.txt. They are read as a whitelist or a blacklist
     * depending on enable_whitelisting.
     */
    private static HashSet<String> interestedTables = null;
    /**
     * Replaced by the constructor and by initialise. It supplies the prePersistence,
     * enable_whitelisting and printRequestParams flags.
     */
    public static Properties props = null;

    /**
     * loadTables reloads the exclusion columns only if init is already true, that is, after an
     * earlier initialise.
     */
    public CSRFDetectionUtil() {
        loadTables();
        props = readConfProps();
    }

    /**
     * Set only after the exclusion columns load. Until then checkForViolation checks nothing, and
     * loadTables does not reload the exclusions.
     */
    private static boolean init = false;

    /**
     * If loading fails, init stays false and the exception is printed and rethrown. The exclusion
     * maps may then hold only the lines read before the failure.
     */
    public void initialise() throws Exception {
        try {
            loadExclusionColumns();
            props = readConfProps();
            init = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    public static CSRFDetectionUtil getInstance() {
        if (csrfdetection == null) {
            csrfdetection = new CSRFDetectionUtil();
        }
        return csrfdetection;
    }

    /**
     * Copies the set into a list for the list overload. A null set becomes an empty list, which
     * flags nothing.
     */
    public void recordDBModification(Set<String> tables, int operation, boolean fromPersistence) throws DataAccessException {
        List tableList;
        if (tables != null) {
            tableList = new ArrayList<>(tables);

        } else {
            tableList = new ArrayList<>();
        }
        recordDBModification(tableList, operation, fromPersistence);
    }

    /**
     * Every rejection surfaces as a thrown DataAccessException. Because the catch rethrows, the
     * method returns false whenever it returns at all.
     */
    public boolean checkForViolation(PersistenceRequest prequest) throws DataAccessException {

        final boolean NO_VIOLATION = false, VIOLATION = true;

        boolean hasViolation = NO_VIOLATION;
        try {

            if (MSPThreadLocal.get() != null) {
                // With no thread-local map or no request in it, nothing is checked.
                HttpServletRequest mspReq = (HttpServletRequest) MSPThreadLocal.get().get(MSPThreadLocal.REQUEST);

                if (mspReq != null) {
                    String reqMethod = mspReq.getMethod();
                    // Only GET requests are checked; writes made while serving other methods pass
                    // untouched.
                    if ("GET".equals(reqMethod)) {
                        if (init) {
                            DataObject dobject = null;

                            // Requests to /WSAction.do are exempt.
                            if ("/WSAction.do".equals(mspReq.getRequestURI())) {
                                return hasViolation;
                            }
                            int operationType = prequest.getOperationType();
                            // Operation types 603 and 604 are let through before any table check.
                            if (operationType == 603 || operationType == 604) {
                                return NO_VIOLATION;
                            }

                            //Get the list of tables in query and remove the full table list from it.
                            Set<String> tblNames = prequest.getTableList();
                            tblNames.removeAll(fullTableExclList);
                            // Drops tables whose whole name starts with USERAUDITLOG, matched
                            // case-sensitively. For example, USERAUDITLOG_X is removed but
                            // UserAuditLog is not.
                            Pattern pattern = Pattern.compile("USERAUDITLOG.*");
                            tblNames.removeIf(s -> pattern.matcher(s).matches());

                            boolean isEmpty = tblNames.isEmpty();

                            if (isEmpty) {
                                //Full Table tables are excluded
                                return NO_VIOLATION;
                            }

                            // With no column exclusions loaded, the non-empty table set cannot be
                            // covered, so the containsAll check below fails and the request
                            // throws.
                            if (excludeCols.isEmpty()) {
                                hasViolation = VIOLATION;
                            }
                            // Every remaining table needs at least one excluded column. For
                            // example, tables {A, B} with exclusions only for A fail here.
                            boolean excAllTbls = excludeCols.keySet().containsAll(tblNames);

                            // ADD and DELETE stop after this table-level check; other types go
                            // on to a column check.
                            if (!excAllTbls) {
                                //There are non excluded tables, throw exception;
                                logger.log(Level.SEVERE, "The final exclude tbl list is :{0}", tblNames);
                                logRequestDetails(mspReq);
                                throw new DataAccessException("There exists tables which are not configured in exclusion list");

                            } else if (operationType != PersistenceRequest.DELETE && operationType != PersistenceRequest.ADD) {
                                //Get the DataObject of the request. If there is none, check the columns of the updateQuery.

                                if (operationType == PersistenceRequest.UPDATE) {
                                    // For UPDATE the request's own DataObject is preferred over
                                    // the one held by Operation.
                                    ModifyPersistenceRequest request = (ModifyPersistenceRequest) prequest;
                                    dobject = request.getDataObject();
                                    logger.log(Level.FINEST, "The updquery is:" + request.getUpdateQuery());
                                    if (request.getUpdateQuery() != null) {
                                        logger.log(Level.INFO, "IN UPDATE Columns that might be affected:{0}", request.getUpdateQuery().getUpdateColumns());
                                    }
                                }
                                // Falls back to Operation.getDataObject() when the request carried
                                // no DataObject, or was not an UPDATE.
                                if (dobject == null) {
                                    dobject = Operation.getDataObject();
                                }
                                // In update-query mode, each updated column must be listed for its
                                // table unless that table is fully excluded. The first unlisted
                                // column throws.
                                if (dobject == null) {
                                    //no dobject present.
                                    ModifyPersistenceRequest request = (ModifyPersistenceRequest) prequest;
                                    UpdateQuery updQuery = request.getUpdateQuery();
                                    Map<Column, Object> columnObjectMap = updQuery.getUpdateColumns();
                                    Iterator<Column> colItr = columnObjectMap.keySet().iterator();

                                    while (colItr.hasNext() && !hasViolation) {
                                        Column col = colItr.next();
                                        //Check if the Column Index is Marked for Exclusion.
                                        String tblName = col.getTableAlias();
                                        if (!fullTableExclList.contains(tblName)) {
                                            List<Integer> exclColumnIndices = excludeCols.get(tblName);
                                            Integer columnIndex = col.getColumnIndex();

                                            if (!exclColumnIndices.contains(columnIndex)) {
                                                //ColumnIndex is not marked for exclusion
                                                logRequestDetails(mspReq);
                                                throw new DataAccessException("Column Not Marked for exclusion: " + col + " in updateQuery" + updQuery);
                                            }
                                        }
                                    }

                                } else {
                                    //DataObject mode
                                    Iterator<String> tblIterator = tblNames.iterator();
                                    while (tblIterator.hasNext() && !hasViolation) {
                                        String tblName = tblIterator.next();
                                        Iterator<Row> rIterator = dobject.getRows(tblName);
                                        List<Integer> exclColumnIndices = excludeCols.get(tblName);
                                        while (rIterator.hasNext()) {

                                            Row row = rIterator.next();
                                            List<Integer> cindices = row.getChangedColumnIndices();
                                            if (!exclColumnIndices.containsAll(cindices)) {
                                                //Some changed columns are not marked for exclusion
                                                logger.log(Level.FINEST, "Exception in indices for table {0} with exccolumnIndex:{1} and actualcolindex: {2}", new Object[]{tblNames, exclColumnIndices, cindices});
                                                logRequestDetails(mspReq);
                                                throw new DataAccessException("Not all ColumnIndices Not Marked for exclusion: " + cindices + " for table" + tblName + "in DataObject " + dobject);
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }

                }
            }

        } catch (DataAccessException e) {
            // Marks the violation and rethrows, so the caller sees only the exception.
            hasViolation = VIOLATION;
            throw e;
        }

        return hasViolation;
    }

    /**
     * Always logs the URI, method and Origin header. The parameter map is added only when
     * printRequestParams is "true".
     */
    private void logRequestDetails(HttpServletRequest mspReq) {
        if ("true".equals(props.getProperty("printRequestParams"))) {
            logger.log(Level.INFO, "{0},{1},{2},{3}", new Object[]{mspReq.getRequestURI(), mspReq.getMethod(), mspReq.getHeader("Origin"), parameterMapToString(mspReq.getParameterMap())});
        } else {
            logger.log(Level.INFO, "{0},{1},{2},{3}", new Object[]{mspReq.getRequestURI(), mspReq.getMethod(), mspReq.getHeader("Origin")});
        }
    }

    /**
     * Returns at once when ServiceDeskUtil.isSCPLicense() is true, or when the EnableCSRFDetection
     * setting is off or unreadable.
     */
    public void recordDBModification(List tables, int operation, boolean fromPrePersistence) throws DataAccessException {
        if (ServiceDeskUtil.isSCPLicense()) {
            return;
        }
        if (isCSRFEnabled()) {
            boolean handle = false;
            // A missing prePersistence key reads as false. Each call is handled on exactly one
            // path: with the flag off, only non-pre-persistence calls; with it on, only
            // pre-persistence calls of ADD, UPDATE or DELETE.
            Boolean isPrePersistenceEnabled = Boolean.valueOf(props.getProperty("prePersistence"));
            if (!fromPrePersistence && !isPrePersistenceEnabled) {
                handle = true;
            } else if (fromPrePersistence && isPrePersistenceEnabled) {
                handle = operation == PersistenceRequest.ADD || operation == PersistenceRequest.UPDATE
                        || operation == PersistenceRequest.DELETE;
            }
            if (handle) {
                HttpServletRequest mspReq = (HttpServletRequest) MSPThreadLocal.get().get(MSPThreadLocal.REQUEST);
                boolean isWhitelisted = "true".equals(props.getProperty("enable_whitelisting"));
                // Only GET requests other than /WSAction.do, with a request present in the
                // thread-local map, are examined.
                if (tables != null && mspReq != null && !"/WSAction.do".equals(mspReq.getRequestURI()) && "GET".equals(mspReq.getMethod())) {
                    for (int i = 0; i < tables.size(); i++) {

                        // Lower-cased to match the lower-cased entries of interestedTables.
                        String tableName = ((String) tables.get(i)).toLowerCase();
                        // In whitelist mode a listed table is flagged; otherwise an unlisted one
                        // is. For example, with whitelisting off and the file listing "x", a write
                        // to X passes and a write to Y is flagged.
                        if ((isWhitelisted && interestedTables.contains(tableName)) || (!isWhitelisted && !interestedTables.contains(tableName))) {
                            if ("true".equals(props.getProperty("printRequestParams"))) {
                                logger.log(Level.INFO, "{0},{1},{2},{3},{4}", new Object[]{mspReq.getRequestURI(), mspReq.getMethod(), mspReq.getHeader("Origin"), tables, parameterMapToString(mspReq.getParameterMap())});
                            } else {
                                logger.log(Level.INFO, "{0},{1},{2},{3}", new Object[]{mspReq.getRequestURI(), mspReq.getMethod(), mspReq.getHeader("Origin"), tables});
                            }
                            // With prePersistence off, the loop goes on and logs once per flagged
                            // table. With it on, the first flagged table throws.
                            logger.log(Level.SEVERE, "Bread Crumb of CSRF violation", new Exception("Stack trace"));
                            if (isPrePersistenceEnabled) {
                                throw new DataAccessException("CSRF Vulnerability found. Restricting DB Modification");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the properties file from the configuration directory. On any failure, prePersistence,
     * printRequestParams and enable_whitelisting are forced to "false".
     */
    public static synchronized Properties readConfProps() {
        logger.log(Level.INFO, "Reading Configuration for CSRF Detection");
        Properties properties = new Properties();
        FileInputStream fipStream = null;
        try {
            String filePath = new String(SDDataManager.getInstance().getConfDir()) + File.separator + "csrfdetection-conf.properties";
            fipStream = new FileInputStream(filePath);
            properties.load(fipStream);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while loading configuration properties", ex);
            properties.put("prePersistence", "false");
            properties.put("printRequestParams", "false");
            properties.put("enable_whitelisting", "false");
        } finally {
            try {
                // The stream is closed if it was opened; close errors are ignored.
                if (fipStream != null) {
                    fipStream.close();
                }
            } catch (IOException ex) {

            }
        }
        return properties;
    }

    /**
     * Maps a canonical table name to the indices of columns whose changes are allowed during GET.
     */
    private static HashMap<String, List<Integer>> excludeCols = null;
    /**
     * Tables excluded as a whole, from "Table.*" lines.
     */
    private static HashSet<String> fullTableExclList = null;

    /**
     * Rebuilds both exclusion collections from CSRFColumns.txt, one "Table.Column" or "Table.*"
     * per line, skipping lines that start with #. A missing file leaves both collections empty. A
     * bad line throws.
     */
    private static void loadExclusionColumns() throws Exception {
        logger.log(Level.INFO, "Loading Interested Tables & Columns......");
        excludeCols = new HashMap<>();
        fullTableExclList = new HashSet<>();
        BufferedReader br = null;
        try {
            String path = new String(SDDataManager.getInstance().getConfDir()) + File.separator + "CSRFColumns.txt";
            File file = new File(path);
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String lineData = br.readLine();
                while (lineData != null) {
                    if (!lineData.startsWith("#")) {
                        lineData.split(".");
                        // Splits at the first dot, so "T.C" gives table T and column C. A blank
                        // line, a line with no dot, or a line ending in a dot throws.
                        int idx = lineData.indexOf(".");
                        if (idx == -1 || idx == lineData.length() - 1) {
                            throw new Exception("Problem while splitting the linedata:" + lineData);
                        }
                        String tableName = lineData.substring(0, idx);
                        String columnName = lineData.substring(idx + 1);
                        logger.log(Level.INFO, "loading table :{0} and column: {1}", new Object[]{tableName, columnName});
                        // The name must resolve through MetaDataUtil. The canonical
                        // td.getTableName() is stored, not the raw text.
                        TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
                        if (td == null) {
                            throw new Exception("Table with name '" + tableName + "' does not exist");
                        }
                        if (columnName.equals("*")) {
                            //whole table is excluded
                            fullTableExclList.add(td.getTableName());
                            lineData = br.readLine();
                            continue;
                        }
                        ColumnDefinition cd = td.getColumnDefinitionByName(columnName);
                        if (cd == null) {
                            throw new Exception("Column with name '" + columnName + "' in table '" + tableName + "' does not exist");
                        }
                        // Indices go into a list, so a column listed twice appears twice.
                        int columnIndex = cd.index();
                        List idxSet = excludeCols.get(td.getTableName());
                        if (idxSet == null) {
                            idxSet = new ArrayList();
                            excludeCols.put(td.getTableName(), idxSet);
                        }
                        idxSet.add(Integer.valueOf(columnIndex));
                    }
                    lineData = br.readLine();
                }

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error reading file - possible ppm case", ex);
            throw ex;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {

            }
        }
        logger.info("loaded excl cols are:" + excludeCols);
        logger.info("loaded excl tables are:" + fullTableExclList);
    }

    /**
     * Rebuilds interestedTables, skipping # lines. Errors are logged, not thrown. If the exclusion
     * reload fails, the table file is not read and the set stays empty.
     */
    public static synchronized void loadTables() {
        interestedTables = new HashSet<>();
        BufferedReader br = null;
        try {
            if (init) {
                loadExclusionColumns();
            }
            logger.log(Level.INFO, "Loading Interested Tables......");
            String path = new String(SDDataManager.getInstance().getConfDir()) + File.separator + "CSRFTables.txt";
            File file = new File(path);
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String tableName = br.readLine();
                while (tableName != null) {
                    if (!tableName.startsWith("#")) {
                        interestedTables.add(tableName.toLowerCase());
                    }
                    tableName = br.readLine();
                }

            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error reading file - possible ppm case", ex);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {

            }
        }
    }

    /**
     * Turns each String[] value into its Arrays.toString form for logging. For example, {"a", "b"}
     * becomes "[a, b]".
     */
    public HashMap parameterMapToString(Map parameterMap) {
        HashMap resultMap = new HashMap();
        for (Object entryKey : parameterMap.keySet()) {
            String key = (String) entryKey;
            String[] value = (String[]) parameterMap.get(key);
            resultMap.put(key, Arrays.toString(value));
        }
        return resultMap;
    }

    /**
     * Reads isEnabled of the EnableCSRFDetection global setting. Any failure is logged and counts
     * as disabled.
     */
    private boolean isCSRFEnabled() {
        boolean isEnabled = false;
        try {
            isEnabled = ServiceDeskUtil.getInstance().getGlobalConfigParamValueAsBooleanLiteral("EnableCSRFDetection", "isEnabled");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error reading global config value", e);
        }

        return isEnabled;
    }
}
