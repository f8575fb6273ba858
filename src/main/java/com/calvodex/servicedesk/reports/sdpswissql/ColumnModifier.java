package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Rewrites old-schema column expressions to their current form.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class ColumnModifier {

    static boolean modifyColumns(SelectQueryStatement selectQuery) {
        return false;
    }
}
