/*
 * Answers the bridge's calls by querying the persistence layer through DataAccessUtil and turning
 * each fetched row into a JSONObject for the search index, plus three permission and criteria
 * lookups handed to other utilities. Each indexing method builds a criteria from the given keys
 * with keyIn, fetches its rows (in one query, or two for users), then walks the main table's rows
 * and finds related rows inside the fetched DataObject. A key with no matching row therefore
 * yields no document. Live and archived conversations share one builder that differs only in the
 * table names.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.AeSdpBridgeInterface;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.servicedesk.utils.TechQueueMappingUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The help-desk side of the bridge: search documents read from the request (WorkOrder, WorkOrder_Fields),
 * conversation (RequestNotification) and user (SDUser, UserLogin, UserDeptHistory, PortalTechnicians)
 * tables, the view permissions of the current user, and the queue restriction of request listings.
 */
public class AeSdpBridgeImpl implements AeSdpBridgeInterface {

    /**
     * Converts each key through toString and Long.valueOf, so keys may arrive as Long, Integer or
     * numeric String; a non-numeric key throws NumberFormatException and a null key throws
     * NullPointerException.
     */
    private static Criteria keyIn(String table, String column, ArrayList pkValues) {
        ArrayList<Long> keys = new ArrayList<>();
        for (Object value : pkValues) {
            keys.add(Long.valueOf(value.toString()));
        }
        return new Criteria(Column.getColumn(table, column), keys.toArray(), QueryConstants.IN);
    }

