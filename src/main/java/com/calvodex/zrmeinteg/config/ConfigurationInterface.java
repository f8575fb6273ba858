package com.calvodex.zrmeinteg.config;

import org.json.JSONArray;

/**
 * The settings of the analytics integration (ZRConfigurator keeps them).
 */
public interface ConfigurationInterface {

    static ConfigurationInterface getInstance() {
        return ZRConfigurator.getInstance();
    }

    /** The value of the integration's setting, or null. */
    static String getConfigDetails(String parameter) throws Exception {
        return ZRConfigurator.getInstance().getConfigValue(parameter);
    }

    void saveSchedule(String type, String time) throws Exception;

    void scheduleTheRetentionPolicy(String month) throws Exception;

    /** The data centres of the cloud service, each with its serverUrl and accountsUrl. */
    JSONArray getClientGrids() throws Exception;

    boolean isZRDatabaseExists(String emailID, String atKey, String isZROP, String url, String accountsUrl, String dbName) throws Exception;
}
