package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Replaces a deleted table by a sub-query over the current tables.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class TableReplacer {

    static boolean replaceDeletedTablesWithSubQuery(SelectQueryStatement selectQuery) {
        return false;
    }
}
