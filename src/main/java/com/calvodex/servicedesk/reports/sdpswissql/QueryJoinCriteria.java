/*
 * Describes one join to add to a query: the join type text, the table to join, and an ordered list
 * of QueryJoinCondition objects. It also holds an optional condition for replacing the main join
 * condition and a main-table-deleted flag. The add methods differ only in which QueryJoinCondition
 * form and flags they build. Conditions keep the order in which they were added, and toString
 * follows that order.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import java.util.ArrayList;
import java.util.List;

class QueryJoinCriteria {

    private String joinType;
    private String joinTableName;
    private boolean isMainTableDeleted;
    /**
     * Final and initially empty, so getConditions never returns null.
     */
    private final List<QueryJoinCondition> conditions = new ArrayList<>();
    /**
     * Null until addMainExpressionReplacer is called.
     */
    private QueryJoinCondition replaceMainJoinCondition;

    void setJoinTableName(String joinTableName) {
        this.joinTableName = joinTableName;
    }

    String getJoinTableName() {
        return joinTableName;
    }

    /**
     * Column-against-column with isJoinToMainTable false, so toString shows DummyAlias as the
     * right alias.
     */
    void addCondition(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightTableAlias, rightColumn, condition, logicalConnector, false, false);
        conditions.add(newCondition);
    }

    void addCondition(String leftTableAlias, String leftColumn, String rightValue, String condition, String logicalConnector) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightValue, condition, logicalConnector, false);
        conditions.add(newCondition);
    }

    /**
     * Same as the column form of addCondition, but isJoinToMainTable is true, so the given right
     * table alias is kept.
     */
    void addParentCondition(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightTableAlias, rightColumn, condition, logicalConnector, true, false);
        conditions.add(newCondition);
    }

    /**
     * The parameter order here is isMainTableDeleted then isJoinToMainTable, the reverse of the
     * QueryJoinCondition constructor; the call passes them swapped to match.
     */
    void addParentCondition(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector, boolean isMainTableDeleted, boolean isJoinToMainTable) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightTableAlias, rightColumn, condition, logicalConnector, isJoinToMainTable, isMainTableDeleted);
        conditions.add(newCondition);
    }

    void addParentConditionWithSibling(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector, boolean isMainTableDeleted, boolean isJoinToMainTable, QueryJoinCondition siblingCondition, String siblingLogicalConnector) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightTableAlias, rightColumn, condition, logicalConnector, isJoinToMainTable, isMainTableDeleted);
        newCondition.siblingCondition = siblingCondition;
        newCondition.siblingLogicalConnector = siblingLogicalConnector;
        conditions.add(newCondition);
    }

    /**
     * Value condition with both flags false. The sibling and its connector are assigned directly
     * rather than through or().
     */
    void addConditionWithSibling(String leftTableAlias, String leftColumn, String rightValue, String condition, String logicalConnector, QueryJoinCondition siblingCondition, String siblingLogicalConnector) {
        QueryJoinCondition newCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightValue, condition, logicalConnector, false, false);
        newCondition.siblingCondition = siblingCondition;
        newCondition.siblingLogicalConnector = siblingLogicalConnector;
        conditions.add(newCondition);
    }

    /**
     * Stored apart from conditions and overwritten by each call, so toString never includes it.
     */
    void addMainExpressionReplacer(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector, boolean isMainTableDeleted, boolean isJoinToMainTable) {
        this.replaceMainJoinCondition = new QueryJoinCondition(leftTableAlias, leftColumn, rightTableAlias, rightColumn, condition, logicalConnector, isJoinToMainTable, isMainTableDeleted);
    }
    QueryJoinCondition getMainExpressionReplacer() { return replaceMainJoinCondition; }

    /**
     * Returns the internal list itself, so changes made through it alter this criteria.
     */
    List<QueryJoinCondition> getConditions() { return conditions; }

    String getJoinType() { return joinType; }

    void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    /**
     * Sets only this object's flag; conditions already added keep their own isMainTableDeleted.
     */
    void setMainTableDeleted(boolean isMainTableDeleted) {
        this.isMainTableDeleted = isMainTableDeleted;
    }

    /**
     * Joins each condition's text with single spaces and trims the result. An empty list gives an
     * empty string, and siblings are not rendered.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (QueryJoinCondition condition : conditions) {
            sb.append(condition.toString()).append(" ");
        }
        return sb.toString().trim();
    }

    public boolean isMainTableDeleted() {
        return isMainTableDeleted;
    }
}
