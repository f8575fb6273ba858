/*
 * Converts an old-schema SELECT string to the current schema. The string is parsed once with
 * SwisSQLAPI, and the same statement object is passed through a fixed sequence of transformers.
 * Each transformer reports whether it changed anything. The results are combined into isReplaced,
 * and the final statement text is stored in newQuery.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.adventnet.swissqlapi.sql.exception.ConvertException;
import com.adventnet.swissqlapi.sql.parser.ParseException;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

public class OldSchemaReplacer {

    /**
     * newQuery stays null and isReplaced stays false until replace succeeds. If parsing or a
     * transformer throws, both keep those values.
     */
    public final String oldQuery;
    public String newQuery;
    public boolean isReplaced;

    public OldSchemaReplacer(String query) {
        this.oldQuery = query;
    }

    public OldSchemaReplacer replace() throws ConvertException, ParseException {
        // Only SELECT statements are handled; any other parse result fails this cast with
        // ClassCastException.
        SelectQueryStatement queryStmt = (SelectQueryStatement)new SwisSQLAPI(oldQuery).parse();

        // Each transformer rewrites the parsed statement in place, in this order.

        boolean isColumnMovedWithCriteria = ColumnMoverWithCriteria.moveColumns(queryStmt);

        boolean isApiMappingExists = APIMappingTransformer.transform(queryStmt);

        boolean isReplaced = TableAndColumnNameChanger.replaceDeletedTables(queryStmt);

        boolean isColumnMoved = ColumnMover.moveColumns(queryStmt);


        boolean isSplitDeletedTable = SplitDeletedTablesTransformer.transformSplitTables(queryStmt);

        boolean isSplitTablesTransformed = SplitTableWithJoinsTransformer.transformSplitTable(queryStmt);


        boolean isTableReplaced = TableReplacer.replaceDeletedTablesWithSubQuery(queryStmt);

        boolean isJoinExpressionReplaced = JoinExpressionReplacer.replaceJoinExpression(queryStmt);

        boolean isColumnModified = ColumnModifier.modifyColumns(queryStmt);

        boolean isValueReplaced = WhereExpressionValueReplacer.initTransform(queryStmt);

        boolean isAliasNameChanged = AliasnameChanger.transformAliasName(queryStmt);

        this.newQuery = queryStmt.toString();

        // Every flag is computed before this expression, so short-circuiting never skips a
        // transformer. The field is true if at least one step reported a change. The local
        // isReplaced declared above is a separate variable from this field.
        this.isReplaced = isColumnMovedWithCriteria ||
                isApiMappingExists        ||
                isReplaced                ||
                isColumnMoved             ||
                isSplitDeletedTable       ||
                isSplitTablesTransformed  ||
                isTableReplaced           ||
                isAliasNameChanged        ||
                isJoinExpressionReplaced  ||
                isColumnModified          ||
                isValueReplaced;

        return this; // supporting chaining
    }
}
