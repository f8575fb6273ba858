package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Renames old-schema tables and columns to their current names.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class TableAndColumnNameChanger {

    static boolean replaceDeletedTables(SelectQueryStatement selectQuery) {
        return false;
    }
}
