// Stand-in for the maker's SQL parser (SwisSQL API), written from its callers in
// com.calvodex.servicedesk.reports.sdpswissql. JSqlParser does the parsing; a plain SELECT is then
// copied once into the statement classes of com.adventnet.swissqlapi.sql.statement.select, which
// print the SQL back themselves. It holds the SELECT list, FROM with joins and derived tables, WHERE,
// GROUP BY, HAVING, ORDER BY and LIMIT / OFFSET / FETCH; an expression it does not take apart is kept
// as its text.
package com.adventnet.swissqlapi;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.parser.ParseException;
import com.adventnet.swissqlapi.sql.statement.select.CaseStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.HavingStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderByStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderItem;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhenStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;

import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;

public class SwisSQLAPI {

    private final String sql;

    public SwisSQLAPI(String sql) {
        this.sql = sql;
    }

    /**
     * Returns a SelectQueryStatement for a plain SELECT and the parser's own statement for anything else.
     */
    public Object parse() throws ParseException {
        Statement statement;
        try {
            statement = CCJSqlParserUtil.parse(sql, parser -> parser.withSquareBracketQuotation(true));
        } catch (JSQLParserException e) {
            throw new ParseException(e.getMessage());
        }
        return statement instanceof PlainSelect ? toQuery((PlainSelect) statement) : statement;
    }

    private static SelectQueryStatement toQuery(PlainSelect select) throws ParseException {
        if (select.getWithItemsList() != null || select.getIntoTables() != null) {
            throw new ParseException("WITH and INTO are not supported: " + select);
        }
        Vector selectItems = new Vector();
        for (SelectItem<?> item : select.getSelectItems()) {
            selectItems.add(new SelectColumn(toTokens(item.getExpression()), item.getAlias() == null ? null : item.getAlias().getName()));
        }
        FromClause fromClause = null;
        if (select.getFromItem() != null) {
            Vector fromItems = new Vector();
            fromItems.add(toFromTable(null, select.getFromItem(), null));
            if (select.getJoins() != null) {
                for (Join join : select.getJoins()) {
                    if (join.getUsingColumns() != null && !join.getUsingColumns().isEmpty()) {
                        throw new ParseException("JOIN ... USING is not supported: " + join);
                    }
                    fromItems.add(toFromTable(joinClause(join), join.getRightItem(), join.getOnExpressions().isEmpty() ? null : join.getOnExpression()));
                }
            }
            fromClause = new FromClause(fromItems);
        }
        Vector groupByItems = new Vector();
        if (select.getGroupBy() != null) {
            for (Object expression : select.getGroupBy().getGroupByExpressionList()) {
                groupByItems.add(new SelectColumn(toTokens((Expression) expression), null));
            }
        }
        OrderByStatement orderBy = null;
        if (select.getOrderByElements() != null) {
            Vector orderItems = new Vector();
            for (OrderByElement element : select.getOrderByElements()) {
                String order = element.toString().substring(element.getExpression().toString().length());
                orderItems.add(new OrderItem(new SelectColumn(toTokens(element.getExpression()), null), order));
            }
            orderBy = new OrderByStatement(orderItems);
        }
        return new SelectQueryStatement(
                new SelectStatement(text(select.getDistinct(), select.getTop()), selectItems),
                fromClause,
                select.getWhere() == null ? null : toWhereExpression(select.getWhere()),
                groupByItems,
                select.getHaving() == null ? null : new HavingStatement(toWhereExpression(select.getHaving())),
                orderBy,
                text(select.getLimit(), select.getOffset(), select.getFetch()));
    }

    private static String text(Object... parts) {
        return Stream.of(parts).filter(Objects::nonNull).map(part -> part.toString().trim()).filter(part -> !part.isEmpty()).collect(Collectors.joining(" "));
    }

