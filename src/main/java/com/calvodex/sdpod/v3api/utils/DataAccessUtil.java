package com.calvodex.sdpod.v3api.utils;

/**
 * The API's entry to the persistence layer; it reads and writes as the service desk's DataAccessUtil does.
 */
public class DataAccessUtil extends com.adventnet.servicedesk.utils.DataAccessUtil {

    private static final DataAccessUtil INSTANCE = new DataAccessUtil();

    public static DataAccessUtil getInstance() {
        return INSTANCE;
    }
}
