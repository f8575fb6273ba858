/*
 * Rewrites the table qualifier of contact and address columns so that aliases reached from a
 * VendorDefinition alias through the fixed join chain point at that VendorDefinition alias.
 * getAliasName walks the parsed query and fills ALIAS_MAPS with alias-to-table pairs. setAliasName
 * then follows the join chain in RENAME_NEW_LIST, tests each join against the whitespace-free
 * query text, and fills ALIAS_NAMEMAP with alias-to-resolved-alias pairs.
 * transformQuery(TableColumn) applies ALIAS_NAMEMAP and sets isReplacementNeeded, which
 * transformAliasName returns. Both maps are static and shared, and the static methods are
 * synchronized on the class.
 */
package com.calvodex.servicedesk.reports.sdpswissql;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.select.CaseStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.HavingStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderByStatement;
import com.adventnet.swissqlapi.sql.statement.select.OrderItem;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhenStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Resolves ambiguous alias names in queries over the vendor/organization tables. Column references of known columns
 * are rewritten to the alias of the table they are joined through, based on the join conditions found in the query.
 */
public class AliasnameChanger extends QueryTransformer {

    /**
     * This is the key of the join-condition map inside each RENAME_NEW_LIST entry; the other keys
     * are the literals "table" and "column".
     */
    private static final String JOINCONDITION = "joinCondition";
    private static final String VENDORDEFINITION = "VendorDefinition";
    private static final String SDORGANIZATION = "SDOrganization";
    private static final String SDORGCONTACTINFO = "SDOrgContactInfo";
    private static final String AAACONTACTINFO = "AAAContactInfo";
    private static final String AAAPOSTALADDRESS = "AaaPostalAddress";
    private static final String SDORGPOSTALADDR = "SDOrgPostalAddr";

    private static final String EMAILID = "EmailId";
    private static final String LANDLINE = "LandLine";
    private static final String FAX = "Fax";
    private static final String WEBURL = "Web_Url";
    private static final String DOOR_NO = "Door_No";
    private static final String STREET = "Street";
    private static final String LOCATION = "Location";
    private static final String LANDMARK = "LandMark";
    private static final String CITY = "City";
    private static final String POSTALCODE = "PostalCode";
    private static final String STATE = "State";
    private static final String COUNTRY = "Country";

    private static final String NAME = "Name";
    private static final String DESCRIPTION = "Description";
    /**
     * Maps an alias to its resolved alias. setAliasName rebuilds it for each query and
     * transformQuery(TableColumn) reads it; a VendorDefinition alias maps to itself.
     */
    public static final TreeMap<String, String> ALIAS_NAMEMAP = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    /**
     * Maps an alias to its unquoted table name for every aliased plain-text table in the query,
     * and is filled by getAliasName; unaliased tables are not recorded here.
     */
    public static final TreeMap<String, String> ALIAS_MAPS = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    /**
     * Built once when the class loads and only read afterwards; it holds a single entry that
     * describes the VendorDefinition chain.
     */
    private static final ArrayList<HashMap<String, TreeMap<String, String>>> RENAME_NEW_LIST = tableInformationList(); //WILL HOLD ALL TABLENAME/JOINCONDTION/COLUMNNAME INFO



    /**
     * Initialize the class for resolving the ambigious alias names.
     * @param selectQuery the query to transform
     */
    public AliasnameChanger(SelectQueryStatement selectQuery) {
        // Only hands the query to the base class; transformAliasName fills ALIAS_NAMEMAP before
        // this runs.
        super(selectQuery);
    }

    /**
     * Collects the alias names of the query and rewrites the ambiguous ones.
     * @param selectQueryStatement the query to transform
     * @return whether any alias name was replaced
     */
    public static synchronized boolean transformAliasName(SelectQueryStatement selectQueryStatement) {
        // ALIAS_NAMEMAP is filled before the transformer is constructed. The column rewrite reads
        // that map, and its outcome is read back right after construction. The maps are static, so
        // queries are transformed one at a time.
        setAliasName(selectQueryStatement);
        // The result is true once transformQuery(TableColumn) has replaced at least one column
        // qualifier.
        return new AliasnameChanger(selectQueryStatement).isReplacementNeeded;
    }