    private static String joinClause(Join join) {
        if (join.isSimple()) {
            return null;
        }
        return (join.isNatural() ? "NATURAL " : "") + (join.isLeft() ? "LEFT " : "") + (join.isRight() ? "RIGHT " : "")
                + (join.isFull() ? "FULL " : "") + (join.isOuter() ? "OUTER " : "") + (join.isInner() ? "INNER " : "")
                + (join.isCross() ? "CROSS " : "") + "JOIN";
    }

    private static FromTable toFromTable(String joinClause, FromItem item, Expression onExpression) throws ParseException {
        Object tableName;
        if (item instanceof Table) {
            tableName = ((Table) item).getFullyQualifiedName();
        } else if (item instanceof ParenthesedSelect && ((ParenthesedSelect) item).getSelect() instanceof PlainSelect) {
            tableName = toQuery((PlainSelect) ((ParenthesedSelect) item).getSelect());
        } else {
            throw new ParseException("FROM item not supported: " + item);
        }
        Vector joinExpression = null;
        if (onExpression != null) {
            joinExpression = new Vector();
            joinExpression.add(toWhereExpression(onExpression));
        }
        return new FromTable(joinClause, tableName, item.getAlias() == null ? null : item.getAlias().getName(), joinExpression);
    }

    /**
     * A chain of the same connector becomes one WhereExpression; a bracketed condition or a chain of
     * the other connector becomes a nested one.
     */
    private static WhereExpression toWhereExpression(Expression expression) throws ParseException {
        WhereExpression where = new WhereExpression();
        addConditions(where, expression, connector(expression));
        return where;
    }

    private static String connector(Expression expression) {
        return expression instanceof AndExpression ? "AND" : expression instanceof OrExpression ? "OR" : null;
    }

    private static void addConditions(WhereExpression where, Expression expression, String operator) throws ParseException {
        if (operator != null && operator.equals(connector(expression))) {
            addConditions(where, ((BinaryExpression) expression).getLeftExpression(), operator);
            addConditions(where, ((BinaryExpression) expression).getRightExpression(), operator);
        } else if (connector(expression) != null) {
            where.addWhereItem(operator, toWhereExpression(expression));
        } else if (expression instanceof ParenthesedExpressionList && ((ParenthesedExpressionList<?>) expression).size() == 1) {
            where.addWhereItem(operator, toWhereExpression(((ParenthesedExpressionList<?>) expression).get(0)));
        } else {
            where.addWhereItem(operator, toWhereItem(expression));
        }
    }

