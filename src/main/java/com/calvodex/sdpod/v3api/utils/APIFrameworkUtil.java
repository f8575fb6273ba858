package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

/**
 * Helpers of the API framework.
 */
public class APIFrameworkUtil {

    /** The two criteria joined with AND, or with OR when isAnd is false; either may be null. */
    public static Criteria mergeCriteria(Criteria first, Criteria second, boolean isAnd) {
        return SDPAPIUtil.mergeCriteria(first, second, isAnd);
    }
}
