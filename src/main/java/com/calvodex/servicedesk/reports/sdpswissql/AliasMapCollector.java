/*
 * Collects a case-insensitive alias-to-table map from the from items passed to
 * transformQuery(FromTable), and sets isMultipleAliasMissing when more than one table lacks an
 * alias. newInstance only forwards a non-null query to the inherited walk.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

import java.util.Optional;
import java.util.TreeMap;

class AliasMapCollector extends QueryTransformer {

    public AliasMapCollector(SelectQueryStatement sql) {
        super(sql);
    }

    @Override
    public void newInstance(SelectQueryStatement selectQuery) {
        if (selectQuery != null) {
            transformQuery(selectQuery);
        }
    }

    @Override
    public void transformQuery(FromTable fromTable) {
        if (fromTable != null) {
            if (fromTable.getTableName() instanceof String) {
                String tableName = removeQuotes((String) fromTable.getTableName());
                // A missing alias falls back to the table name, so FROM A, B maps A to A and B to
                // B.
                String aliasName = Optional.ofNullable(fromTable.getAliasName()).map(QueryTransformer::removeQuotes).orElse(tableName);
                if (aliasMap == null) {
                    // The map is case-insensitive, so later alias lookups ignore letter case.
                    aliasMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                }
                if (!aliasName.isEmpty()) {
                    aliasMap.put(aliasName, tableName);
                }
                // The empty key records a table without an alias; a second such table marks the aliases as ambiguous
                if (fromTable.getAliasName() == null) {
                    // In that example A stores the empty key; B finds it, sets the flag and
                    // re-puts A and B as self-mappings.
                    if (aliasMap.containsKey("")) { //No I18N
                        isMultipleAliasMissing = true;
                        aliasMap.put(tableName, tableName);
                        aliasMap.put(aliasMap.get(""), aliasMap.get("")); //No I18N
                    } else {
                        aliasMap.put("", tableName); //No I18N
                    }
                }
                if (fromTable.getTableName() instanceof SelectQueryStatement) {
                    transformQuery((SelectQueryStatement) fromTable.getTableName());
                }
            } else {
                // A table name that is not text goes to the inherited transformQuery overload for
                // its type.
                transformQuery(fromTable.getTableName());
            }
        }
    }
}
