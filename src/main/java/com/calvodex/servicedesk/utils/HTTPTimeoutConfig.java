/*
 * Stores and reads per-module HTTP connection and socket timeouts in the HTTPTimeoutConfig table.
 * getTimeoutConfig starts from built-in defaults and overwrites the two timeouts from the module's
 * row, or else from the "default" row. It also adds fixed values for the connection request
 * timeout and time to live. updateTimeoutConfig writes one module's timeouts back.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.logging.Logger;

import org.json.JSONObject;

public class HTTPTimeoutConfig {

    private static final Logger LOGGER = Logger.getLogger(HTTPTimeoutConfig.class.getName());
    /**
     * 60000 ms. It is always returned as-is and never read from the table.
     */
    private static final int CONNECTION_REQUEST_TIMEOUT = 60 * 1000;
    /**
     * 5000 ms. Like the request timeout, it is never read from the table.
     */
    private static final int CONNECTION_TIME_TO_LIVE = 5 * 1000;
     
    /**
     * Updates only existing rows whose MODULE matches, so no row is inserted for a new module.
     * Missing JSON keys throw from getString or getInt.
     */
    public static void updateTimeoutConfig(JSONObject config) throws Exception {
        LOGGER.info("Updating HTTP timeout configuration...");
        UpdateQueryImpl uq = new UpdateQueryImpl("HTTPTimeoutConfig");
        uq.setUpdateColumn("MODULE", config.getString("module"));
        uq.setUpdateColumn("CONNECTIONTIMEOUT", config.getInt("connectionTimeout"));
        uq.setUpdateColumn("SOCKETTIMEOUT", config.getInt("socketTimeout"));
        uq.setCriteria(new Criteria(Column.getColumn("HTTPTimeoutConfig","MODULE"), config.getString("module"), QueryConstants.EQUAL));
        DataAccessUtil.getInstance().update(uq);
    }

    public static JSONObject getTimeoutConfig() {
        return getTimeoutConfig("default");
    }

    public static JSONObject getTimeoutConfig(String module) {
        LOGGER.info("Fetching HTTP timeout configuration for module: " + module);
        // The 20000 ms values are kept whenever the lookup fails.
        JSONObject configJson = new JSONObject()
                                    .put("connectionTimeout", 20000)
                                    .put("socketTimeout", 20000)
                                    .put("connectionRequestTimeout", CONNECTION_REQUEST_TIMEOUT)
                                    .put("connectionTimeToLive", CONNECTION_TIME_TO_LIVE);
        try {                            
            Criteria modCriteria = new Criteria(Column.getColumn("HTTPTimeoutConfig","MODULE"), module, QueryConstants.EQUAL);
            Criteria defCriteria = new Criteria(Column.getColumn("HTTPTimeoutConfig","MODULE"), "default", QueryConstants.EQUAL);
            // Fetches the module row and the default row in one query, so one DataObject serves
            // the fallback.
            DataObject configDO = DataAccessUtil.getInstance().get("HTTPTimeoutConfig", modCriteria.or(defCriteria));
            if(configDO == null || !configDO.containsTable("HTTPTimeoutConfig")) {
                throw new Exception("HTTPTimeoutConfig table is empty");
            }
            // The module row is preferred. For example, a module with no row uses the default
            // row's timeouts. If neither row exists, config is null, the getInt call throws, and
            // the defaults stay.
            Row config = configDO.getRow("HTTPTimeoutConfig", modCriteria);
            if(config == null) {
                config = configDO.getRow("HTTPTimeoutConfig", defCriteria);
            }
            configJson.put("connectionTimeout", config.getInt("CONNECTIONTIMEOUT"))
                       .put("socketTimeout", config.getInt("SOCKETTIMEOUT"));
        } catch (Exception e) {
            // Any failure is logged rather than thrown, and the JSON built so far is returned.
            LOGGER.severe("Error fetching HTTP timeout configuration: " + e.getMessage());
        }
        return configJson;
    }
    
}
