package com.calvodex.servicedesk.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Security settings of the service desk.
 */
public class SecurityUtil {

    private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());

    private static final SecurityUtil INSTANCE = new SecurityUtil();
    private static final List<String> THROTTLE_TABLES = Arrays.asList("URLPatterns", "ThrottleExceededURLS", "ThrottleURLConfig", "IntegKeysThrottles");

    public static SecurityUtil getInstance() {
        return INSTANCE;
    }

    /** The rate-limit configurations with their URL patterns, URLs and integration keys, cached until one of their tables is written. */
    public DataObject getThrottleURLConfigs() throws DataAccessException {
        DataObject configs = (DataObject) CacheUtil.getFromCache("THROTTLE_URL_CONFIGS");
        if (configs == null) {
            configs = DataAccessUtil.getInstance().constructDataObject();
            for (String table : THROTTLE_TABLES) {
                SelectQuery query = new SelectQueryImpl(Table.getTable(table));
                query.addSelectColumn(Column.getColumn(table, "*"));
                configs.merge(DataAccessUtil.getInstance().get(query));
            }
            CacheUtil.addToCache("THROTTLE_URL_CONFIGS", configs, THROTTLE_TABLES);
        }
        return configs;
    }

    /** The name without parent-folder steps ("..") and folder separators, so that it names one folder. */
    public String removeDirectoryTraversalChars(String name) {
        return name == null ? null : name.replace("..", "").replace("/", "").replace("\\", "");
    }

    /** Records an outside program that the server runs, with its arguments (callers leave secrets out). */
    public static void logRemoteCommand(String purpose, String command) {
        LOGGER.log(Level.INFO, "Running a command: {0} {1}", new Object[] {purpose, command});
    }
}
