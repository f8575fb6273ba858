/*
 * Rewrites JOIN conditions in a parsed SELECT so that a join on a configured table column is
 * replaced by a fixed chain of new joins. preProcess builds three case-insensitive lookup tables:
 * which table columns trigger a rewrite, which joined table and column exempt a condition, and
 * which joins to insert. transformQuery walks each FROM list, and nested FROM clauses recursively,
 * checking every WHERE item of each join. checkForModifiedCriteria tries each side of an item as
 * the configured column. On a match the configured joins are inserted ahead of the joined table,
 * which is then removed, and the flags isReplacementNeeded and isTranformedQuery are set.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;

import java.util.ArrayList;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class JoinExpressionReplacer extends QueryTransformer {

    /**
     * Set to true only in checkForModifiedCriteria and read by replaceJoinExpression. None of
     * these fields has an initializer. Java runs field initializers after the super constructor
     * returns, so an initializer would overwrite anything assigned during super(...).
     */
    private boolean isTranformedQuery;
    /**
     * Maps a table name to the column names whose join conditions are rewritten. Keys and column
     * sets both compare case-insensitively. Filled by initTransformedColumns.
     */
    private TreeMap<String,TreeSet<String>> toTransformColumns;
    /**
     * Maps a table name to a column name to a two-item list: index 0 is a joined table name and
     * index 1 a joined column name. A condition that joins the configured column to exactly that
     * table and column is left as it is.
     */
    private TreeMap<String,TreeMap<String, ArrayList<String>>> notToMatchForTableJoins;

    /**
     * Maps a table name to a column name to the joins that replace a matching join, kept in the
     * order they are inserted. Filled by initTransformedColumnNewJoins.
     */
    private TreeMap<String,TreeMap<String, ArrayList<QueryJoinCriteria>>> newJoinsForColumns;

    protected JoinExpressionReplacer(SelectQueryStatement selectQueryStmt)
    {
        super(selectQueryStmt);
    }

    /**
     * Runs the superclass set-up first, then fills the lookup tables. transformQuery,
     * checkForModifiedCriteria and getModifiedValueColumn all dereference these tables, so they
     * must exist before any transform runs.
     */
    @Override
    public void preProcess() {
        super.preProcess();
        initTransformedColumns();
        initTransformedColumnNewJoins();
    }

    /**
     * Configures UserSiteMapping.SITEID to be replaced by two LEFT JOINs. The first joins
     * SiteConfigSettings on SITEID and restricts CONFIGID to the value 7. The second joins
     * UserSiteMapping again on SiteConfigSettings.REFER_TO_SITE_ID, with a value condition on
     * UserSiteMapping.SITEID and a sibling value condition on SiteConfigSettings.REFER_TO_SITE_ID.
     * List order matters: transformQuery inserts the joins in list order, and the second join's
     * conditions refer to SiteConfigSettings, which the first join brings in.
     */
    private void initTransformedColumnNewJoins() {

        newJoinsForColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        TreeMap<String,ArrayList<QueryJoinCriteria>> columnJoinsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        ArrayList<QueryJoinCriteria> joinCriteria = new ArrayList<>();

        QueryJoinCriteria queryJoinCriteria = new QueryJoinCriteria();
        queryJoinCriteria.setJoinType("LEFT JOIN");
        queryJoinCriteria.setJoinTableName("SiteConfigSettings");
        queryJoinCriteria.addParentCondition("UserSiteMapping","SITEID","SiteConfigSettings","SITEID", "=","AND");
        queryJoinCriteria.addCondition("SiteConfigSettings","CONFIGID","7","=","AND");
        joinCriteria.add(queryJoinCriteria);

        // A fresh object is needed here; changing the first one would alter the entry already
        // added to the list.
        queryJoinCriteria = new QueryJoinCriteria();
        queryJoinCriteria.setJoinType("LEFT JOIN");
        queryJoinCriteria.setJoinTableName("UserSiteMapping");
        queryJoinCriteria.addParentCondition("UserSiteMapping","SITEID","SiteConfigSettings","REFER_TO_SITE_ID", "=","AND");
        // Seven-argument value form with both table flags false. The main condition below carries
        // the OR connector and attaches this sibling with AND.
        QueryJoinCondition siblingCondition = new QueryJoinCondition("SiteConfigSettings","REFER_TO_SITE_ID","NULL","=","AND",false,false);
        queryJoinCriteria.addConditionWithSibling("UserSiteMapping","SITEID","NULL","=","OR",siblingCondition,"AND");
        joinCriteria.add(queryJoinCriteria);

        columnJoinsMap.put("SITEID",joinCriteria);


        newJoinsForColumns.put("UserSiteMapping",columnJoinsMap);
    }

    /**
     * Marks UserSiteMapping.SITEID as a column to rewrite. Conditions that join it to
     * SiteConfigSettings.REFER_TO_SITE_ID are exempt; this is the same pairing used by the parent
     * condition of the second configured join.
     */
    private void initTransformedColumns() {
        toTransformColumns = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> columns = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        columns.add("SITEID");
        toTransformColumns.put("UserSiteMapping",columns);

        notToMatchForTableJoins = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Order is significant: checkForModifiedCriteria reads index 0 as the table and index 1 as
        // the column.
        ArrayList<String> notToTransformIfTableJoin = new ArrayList<>();
        notToTransformIfTableJoin.add("SiteConfigSettings");
        notToTransformIfTableJoin.add("REFER_TO_SITE_ID");
        TreeMap<String,ArrayList<String>> columnMapping = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        columnMapping.put("SITEID",notToTransformIfTableJoin);
        notToMatchForTableJoins.put("UserSiteMapping",columnMapping);

    }

    @Override
    public void transformQuery(FromClause frmClause) {
        if(frmClause!=null)
        {
            Vector fromItemList = frmClause.getFromItemList();
            // The FROM list is walked by index because it is edited during the walk. fromTableIter
            // is also moved by the insert and remove further down.
            for(int fromTableIter = 0 ;fromTableIter < fromItemList.size();fromTableIter++)
            {
                Object fromItemObject = fromItemList.get(fromTableIter);
                if(fromItemObject instanceof FromTable)
                {
                    FromTable ft = (FromTable)fromItemObject;
                    if(ft.getJoinClause()!=null) {
                        Vector joinExpression = ft.getJoinExpression();
                        if (joinExpression != null) {
                            for (int joinExpressionIter = 0; joinExpressionIter < joinExpression.size(); joinExpressionIter++) {
                                Object joinExpressionItem = joinExpression.get(joinExpressionIter);
                                if (joinExpressionItem instanceof WhereExpression) {
                                    WhereExpression whereExpression = (WhereExpression) joinExpressionItem;
                                    Vector whereExpressionWhereItems = whereExpression.getWhereItems();
                                    for (int whereExpressionWhereItemsIter = 0; whereExpressionWhereItemsIter < whereExpressionWhereItems.size(); whereExpressionWhereItemsIter++) {
                                        Object whereItemObj = whereExpressionWhereItems.get(whereExpressionWhereItemsIter);
                                        if (whereItemObj instanceof WhereItem) {
                                            WhereItem whereItem = (WhereItem) whereItemObj;
                                            WhereColumn leftWhereColumn = whereItem.getLeftWhereExp();
                                            WhereColumn rightWhereColumn = whereItem.getRightWhereExp();
                                            String operator = whereItem.getOperator();

                                            // The configured column may sit on either side of the
                                            // operator, so the item is checked as written and then
                                            // swapped. Example with aliasMap mapping usm to
                                            // UserSiteMapping: for sd.SITEID = usm.SITEID the
                                            // first call returns null and the second returns
                                            // [usm.SITEID, sd.SITEID].
                                            ArrayList<TableColumn> columns = checkForModifiedCriteria(leftWhereColumn,rightWhereColumn,operator);
                                            if(columns==null)
                                            {
                                                columns = checkForModifiedCriteria(rightWhereColumn,leftWhereColumn,operator);
                                            }
                                            if(columns!=null)
                                            {
                                                // Index 0 is the column to rewrite. Index 1 is the
                                                // column it was joined to, or null when the other
                                                // side is not a table column; it becomes the parent
                                                // column of each new join.
                                                TableColumn toTranformTableColumn = columns.get(0);
                                                TableColumn parentJoinTableColumn = columns.get(1);
                                                if(toTranformTableColumn !=null)
                                                {
                                                    String tableAliasName = toTranformTableColumn.getTableName();
                                                    // The alias is resolved to its table name through
                                                    // aliasMap, because the lookup tables are keyed by
                                                    // table name.
                                                    String tableName = aliasMap.get(removeQuotes(tableAliasName));
                                                    String columnName = toTranformTableColumn.getColumnName();
                                                    TreeMap<String, ArrayList<QueryJoinCriteria>> columnJoinsMap = newJoinsForColumns.get(tableName);
                                                    if(columnJoinsMap!=null)
                                                    {
                                                        ArrayList<QueryJoinCriteria> joinCriteria = columnJoinsMap.get(columnName);
                                                        if(joinCriteria!=null)
                                                        {
                                                            for(QueryJoinCriteria queryJoinCriteria : joinCriteria)
                                                            {
                                                                // Each new join goes in at the current index, and
                                                                // the index then moves forward so it stays on ft.
                                                                // Trace with [A, ft, C] at index 1 and two joins:
                                                                // after J1 the list is [A, J1, ft, C] at index 2;
                                                                // after J2 it is [A, J1, J2, ft, C] at index 3. The
                                                                // removal below gives [A, J1, J2, C] at index 2, and
                                                                // the loop's increment moves to C.
                                                                fromItemList.add(fromTableIter++,constructJoinTable(ft,queryJoinCriteria.getJoinType(),queryJoinCriteria.getJoinTableName(),getNewTableAlias(queryJoinCriteria.getJoinTableName(),queryJoinCriteria.getJoinTableName()),queryJoinCriteria,parentJoinTableColumn));
                                                            }
                                                            // Drops the original FromTable, so the new joins
                                                            // take its place in the FROM list. The index steps
                                                            // back so that the next item is not skipped, and the
                                                            // removed item's conditions are not read further.
                                                            fromItemList.remove(fromTableIter--);
                                                            // Leaves only the loop over this WHERE expression's
                                                            // items.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }else
                {
                    // Any FROM item that is not a FromTable is cast to a nested FromClause and
                    // rewritten recursively with the same rules.
                    transformQuery((FromClause)fromItemList.get(fromTableIter));
                }
            }
        }
    }

    /**
     * Returns [column to rewrite, column it is joined to] when leftWhereColumn is a single
     * configured table column. Returns null when any argument is null, when the left side does not
     * match, or when the pairing is exempt. The second item is null when the right side is not a
     * table column, e.g. usm.SITEID = 5. A non-null result also sets isReplacementNeeded and
     * isTranformedQuery, so the swapped retry in transformQuery can set them as well.
     */
    private ArrayList<TableColumn> checkForModifiedCriteria(WhereColumn leftWhereColumn, WhereColumn rightWhereColumn, String operator) {
        ArrayList<TableColumn> returnColumns = null;
        TableColumn toTransformColumn = null,joinedToColumn = null;
        if(leftWhereColumn!=null && rightWhereColumn!=null && operator != null)
        {
            Vector leftWhereColumnExpression = leftWhereColumn.getColumnExpression();
            Vector rightWhereColumnExpression = rightWhereColumn.getColumnExpression();
            if(leftWhereColumnExpression!=null && leftWhereColumnExpression.size()==1)
            {
                Object columnObject = leftWhereColumnExpression.get(0);
                if(columnObject instanceof TableColumn)
                {
                    TableColumn tableColumn = (TableColumn)columnObject;
                    TableColumn modifiedColumn = getModifiedValueColumn(tableColumn);
                    if (modifiedColumn != null )
                {
                    // Only the first item on the right side is inspected.
                    Object joinColumnObject = rightWhereColumnExpression.get(0);
                    if(joinColumnObject instanceof TableColumn) {
                        joinedToColumn = (TableColumn) rightWhereColumnExpression.get(0);
                        if (joinedToColumn.getTableName()!=null) {
                            String joinedTableName = aliasMap.get(removeQuotes(joinedToColumn.getTableName()));
                            String joinedColumnName = joinedToColumn.getColumnName();
                            String tableName = aliasMap.get(removeQuotes(modifiedColumn.getTableName()));
                            // Looks up the exempt [table, column] pair for this table and column.
                            // The result is null when either map level has no entry.
                            ArrayList<String> notToJoinTableAndColumnName = Optional.ofNullable(notToMatchForTableJoins.get(tableName)).map(map -> map.get(removeQuotes(modifiedColumn.getColumnName()))).orElse(null);
                            // A join to the listed table and column leaves the condition
                            // unchanged. An alias missing from aliasMap gives no table name.
                            if (notToJoinTableAndColumnName != null && notToJoinTableAndColumnName.get(0).equalsIgnoreCase(joinedTableName) && joinedColumnName.equalsIgnoreCase(notToJoinTableAndColumnName.get(1))) {
                                return null;
                            }
                        }
                    }
                    // Reached both when the exemption check passes and when the right side is not
                    // a table column.
                    toTransformColumn = tableColumn;
                }
                }
            }else
            {
                // A null or multi-item left side goes to the inherited transformQuery overload for
                // expressions, and this item then yields no match.
                transformQuery(leftWhereColumnExpression);
            }
            // Both values stay null unless the configured-column branch ran, so this is the usual
            // no-match exit.
            if(toTransformColumn==null && joinedToColumn==null)
            {
                return null;
            }
            returnColumns = new ArrayList<>();
            returnColumns.add(toTransformColumn);
            returnColumns.add(joinedToColumn);
            if(returnColumns !=null) {
                this.isReplacementNeeded = true;
                isTranformedQuery = true;
            }
        }
        return returnColumns;
    }

    /**
     * Returns tableColumn itself when its alias, with quotes removed, maps through aliasMap to a
     * table in toTransformColumns and its column name is in that table's set, ignoring case.
     * Otherwise it returns null, including when the alias is missing from aliasMap.
     */
    private TableColumn getModifiedValueColumn(TableColumn tableColumn) {
        TableColumn modifiedColumn = null;
        if(tableColumn!=null)
        {
            String aliasName =tableColumn.getTableName();
            String columnName = tableColumn.getColumnName();
            aliasName = removeQuotes(aliasName);
            String tableName = aliasMap.get(aliasName);
            if (tableName != null) {
                if(toTransformColumns.keySet().stream().anyMatch(tableName::equalsIgnoreCase)){
                    TreeSet<String> columnSet = toTransformColumns.get(tableName);
                    modifiedColumn=columnSet.stream().anyMatch(columnName::equalsIgnoreCase)?tableColumn:null;
                }
            }
        }
        return modifiedColumn;
    }

    /**
     * Builds a replacer for sqs and reports whether it rewrote anything. isTranformedQuery is
     * assigned only in checkForModifiedCriteria, and nothing here starts a transform, so the
     * result reflects only what ran while the object was being constructed.
     */
    public static boolean replaceJoinExpression(SelectQueryStatement sqs)
    {
        JoinExpressionReplacer joinExpressionReplacer = new JoinExpressionReplacer(sqs);
        return joinExpressionReplacer.isTranformedQuery;
    }
}
