package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.select.CaseStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.OrderItem;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhenStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.BiFunction;

/**
 * Base of the report query rewriters. The constructor runs the whole rewrite: newInstance fills the
 * alias map (preProcess) and then walks the statement, handing every part to the transformQuery
 * overload of its type, so a subclass overrides the overloads of the parts it changes.
 */
abstract class QueryTransformer {

    final SelectQueryStatement selectQuery;
    /**
     * Unquoted alias to table name, case-insensitive, as AliasMapCollector collects it.
     */
    Map<String, String> aliasMap;
    boolean isMultipleAliasMissing;
    boolean isReplacementNeeded;
    /**
     * Table name to the alias it got in the joins built by constructJoinTable.
     */
    private final TreeMap<String, String> joinAliases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    QueryTransformer(SelectQueryStatement selectQuery) {
        this.selectQuery = selectQuery;
        newInstance(selectQuery);
    }

    public void newInstance(SelectQueryStatement selectQuery) {
        preProcess();
        if (selectQuery != null) {
            transformQuery(selectQuery);
        }
    }

    public void preProcess() {
        AliasMapCollector collector = new AliasMapCollector(selectQuery);
        aliasMap = collector.aliasMap != null ? collector.aliasMap : new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        isMultipleAliasMissing = collector.isMultipleAliasMissing;
    }

    public void transformQuery(SelectQueryStatement selectQuery) {
        transformQuery((Object) selectQuery.getSelectStatement().getSelectItemList());
        transformQuery(selectQuery.getFromClause());
        transformQuery((Object) selectQuery.getWhereExpression());
        transformQuery((Object) selectQuery.getGroupByItemList());
        if (selectQuery.getHavingStatement() != null) {
            transformQuery((Object) selectQuery.getHavingStatement().getHavingItems());
        }
        if (selectQuery.getOrderByStatement() != null) {
            transformQuery((Object) selectQuery.getOrderByStatement().getOrderItemList());
        }
    }

    public void transformQuery(FromClause fromClause) {
        if (fromClause != null) {
            transformQuery((Object) fromClause.getFromItemList());
        }
    }

    public void transformQuery(FromTable fromTable) {
        transformQuery(fromTable.getTableName());
        transformQuery((Object) fromTable.getJoinExpression());
    }

    public void transformQuery(TableColumn tableColumn) {
    }

    /**
     * Hands a part to the overload of its type, or walks into it. Strings and nulls hold nothing.
     */
    public void transformQuery(Object queryPart) {
        if (queryPart instanceof SelectQueryStatement) {
            transformQuery((SelectQueryStatement) queryPart);
        } else if (queryPart instanceof FromClause) {
            transformQuery((FromClause) queryPart);
        } else if (queryPart instanceof FromTable) {
            transformQuery((FromTable) queryPart);
        } else if (queryPart instanceof TableColumn) {
            transformQuery((TableColumn) queryPart);
        } else if (queryPart instanceof Vector) {
            Vector parts = (Vector) queryPart;
            for (int i = 0; i < parts.size(); i++) {
                transformQuery(parts.get(i));
            }
        } else if (queryPart instanceof SelectColumn) {
            transformQuery((Object) ((SelectColumn) queryPart).getColumnExpression());
        } else if (queryPart instanceof WhereColumn) {
            transformQuery((Object) ((WhereColumn) queryPart).getColumnExpression());
        } else if (queryPart instanceof FunctionCalls) {
            transformQuery((Object) ((FunctionCalls) queryPart).getFunctionArguments());
        } else if (queryPart instanceof CaseStatement) {
            transformQuery(((CaseStatement) queryPart).getCaseCondition());
            transformQuery((Object) ((CaseStatement) queryPart).getWhenClauseList());
            transformQuery(((CaseStatement) queryPart).getElseStatement());
        } else if (queryPart instanceof WhenStatement) {
            transformQuery(((WhenStatement) queryPart).getWhenCondition());
            transformQuery(((WhenStatement) queryPart).getThenStatement());
        } else if (queryPart instanceof WhereExpression) {
            transformQuery((Object) ((WhereExpression) queryPart).getWhereItems());
        } else if (queryPart instanceof WhereItem) {
            transformQuery(((WhereItem) queryPart).getLeftWhereExp());
            transformQuery(((WhereItem) queryPart).getRightWhereExp());
        } else if (queryPart instanceof OrderItem) {
            transformQuery(((OrderItem) queryPart).getOrderSpecifier());
        }
    }