    /**
     * Replaces the alias/tableName of the column with the resolved alias name if required.
     * @param tableColumn the column to transform
     */
    @Override
    public void transformQuery(TableColumn tableColumn) {
        if (tableColumn != null) {
            // RENAME_NEW_LIST has one entry, so this body runs once per column.
            RENAME_NEW_LIST.forEach(map -> {
                String aliasName = tableColumn.getTableName();
                String columnName = removeQuotes(tableColumn.getColumnName());
                TreeMap<String, String> columnMap = map.get("column"); // No I18N
                // Unqualified columns, and columns whose unquoted name is not in the column set,
                // are left alone; the set lookup ignores case.
                if (aliasName != null && columnMap.containsKey(columnName)) {
                    boolean isDoubleQuotes = containsDoubleQuotes(aliasName);
                    aliasName = removeQuotes(aliasName);
                    // Aliases that map to themselves, such as a VendorDefinition alias, are
                    // skipped. With ALIAS_NAMEMAP {vd: vd, org: vd}, org.Name becomes vd.Name and
                    // vd.Name stays as it is.
                    if (ALIAS_NAMEMAP.containsKey(aliasName) && !ALIAS_NAMEMAP.get(aliasName).equalsIgnoreCase(aliasName)) {
                        String newAliasName = ALIAS_NAMEMAP.get(aliasName);
                        // A qualifier that was double-quoted keeps its quotes, so "org" becomes
                        // "vd".
                        if (isDoubleQuotes) {
                            newAliasName = addDoubleQuotes(newAliasName);
                        }
                        this.isReplacementNeeded = true;
                        // Only the qualifier changes; the column name keeps its original quoting.
                        tableColumn.setTableName(newAliasName);
                    }
                }
            });
        }
    }

    /**
     * Populates the alias name map: for every join of the known tables found in the query, the alias of the joined
     * table is mapped to the alias it is reached from.
     *
     * @param selectQuery the query to inspect
     */

