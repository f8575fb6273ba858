package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Replaces old-schema values in conditions by their current values.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class WhereExpressionValueReplacer {

    static boolean initTransform(SelectQueryStatement selectQuery) {
        return false;
    }
}