    /**
     * Drops double quotes; null gives "", the key AliasMapCollector gives a table without alias.
     */
    static String removeQuotes(String name) {
        return name == null ? "" : name.replace("\"", "");
    }

    static boolean containsDoubleQuotes(String name) {
        return name != null && name.contains("\"");
    }

    static String addDoubleQuotes(String name) {
        return "\"" + name + "\"";
    }

    /**
     * Returns aliasName, or aliasName with the first number that makes it unused, and records it.
     */
    String getNewTableAlias(String tableName, String aliasName) {
        String newAlias = aliasName;
        for (int i = 1; aliasMap.containsKey(newAlias); i++) {
            newAlias = aliasName + i;
        }
        aliasMap.put(newAlias, tableName);
        return newAlias;
    }

    /**
     * Builds one generated join in place of fromTable. Its conditions name tables: the joined table
     * stands for newAlias, or for fromTable's own alias when the join brings fromTable's table back
     * (so the query's columns still resolve); a table joined earlier stands for the alias it got;
     * fromTable's table otherwise stands for the column it was joined to. A condition's connector
     * joins it to the conditions before it, a sibling condition is bracketed with it, and the value
     * NULL compares with IS NULL.
     */
    FromTable constructJoinTable(FromTable fromTable, String joinType, String joinTable, String newAlias, QueryJoinCriteria joinCriteria, TableColumn parentJoinColumn) {
        String replacedTable = removeQuotes(String.valueOf(fromTable.getTableName()));
        String alias = !joinTable.equalsIgnoreCase(replacedTable) ? newAlias
                : fromTable.getAliasName() != null ? fromTable.getAliasName() : (String) fromTable.getTableName();
        Map<String, String> aliases = new TreeMap<>(joinAliases);
        aliases.remove(replacedTable);
        aliases.put(joinTable, alias);
        joinAliases.put(joinTable, alias);
        BiFunction<String, String, WhereColumn> column = (table, columnName) -> {
            Vector tokens = new Vector();
            if (aliases.containsKey(table)) {
                tokens.add(new TableColumn(aliases.get(table), columnName));
            } else if (table.equalsIgnoreCase(replacedTable) && parentJoinColumn != null) {
                tokens.add(new TableColumn(parentJoinColumn.getTableName(), parentJoinColumn.getColumnName()));
            } else {
                tokens.add(new TableColumn(table, columnName));
            }
            return new WhereColumn(tokens);
        };
        WhereExpression onExpression = new WhereExpression();
        for (QueryJoinCondition condition : joinCriteria.getConditions()) {
            Object item = toWhereItem(condition, column);
            if (condition.siblingCondition != null) {
                WhereExpression siblings = new WhereExpression();
                siblings.addWhereItem(null, item);
                siblings.addWhereItem(condition.siblingLogicalConnector, toWhereItem(condition.siblingCondition, column));
                item = siblings;
            }
            onExpression.addWhereItem(condition.logicalConnector, item);
        }
        Vector joinExpression = new Vector();
        joinExpression.add(onExpression);
        return new FromTable(joinType, joinTable, alias.equals(joinTable) ? null : alias, joinExpression);
    }

    private static WhereItem toWhereItem(QueryJoinCondition condition, BiFunction<String, String, WhereColumn> column) {
        WhereColumn left = column.apply(condition.leftTableAlias, condition.leftColumn);
        if (!condition.isRightValue) {
            return new WhereItem(left, condition.condition, column.apply(condition.rightTableAlias, condition.rightColumn));
        }
        if ("NULL".equalsIgnoreCase(condition.rightValue)) {
            return new WhereItem(left, "=".equals(condition.condition) ? "IS NULL" : "IS NOT NULL", null);
        }
        Vector value = new Vector();
        value.add("'" + condition.rightValue.replace("'", "''") + "'");
        return new WhereItem(left, condition.condition, new WhereColumn(value));
    }
}