    private static WhereItem toWhereItem(Expression expression) throws ParseException {
        if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            return toWhereItem(expression, binary.getLeftExpression(), binary.getStringExpression(), binary.getRightExpression());
        } else if (expression instanceof IsNullExpression) {
            IsNullExpression isNull = (IsNullExpression) expression;
            return toWhereItem(expression, isNull.getLeftExpression(), isNull.isNot() ? "IS NOT NULL" : "IS NULL");
        } else if (expression instanceof InExpression) {
            InExpression in = (InExpression) expression;
            return toWhereItem(expression, in.getLeftExpression(), in.isNot() ? "NOT IN" : "IN", in.getRightExpression());
        } else if (expression instanceof Between) {
            Between between = (Between) expression;
            return toWhereItem(expression, between.getLeftExpression(), between.isNot() ? "NOT BETWEEN" : "BETWEEN", between.getBetweenExpressionStart(), "AND", between.getBetweenExpressionEnd());
        } else if (expression instanceof ExistsExpression) {
            ExistsExpression exists = (ExistsExpression) expression;
            return toWhereItem(expression, null, exists.getStringExpression(), exists.getRightExpression());
        }
        return new WhereItem(new WhereColumn(toTokens(expression)), null, null);
    }

    /**
     * Splits a predicate into its sides; one whose parsed text holds more than these parts (an ESCAPE,
     * an old Oracle join mark) is kept whole as text.
     */
    private static WhereItem toWhereItem(Expression expression, Expression left, String operator, Object... right) throws ParseException {
        String parts = text(left, operator, text(right));
        Vector rightTokens = new Vector();
        if (!parts.equals(expression.toString())) {
            rightTokens.add(expression.toString());
            return new WhereItem(new WhereColumn(rightTokens), null, null);
        }
        for (Object part : right) {
            if (part instanceof Expression) {
                rightTokens.addAll(toTokens((Expression) part));
            } else {
                rightTokens.add(part);
            }
        }
        return new WhereItem(left == null ? null : new WhereColumn(toTokens(left)), operator, right.length == 0 ? null : new WhereColumn(rightTokens));
    }

    private static Vector toTokens(Expression expression) throws ParseException {
        Vector tokens = new Vector();
        if (expression instanceof AllTableColumns) {
            tokens.add(new TableColumn(((AllTableColumns) expression).getTable().getFullyQualifiedName(), "*"));
        } else if (expression instanceof Column) {
            Table table = ((Column) expression).getTable();
            tokens.add(new TableColumn(table == null ? null : table.getFullyQualifiedName(), ((Column) expression).getColumnName()));
        } else if (expression instanceof Function) {
            tokens.add(toFunctionCall((Function) expression));
        } else if (expression instanceof CaseExpression) {
            CaseExpression caseExpression = (CaseExpression) expression;
            Vector whenClauses = new Vector();
            for (WhenClause when : caseExpression.getWhenClauses()) {
                whenClauses.add(new WhenStatement(toWhereExpression(when.getWhenExpression()), new SelectColumn(toTokens(when.getThenExpression()), null)));
            }
            tokens.add(new CaseStatement(toSelectColumn(caseExpression.getSwitchExpression()), whenClauses, toSelectColumn(caseExpression.getElseExpression())));
        } else if (expression instanceof ParenthesedSelect && ((ParenthesedSelect) expression).getSelect() instanceof PlainSelect) {
            tokens.add("(");
            tokens.add(toQuery((PlainSelect) ((ParenthesedSelect) expression).getSelect()));
            tokens.add(")");
        } else if (expression instanceof ParenthesedExpressionList) {
            tokens.add("(");
            for (Expression item : (ParenthesedExpressionList<?>) expression) {
                if (tokens.size() > 1) {
                    tokens.add(",");
                }
                tokens.addAll(toTokens(item));
            }
            tokens.add(")");
        } else if (expression instanceof BinaryExpression && text(((BinaryExpression) expression).getLeftExpression(), ((BinaryExpression) expression).getStringExpression(), ((BinaryExpression) expression).getRightExpression()).equals(expression.toString())) {
            tokens.addAll(toTokens(((BinaryExpression) expression).getLeftExpression()));
            tokens.add(((BinaryExpression) expression).getStringExpression());
            tokens.addAll(toTokens(((BinaryExpression) expression).getRightExpression()));
        } else {
            tokens.add(expression.toString());
        }
        return tokens;
    }

    private static SelectColumn toSelectColumn(Expression expression) throws ParseException {
        return expression == null ? null : new SelectColumn(toTokens(expression), null);
    }

    /**
     * A call whose parsed text holds more than name, DISTINCT and arguments (KEEP, OVER parts, named
     * arguments, ...) is kept whole as text.
     */
    private static Object toFunctionCall(Function function) throws ParseException {
        String qualifier = function.isDistinct() ? "DISTINCT " : "";
        String arguments = function.getParameters() == null ? "" : function.getParameters().toString();
        if (!function.toString().equals(function.getName() + "(" + qualifier + arguments + ")")) {
            return function.toString();
        }
        Vector functionArguments = new Vector();
        if (function.getParameters() != null) {
            for (Expression argument : function.getParameters()) {
                functionArguments.add(new SelectColumn(toTokens(argument), null));
            }
        }
        return new FunctionCalls(function.getName(), qualifier, functionArguments);
    }
}
