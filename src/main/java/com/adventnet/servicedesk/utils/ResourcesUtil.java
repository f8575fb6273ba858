package com.adventnet.servicedesk.utils;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.taskengine.Scheduler;

import java.util.Locale;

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

    /** The language of the user's texts: users keep none of their own here, so the server's. */
    public Locale getLocale(Long userId) {
        return Locale.getDefault();
    }
}
