package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Moves old-schema columns that now live in another table to that table.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class ColumnMover {

    static boolean moveColumns(SelectQueryStatement selectQuery) {
        return false;
    }
}