    /**
     * Used to pick related rows out of a DataObject that is already fetched, not to query again.
     */
    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /** Subject, description and the request's additional-field values (udf_fields). */
    public JSONArray getWODataToIndex(ArrayList pkValues) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        // A left join, so a request without a WorkOrder_Fields row still gets a document, just
        // without udf_fields.
        query.addJoin(new Join("WorkOrder", "WorkOrder_Fields", new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        query.addSelectColumn(Column.getColumn("WorkOrder_Fields", "*"));
        query.setCriteria(keyIn("WorkOrder", "WORKORDERID", pkValues));
        DataObject data = DataAccessUtil.getInstance().get(query);
        JSONArray documents = new JSONArray();
        for (Iterator<Row> it = data.getRows("WorkOrder"); it.hasNext(); ) {
            Row request = it.next();
            JSONObject document = new JSONObject();
            document.put("id", request.getString("WORKORDERID"));
            document.put("helpdeskid", request.getLong("HELPDESKID"));
            document.put("subject", request.getString("TITLE"));
            document.put("description", request.getString("DESCRIPTION"));
            // This request's additional-field row among the joined rows; it is null when the left
            // join matched nothing.
            Row fields = data.getRow("WorkOrder_Fields", equal("WorkOrder_Fields", "WORKORDERID", request.get("WORKORDERID")));
            StringBuilder udfValues = new StringBuilder();
            if (fields != null) {
                for (String column : fields.getColumns()) {
                    // Keeps only columns with the UDF_ prefix and a non-null value, each preceded
                    // by a space: values "A" and "B" give " A B", which trim turns into "A B".
                    if (column.startsWith("UDF_") && fields.get(column) != null) {
                        udfValues.append(' ').append(fields.getString(column));
                    }
                }
            }
            // When no UDF value was found the key is left out altogether rather than stored as an
            // empty string.
            if (udfValues.length() > 0) {
                document.put("udf_fields", udfValues.toString().trim());
            }
            documents.put(document);
        }
        return documents;
    }

    /** Name, e-mail and login name; helpdeskid lists the user's own helpdesk, those of his departments and those he is a technician of. */
    public JSONArray getUserDataToIndex(ArrayList pkValues) throws Exception {
        // Users and their logins come from two queries on the same keys and are matched by USERID
        // in the loop below.
        DataObject users = DataAccessUtil.getInstance().get("SDUser", keyIn("SDUser", "USERID", pkValues));
        DataObject logins = DataAccessUtil.getInstance().get("UserLogin", keyIn("UserLogin", "USERID", pkValues));
        JSONArray documents = new JSONArray();
        for (Iterator<Row> it = users.getRows("SDUser"); it.hasNext(); ) {
            Row user = it.next();
            Long userId = user.getLong("USERID");
            // One MDHSettings call per user; the ids are joined with single spaces in the set's
            // iteration order, so ids 1 and 4 give "1 4" or "4 1".
            Set<Long> helpdeskIds = MDHSettings.getInstance().getUserHelpdeskIds(userId);
            JSONObject document = new JSONObject();
            document.put("id", userId.toString());
            document.put("helpdeskid", String.join(" ", helpdeskIds.stream().map(String::valueOf).toArray(String[]::new)));
            document.put("name", user.getString("FIRSTNAME"));
            document.put("email", user.getString("EMAILID"));
            Row login = logins.getRow("UserLogin", equal("UserLogin", "USERID", userId));
            // A user without a UserLogin row gets null here, and org.json drops a key put with a
            // null value, so that document has no login field.
            document.put("login", login == null ? null : login.getString("LOGINNAME"));
            documents.put(document);
        }
        return documents;
    }

    /**
     * Live and archived conversations differ only in the tables read; both go through
     * getConversationData.
     */
    public JSONArray getConversationDataToIndex(ArrayList pkValues) throws Exception {
        return getConversationData("RequestNotification", "WorkOrder", pkValues);
    }

    public JSONArray getArcConversationDataToIndex(ArrayList pkValues) throws Exception {
        return getConversationData("Arc_Notification", "Arc_WorkOrder", pkValues);
    }

    /** The conversation's text, found under its request: the id joins the conversation and the request ids. */
    private JSONArray getConversationData(String notificationTable, String requestTable, ArrayList pkValues) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(notificationTable));
        // An inner join, so a conversation whose request row is absent from the request table
        // produces no document.
        query.addJoin(new Join(notificationTable, requestTable, new String[]{"WORKORDERID"}, new String[]{"WORKORDERID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(notificationTable, "*"));
        query.addSelectColumn(Column.getColumn(requestTable, "HELPDESKID"));
        query.setCriteria(keyIn(notificationTable, "NOTIFICATIONID", pkValues));
        DataObject data = DataAccessUtil.getInstance().get(query);
        JSONArray documents = new JSONArray();
        for (Iterator<Row> it = data.getRows(notificationTable); it.hasNext(); ) {
            Row notification = it.next();
            Long requestId = notification.getLong("WORKORDERID");
            JSONObject document = new JSONObject();
            // Joins the conversation and request ids with an underscore: notification 12 on
            // request 300 gives "12_300".
            document.put("id", notification.getLong("NOTIFICATIONID") + "_" + requestId);
            document.put("conv_id", notification.getString("NOTIFICATIONID"));
            document.put("sort_id", requestId);
            // The helpdesk is taken from the joined request row, found in the fetched DataObject
            // by the request id.
            document.put("helpdeskid", data.getValue(requestTable, "HELPDESKID", equal(requestTable, "WORKORDERID", requestId)));
            document.put("conversation", notification.getString("DESCRIPTION"));
            documents.put(document);
        }
        return documents;
    }

    public boolean isUserAllowedToViewProjectsTab() {
        // True only when the ViewProjects role check passes; no user is passed in, so
        // ServiceDeskUtil decides whose roles are checked.
        return ServiceDeskUtil.getInstance().isUserContainsRole("ViewProjects");
    }

    /** Requesters see solutions when the setting Solution / AllowRequesterAccess is "true". */
    public boolean canRequesterAccessSolution() throws Exception {
        // The default "false" applies when the setting is absent, and any stored value other than
        // exactly "true", such as "TRUE", also denies access.
        return "true".equals(GlobalConfigUtil.getInstance().getGlobalConfigValue("AllowRequesterAccess", "Solution", "false"));
    }

    public Criteria getQueueCriteria(Long userId, String tableAlias, String columnName) throws Exception {
        // Passed straight through; the alias and column name tell TechQueueMappingUtil which
        // column of the caller's query to restrict.
        return TechQueueMappingUtil.getInstance().getSupportGroupRestrictedCriteria(userId, tableAlias, columnName);
    }
}
