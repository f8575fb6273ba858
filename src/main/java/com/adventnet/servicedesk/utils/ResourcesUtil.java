package com.adventnet.servicedesk.utils;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.taskengine.Scheduler;

/**
 * The service desk's entry to the persistence layer and its shared services.
 */
public class ResourcesUtil extends DataAccessUtil {

    private static final ResourcesUtil INSTANCE = new ResourcesUtil();

    public static ResourcesUtil getInstance() {
        return INSTANCE;
    }

    public Scheduler getTaskEngine() {
        return Scheduler.getInstance();
    }

    public CustomViewManager getCustomViewManager() {
        return new CustomViewManager();
    }
}
