package com.adventnet.servicedesk.utils;

/**
 * The service desk's entry to the persistence layer and its shared services.
 */
public class ResourcesUtil extends DataAccessUtil {

    private static final ResourcesUtil INSTANCE = new ResourcesUtil();

    public static ResourcesUtil getInstance() {
        return INSTANCE;
    }
}
