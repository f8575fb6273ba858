/*
 * Holds one condition of a generated join: either a column compared with a column or a column
 * compared with a literal value. It also holds a logical connector and an optional sibling
 * condition. Every constructor funnels into the ten-argument one, and the form chosen fixes
 * isRightValue. toString renders the condition alone as SQL-like text and leaves the sibling out.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

class QueryJoinCondition {

    final String leftTableAlias;
    final String leftColumn;
    final String rightTableAlias;
    final String rightColumn;
    final String rightValue;
    final String condition;
    /**
     * True for column-against-value conditions. It selects the quoted-value branch of toString,
     * and rightTableAlias and rightColumn are then null.
     */
    final boolean isRightValue;
    final String logicalConnector;
    /**
     * When false, toString writes the literal DummyAlias in place of rightTableAlias.
     */
    final boolean isJoinToMainTable;
    final boolean isMainTableDeleted;
    /**
     * Unlike the other fields, this is mutable; it is set by or() or by the WithSibling methods of
     * QueryJoinCriteria.
     */
    QueryJoinCondition siblingCondition;
    String siblingLogicalConnector;

    public QueryJoinCondition(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String rightValue, String condition, boolean isRightValue, String logicalConnector, boolean isJoinToMainTable, boolean isMainTableDeleted) {
        this.leftTableAlias = leftTableAlias;
        this.leftColumn = leftColumn;
        this.rightTableAlias = rightTableAlias;
        this.rightColumn = rightColumn;
        this.rightValue = rightValue;
        this.condition = condition;
        this.isRightValue = isRightValue;
        this.logicalConnector = logicalConnector;
        this.isJoinToMainTable = isJoinToMainTable;
        this.isMainTableDeleted = isMainTableDeleted;
    }

    public QueryJoinCondition(String leftTableAlias, String leftColumn, String rightTableAlias, String rightColumn, String condition, String logicalConnector, boolean isJoinToMainTable, boolean isMainTableDeleted) {
        this(leftTableAlias, leftColumn, rightTableAlias, rightColumn, null, condition, false, logicalConnector, isJoinToMainTable, isMainTableDeleted);
    }

    /**
     * Seven-argument value form. It differs from the eight-argument column form above only by
     * argument count, so one argument too many or too few builds the other kind of condition.
     */
    public QueryJoinCondition(String leftTableAlias, String leftColumn, String rightValue, String condition, String logicalConnector, boolean isJoinToMainTable, boolean isMainTableDeleted) {
        this(leftTableAlias, leftColumn, null, null, rightValue, condition, true, logicalConnector, isJoinToMainTable, isMainTableDeleted);
    }

    /**
     * The same value form with isJoinToMainTable fixed to false.
     */
    public QueryJoinCondition(String leftTableAlias, String leftColumn, String rightValue, String condition, String logicalConnector, boolean isMainTableDeleted) {
        this(leftTableAlias, leftColumn, rightValue, condition, logicalConnector, false, isMainTableDeleted);
    }

    private String getRightAlias() {
        if (isJoinToMainTable) return rightTableAlias;
        return "DummyAlias";
    }

    /**
     * A column form with connector AND renders as UserSiteMapping.SITEID =
     * SiteConfigSettings.SITEID AND when isJoinToMainTable is true; otherwise DummyAlias replaces
     * SiteConfigSettings. A value form renders as SiteConfigSettings.CONFIGID = '7' AND. A null or
     * empty connector adds nothing.
     */
    @Override
    public String toString() {
        StringBuilder conditionString = new StringBuilder();

        if (isRightValue) conditionString.append(leftTableAlias).append(".").append(leftColumn).append(" ").append(condition).append(" '").append(rightValue).append("'");
        else              conditionString.append(leftTableAlias).append(".").append(leftColumn).append(" ").append(condition).append(" ").append(getRightAlias()).append(".").append(rightColumn);

        if (logicalConnector != null && !logicalConnector.isEmpty()) conditionString.append(" ").append(logicalConnector);

        return String.valueOf(conditionString);
    }

    /**
     * Replaces any earlier sibling and returns this so that calls can be chained.
     */
    public QueryJoinCondition or(QueryJoinCondition queryCondition, String orConnector) {
        this.siblingCondition = queryCondition;
        this.siblingLogicalConnector = orConnector;
        return this;
    }
}