    public static synchronized void setAliasName(SelectQueryStatement selectQuery) {
        // Both maps start empty for each query, so aliases of earlier queries do not carry over.
        ALIAS_MAPS.clear();
        ALIAS_NAMEMAP.clear();
        getAliasName(selectQuery);
        // The query text is lower-cased and stripped of spaces and double quotes, so the join
        // conditions built below can be matched as plain substrings whatever their spacing, case
        // or quoting.
        String query = StringUtils.replace(selectQuery.toString().toLowerCase(), " ", "");
        if (query.contains("\"")) {
            query = StringUtils.replace(query, "\"", "");
        }
        // The text is copied to an effectively final local so that the lambda below can read it.
        String finalQuery = query;
        RENAME_NEW_LIST.forEach(item -> {
            // Maps each chain table to the aliases the query uses for it. When the query has no
            // aliases at all, each table's own name is used as its alias. A table without an alias
            // in an otherwise aliased query gets an empty list.
            TreeMap<String, ArrayList<String>> tableAliasMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            Iterator<Map.Entry<String, String>> tablePart = item.get("table").entrySet().iterator();
            while (tablePart.hasNext()) {
                Map.Entry<String, String> tablemap = tablePart.next();
                String tableName = tablemap.getValue();
                ArrayList<String> alias = new ArrayList<>();
                Iterator<Map.Entry<String, String>> iterator = ALIAS_MAPS.entrySet().iterator();
                if (ALIAS_MAPS.size() != 0) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> map = iterator.next();
                        if (map.getValue().equalsIgnoreCase(tableName)) {
                            alias.add(map.getKey());
                        }
                    }
                } else {
                    alias.add(tableName);
                }
                tableAliasMap.put(tableName, alias);
            }
            // Join N links table N and table N+1 through the counter i. This relies on the join
            // keys iterating in numeric order, which holds for join1 to join5 under the
            // case-insensitive string order.
            Iterator<Map.Entry<String, String>> iter = item.get(JOINCONDITION).entrySet().iterator();
            int i = 1;
            while (iter.hasNext()) {
                Map.Entry<String, String> joins = iter.next();
                // join[0] and join[1] hold the same condition in its two operand orders.
                String[] join = joins.getValue().split(",");
                String tableName1 = item.get("table").get("table" + i++);
                // join4 starts from SDOrganization instead of table4, AAAContactInfo, because its
                // condition links SDOrganization to SDOrgPostalAddr. join5 then pairs table5 and
                // table6 as usual.
                if (tableName1.equals(AAACONTACTINFO)) {
                    tableName1 = SDORGANIZATION;
                }
                String tableName2 = item.get("table").get("table" + i);
                // A join is checked only when the query uses the second table; an empty alias list
                // for the first table leaves the loop below with nothing to do.
                if (tableAliasMap.get(tableName2).size() != 0) {
                    for (String alias1 : tableAliasMap.get(tableName1)) {
                        // VendorDefinition aliases are the roots: each maps to itself, so the
                        // propagation below can start from them.
                        if (tableName1.equalsIgnoreCase(VENDORDEFINITION)) {
                            ALIAS_NAMEMAP.put(alias1, alias1);
                        }
                        for (String alias2 : tableAliasMap.get(tableName2)) {
                            // The table prefixes in both orders of the condition are replaced by
                            // the current pair of aliases.
                            String replacejoin1 = StringUtils.replace(join[0], tableName2.toLowerCase() + ".", alias2 + ".");
                            replacejoin1 = RegExUtils.replaceAll(replacejoin1, tableName1.toLowerCase() + ".", alias1 + ".");
                            String replacejoin2 = StringUtils.replace(join[1], tableName2.toLowerCase() + ".", alias2 + ".");
                            replacejoin2 = RegExUtils.replaceAll(replacejoin2, tableName1.toLowerCase() + ".", alias1 + ".");
                            // Example: for FROM VendorDefinition vd JOIN SDOrganization org ON
                            // vd.vendorid = org.org_id, join1 yields vd.vendorid=org.org_id, which
                            // is found, so org maps to vd. A later join2 from org then maps the
                            // contact-info alias to vd as well.
                            if (finalQuery.contains(StringUtils.replace(replacejoin1.toLowerCase(), " ", "")) || finalQuery.contains(StringUtils.replace(replacejoin2.toLowerCase(), " ", ""))) {
                                // Only an alias that is already resolved passes its resolution on,
                                // so a join not reached from a VendorDefinition alias through
                                // earlier joins adds nothing.
                                if (ALIAS_NAMEMAP.containsKey(alias1)) {
                                    ALIAS_NAMEMAP.put(alias2, ALIAS_NAMEMAP.get(alias1));
                                    // The break ends the scan of the second table's aliases for
                                    // this alias1, so at most one alias of the second table is
                                    // mapped per alias of the first.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Walks the query recursively and records the alias name of every table in the from clauses in ALIAS_MAPS.
     * Sub query text used as a table is wrapped in parentheses.
     *
     * @param selectQuery_obj the query element to inspect
     * @return the given query element
     */
    public static synchronized Object getAliasName(Object selectQuery_obj) {
        // Each branch recurses into the parts that can hold further queries. Every branch returns
        // its argument, so a caller that stores the result keeps the same object.
        if (selectQuery_obj instanceof SelectColumn) {
            SelectColumn selectColumn = ((SelectColumn) selectQuery_obj);
            Vector columnVector = selectColumn.getColumnExpression();
            for (Object columnObject : columnVector) {
                if (columnObject instanceof FunctionCalls) {
                    FunctionCalls functionCalls = (FunctionCalls) columnObject;
                    Vector functionVector = functionCalls.getFunctionArguments();
                    for (Object functionArgument : functionVector) {
                        getAliasName(functionArgument);
                    }

                } else if (columnObject instanceof SelectQueryStatement) {
                    getAliasName(columnObject);

                } else if (columnObject instanceof CaseStatement) {
                    getAliasName(columnObject);
                } else if (columnObject instanceof SelectColumn) {
                    getAliasName(columnObject);
                }
            }
            return selectQuery_obj;
        } else if (selectQuery_obj instanceof CaseStatement) {
            CaseStatement caseStatement = (CaseStatement) selectQuery_obj;
            getAliasName(caseStatement.getCaseCondition());
            getAliasName(caseStatement.getWhenClauseList());
            getAliasName(caseStatement.getElseStatement());
            return selectQuery_obj;
        } else if (selectQuery_obj instanceof WhenStatement) {
            WhenStatement whenStatement = (WhenStatement) selectQuery_obj;
            getAliasName(whenStatement.getWhenCondition());
            getAliasName(whenStatement.getThenStatement());
            return selectQuery_obj;
        } else if (selectQuery_obj instanceof WhereExpression) {
            Vector<?> whereItems = ((WhereExpression) selectQuery_obj).getWhereItems();
            for (Object whereItemObject : whereItems) {
                if (whereItemObject instanceof WhereItem) {
                    if (((WhereItem) whereItemObject).getLeftWhereExp() != null) {
                        Vector<?> leftWhereColumn = ((WhereItem) whereItemObject).getLeftWhereExp().getColumnExpression();
                        for (Object leftWhereColumnObject : leftWhereColumn) {
                            // Plain columns and parenthesis tokens are skipped; every other
                            // operand is descended into.
                            if ((!(leftWhereColumnObject instanceof TableColumn)) && (!leftWhereColumnObject.equals("(")) && (!leftWhereColumnObject.equals(")"))) {
                                getAliasName(leftWhereColumnObject);
                            }
                        }
                    }
                    if (((WhereItem) whereItemObject).getRightWhereExp() != null) {
                        Vector<?> rightWhereColumn = ((WhereItem) whereItemObject).getRightWhereExp().getColumnExpression();
                        for (Object rightWhereColumnObject : rightWhereColumn) {
                            if ((!(rightWhereColumnObject instanceof TableColumn)) && (!rightWhereColumnObject.equals("(")) && (!rightWhereColumnObject.equals(")"))) {
                                getAliasName(rightWhereColumnObject);
                            }
                        }
                    }
                } else {
                    getAliasName(whereItemObject);
                }
            }
            return selectQuery_obj;
        } else if (selectQuery_obj instanceof SelectQueryStatement) {
            SelectQueryStatement sql = (SelectQueryStatement) selectQuery_obj;
            // Sub queries in the select list and in the where, having and order by parts are
            // walked too, so their aliases land in the same ALIAS_MAPS. A later alias with the
            // same name, ignoring case, replaces an earlier one.
            Vector selectItemList = sql.getSelectStatement().getSelectItemList();
            for (Object selectItem : selectItemList) {
                getAliasName(selectItem);
            }
            WhereExpression whereExpression = sql.getWhereExpression();
            if (whereExpression != null) {
                Vector<?> whereVector = sql.getWhereExpression().getWhereItems();
                for (Object whereObject : whereVector) {
                    getAliasName(whereObject);
                }
            }
            HavingStatement havingStatement = sql.getHavingStatement();
            if (havingStatement != null) {
                Vector<?> havingVector = havingStatement.getHavingItems();
                for (Object havingObject : havingVector) {
                    getAliasName(havingObject);
                }
            }
            OrderByStatement orderByStatement = sql.getOrderByStatement();
            if (orderByStatement != null) {
                Vector<?> orderByVector = orderByStatement.getOrderItemList();
                for (Object orderByObject : orderByVector) {
                    getAliasName(((OrderItem) orderByObject).getOrderSpecifier());
                }
            }
            FromClause fromClause = sql.getFromClause();
            if (fromClause!=null){
                Vector<?> fromItems = fromClause.getFromItemList();
                for (Object fromObject : fromItems) {
                    if (fromObject instanceof FromTable) {
                        FromTable fromTable = (FromTable) fromObject;
                        Object tableNameObject = fromTable.getTableName();
                        if (tableNameObject instanceof String) {
                            String tableStr = (String) tableNameObject;
                            String upperCaseTableStr = tableStr.toUpperCase();
                            // Text containing both SELECT and FROM is treated as an inline sub
                            // query and is not recorded as an alias. getAliasName returns such a
                            // String unchanged, so only the parentheses are added.
                            if(upperCaseTableStr.contains("SELECT") && upperCaseTableStr.contains("FROM")) {
                                fromTable.setTableName("("+getAliasName(tableStr)+")");
                                continue;
                            }
                            String tableName = (String)tableNameObject;
                            tableName = removeQuotes(tableName);
                            String aliasName = fromTable.getAliasName();
                            // Only aliased tables are recorded. setAliasName falls back to table
                            // names only when ALIAS_MAPS ends up empty.
                            if (aliasName != null) {
                                ALIAS_MAPS.put(removeQuotes(aliasName), tableName);
                            }
                        } else if (tableNameObject instanceof SelectQueryStatement) {
                            // The sub query's own from clause is walked. It stays a sub query, so
                            // the rewrite reaches its columns too.
                            getAliasName(tableNameObject);
                        }
                    }
                }
            }
            return selectQuery_obj;
        } else if (selectQuery_obj instanceof Vector) {
            Vector vector = (Vector) selectQuery_obj;
            for (int i = 0; i < vector.size(); i++) {
                // Each element is set back to the returned object, which is the element itself.
                vector.set(i, getAliasName(vector.get(i)));
            }
        }
        return selectQuery_obj;
    }

    /**
     * Builds the table names, the join conditions between consecutive tables and the column names for which the
     * alias names are resolved.
     *
     * @return the table information list
     */

    private static ArrayList<HashMap<String, TreeMap<String, String>>> tableInformationList() {
        // The keys table1 to table6 give the chain order that setAliasName pairs with the join
        // keys.
        ArrayList<HashMap<String, TreeMap<String, String>>> list = new ArrayList<>();
        TreeMap<String, String> tableMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        tableMap.put("table1", VENDORDEFINITION);
        tableMap.put("table2", SDORGANIZATION);
        tableMap.put("table3", SDORGCONTACTINFO);
        tableMap.put("table4", AAACONTACTINFO);
        tableMap.put("table5", SDORGPOSTALADDR);
        tableMap.put("table6", AAAPOSTALADDRESS);
        TreeMap<String, String> joinMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Each value holds one condition in both operand orders, separated by the comma that
        // setAliasName splits on. The conditions are in lower case to match the normalized query.
        joinMap.put("join1", "vendordefinition.vendorid = sdorganization.org_id,sdorganization.org_id = vendordefinition.vendorid");
        joinMap.put("join2", "sdorganization.org_id = sdorgcontactinfo.org_id,sdorgcontactinfo.org_id = sdorganization.org_id");
        joinMap.put("join3", "sdorgcontactinfo.contactinfo_id = aaacontactinfo.contactinfo_id,aaacontactinfo.contactinfo_id = sdorgcontactinfo.contactinfo_id");
        joinMap.put("join4", "sdorganization.org_id = sdorgpostaladdr.org_id,sdorgpostaladdr.org_id = sdorganization.org_id");
        joinMap.put("join5", "sdorgpostaladdr.postaladdr_id = aaapostaladdress.postaladdr_id,aaapostaladdress.postaladdr_id = sdorgpostaladdr.postaladdr_id");
        TreeMap<String, String> columnMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Only key membership is read, by transformQuery(TableColumn); these are the columns whose
        // qualifier may be rewritten.
        columnMap.put(NAME, NAME);
        columnMap.put(DESCRIPTION, DESCRIPTION);
        columnMap.put(EMAILID, EMAILID);
        columnMap.put(LANDLINE, LANDLINE);
        columnMap.put(FAX, FAX);
        columnMap.put(WEBURL, WEBURL);
        columnMap.put(DOOR_NO, DOOR_NO);
        columnMap.put(STREET, STREET);
        columnMap.put(LOCATION, LOCATION);
        columnMap.put(CITY, CITY);
        columnMap.put(POSTALCODE, POSTALCODE);
        columnMap.put(LANDMARK, LANDMARK);
        columnMap.put(STATE, STATE);
        columnMap.put(COUNTRY, COUNTRY);
        HashMap<String, TreeMap<String, String>> map = new HashMap<>();
        map.put("table", tableMap);
        map.put(JOINCONDITION, joinMap);
        map.put("column", columnMap);
        list.add(map);
        return list;
    }
}
