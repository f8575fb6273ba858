package com.calvodex.sdpod.v3api.interfaces;

import com.adventnet.servicedesk.util.CacheUtil;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

/**
 * The service desk's side of the API framework: what the framework asks of the application.
 */
public class ApiInterfaceUtil {

    private static final ApiInterfaceUtil INSTANCE = new ApiInterfaceUtil();

    public static ApiInterfaceUtil getApiInterfaceImpl() {
        return INSTANCE;
    }

    /** After a write of a cacheable entity's record: its cached records are read again on next use. */
    public void handleCache(Entity entity, EntityBeanObject entityJSON, Long entityId, EntityOperation operation) {
        CacheUtil.removeFromCache(entity.getCacheKey());
    }
}
