package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

/**
 * Questions about the API framework's entities, and criteria helpers.
 */
public class APIFrameworkUtil {

    /** True when the entity metadata marks the entity's records as cached ("cacheable"). */
    public static boolean isEntityDataCached(Entity entity) {
        return entity != null && entity.isCacheable();
    }

    /** The two criteria joined with AND; either may be null. */
    public static Criteria mergeCriteria(Criteria first, Criteria second) {
        return SDPAPIUtil.mergeCriteria(first, second);
    }

    /** The two criteria joined with AND, or with OR when isAnd is false; either may be null. */
    public static Criteria mergeCriteria(Criteria first, Criteria second, boolean isAnd) {
        return SDPAPIUtil.mergeCriteria(first, second, isAnd);
    }
}
