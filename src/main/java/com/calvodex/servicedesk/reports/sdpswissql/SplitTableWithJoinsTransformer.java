package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Replaces a split table by its parts, joined.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class SplitTableWithJoinsTransformer {

    static boolean transformSplitTable(SelectQueryStatement selectQuery) {
        return false;
    }
}
