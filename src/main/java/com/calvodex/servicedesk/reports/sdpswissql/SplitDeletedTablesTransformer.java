package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Replaces a deleted table that was split into several tables by those tables.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class SplitDeletedTablesTransformer {

    static boolean transformSplitTables(SelectQueryStatement selectQuery) {
        return false;
    }
}
