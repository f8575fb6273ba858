/*
 * Serves sign-in settings from a cached copy of the whole LoginConfig table. getLoginConfigCache
 * loads it on a cache miss and ties the entry to LoginConfig, and getLoginConfigRecord filters
 * that copy in memory. updateLoginConfigValue writes to the table directly, so callers see the new
 * value once the cache is read again.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.Records;

import java.util.Collections;

/**
 * The sign-in settings (LoginConfig: CATEGORY, PARAMETER, PARAMVALUE), read once into the cache and
 * read again after the table is written.
 */
public class LoginConfigUtil {

    private static final String LOGIN_CONFIG_CACHE = "LOGIN_CONFIG_CACHE";

    /** Every sign-in setting. */
    public static Records getLoginConfigCache() throws Exception {
        Records records = (Records) CacheUtil.getFromCache(LOGIN_CONFIG_CACHE);
        // On a miss the whole table is read, not one category, so later lookups of any setting are
        // answered from memory.
        if (records == null) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("LoginConfig"));
            query.addSelectColumn(Column.getColumn("LoginConfig", "*"));
            records = Records.query(query);
            // Naming LoginConfig as the dependency ties the entry to that table, so a write such
            // as updateLoginConfigValue's leads the next call to reload.
            CacheUtil.addToCache(LOGIN_CONFIG_CACHE, records, Collections.singletonList("LoginConfig"));
        }
        return records;
    }

    /** The setting of the category and parameter, or null. */
    public static Record getLoginConfigRecord(String category, String parameter) throws Exception {
        // Linear scan of the cached records: the first whose CATEGORY and PARAMETER both equal the
        // arguments exactly (case-sensitive) wins. A null category or parameter throws
        // NullPointerException from equals.
        return getLoginConfigCache().stream()
                .filter(rec -> category.equals(rec.getString("CATEGORY")) && parameter.equals(rec.getString("PARAMETER")))
                .findFirst().orElse(null);
    }

    /** Changes the value of an existing setting. */
    public static void updateLoginConfigValue(String category, String parameter, String value) throws DataAccessException {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("LoginConfig");
        updateQuery.setUpdateColumn("PARAMVALUE", value);
        // Both columns must match, so only that one setting changes; when no row matches, nothing
        // is updated and no row is added.
        updateQuery.setCriteria(new Criteria(Column.getColumn("LoginConfig", "CATEGORY"), category, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("LoginConfig", "PARAMETER"), parameter, QueryConstants.EQUAL)));
        ResourcesUtil.getInstance().update(updateQuery);
    }
}
