package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

/**
 * Rewrites old-schema tables and columns that map to API-backed ones.
 * The repository holds no mapping for this step, so it leaves every query unchanged.
 */
class APIMappingTransformer {

    static boolean transform(SelectQueryStatement selectQuery) {
        return false;
    }
}
