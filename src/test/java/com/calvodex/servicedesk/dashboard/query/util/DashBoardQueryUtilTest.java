/*
 * Checks that DashBoardQueryUtil narrows a dashboard request query to what the current user may
 * see, and builds widget queries. requestsSeenBy sets the user on the thread, joins WorkOrder with
 * its states and queue, adds the role restriction to a helpdesk 1 criteria and returns sorted ids,
 * so each case compares whole sets. Each request in the fixture is reachable by one route only.
 */
package com.calvodex.servicedesk.dashboard.query.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DashBoardQueryUtilTest {

    @TempDir
    static Path home;
    static TestServer server;

    static void sql(String sql) throws Exception {
        RelationalAPI.getInstance().execute(sql);
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // User 20 holds the scoped-request role; user 21 the queue role and membership of queue
        // 10.
        TestServer.addUser(20, "scoped", "ViewScopedReq");
        TestServer.addUser(21, "queued", "ViewQueueReq");
        sql("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (10, 'Network', 1)");
        sql("INSERT INTO Queue_Technician (QUEUEID, TECHNICIANID) VALUES (10, 21)");
        // 1 requested by "scoped", 2 owned by "scoped", 3 in the queue of "queued", 4 owned by "queued", 5 and 6 (another helpdesk) by others.
        sql("INSERT INTO WorkOrder (WORKORDERID, TITLE, HELPDESKID, REQUESTERID) VALUES (1, 'a', 1, 20), (2, 'b', 1, 3), (3, 'c', 1, 3), (4, 'd', 1, 3), (5, 'e', 1, 3), (6, 'f', 2, 20)");
        // The states row holds the owner: request 2 belongs to 20, request 4 to 21.
        sql("INSERT INTO WorkOrderStates (WORKORDERID, OWNERID) VALUES (1, 3), (2, 20), (3, 3), (4, 21), (5, 3), (6, 3)");
        sql("INSERT INTO WorkOrder_Queue (WORKORDERID, QUEUEID) VALUES (3, 10)");
        MDHThreadLocal.setHelpdeskId(1L);
    }

    @AfterAll
    static void stop() throws Exception {
        // Resets the database name the second test switches, so nothing after this class sees it.
        System.clearProperty("persistence.DBName");
        MDHThreadLocal.clear();
        server.close();
    }

    /** The requests of the current helpdesk that a dashboard widget of the user counts. */
    static List<Long> requestsSeenBy(long userId) throws Exception {
        MDHThreadLocal.setUserId(userId);
        SelectQuery query = new SelectQueryImpl(new Table("WorkOrder", "wo"));
        // The inner join keeps requests with a states row, which all six have; the left join keeps
        // requests outside any queue.
        query.addJoin(new Join("WorkOrder", "WorkOrderStates", new String[] {"WORKORDERID"}, new String[] {"WORKORDERID"}, "wo", "wos", Join.INNER_JOIN));
        query.addJoin(new Join("WorkOrder", "WorkOrder_Queue", new String[] {"WORKORDERID"}, new String[] {"WORKORDERID"}, "wo", "woq", Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("wo", "WORKORDERID"));
        // Helpdesk 1 is fixed in the criteria, so request 6, filed by user 20 in helpdesk 2, never
        // appears.
        query.setCriteria(DashBoardQueryUtil.getInstance().applyRoleRestrictionForQuery(new com.adventnet.ds.query.Criteria(Column.getColumn("wo", "HELPDESKID"), 1L, 0), true));
        List<Long> ids = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, c)) {
            while (ds.next()) {
                ids.add((Long) ds.getValue(1));
            }
        }
        // Sorting with null uses natural Long order, so results do not depend on database row
        // order.
        ids.sort(null);
        return ids;
    }

    @Test
    void dashboardQueriesOfRestrictedUsersReturnOnlyTheRequestsTheyMaySee() throws Exception {
        // User 20 sees 1 as requester and 2 as owner; user 21 sees 3 through queue 10 and 4 as
        // owner; user 3 is not narrowed and gets all five of helpdesk 1.
        assertEquals(List.of(1L, 2L), requestsSeenBy(20));
        assertEquals(List.of(3L, 4L), requestsSeenBy(21));
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), requestsSeenBy(3));
    }

    @Test
    void onOtherDatabaseServersTheRestrictionIsASubQueryOfTheSameRequests() throws Exception {
        // Only the reported database name changes; the same rows must come back.
        System.setProperty("persistence.DBName", "mssql");
        try {
            assertEquals(List.of(1L, 2L), requestsSeenBy(20));
            assertEquals(List.of(3L, 4L), requestsSeenBy(21));
        } finally {
            System.clearProperty("persistence.DBName");
        }
    }

    @Test
    void widgetQueriesReadTheWidgetWithItsGraphTypeAndItsProperties() throws Exception {
        sql("INSERT INTO GraphType (TYPEID) VALUES (7)");
        sql("INSERT INTO WidgetDefinition (WIDGETID, GRAPHTYPE) VALUES (5, 7), (6, NULL)");
        sql("INSERT INTO WidgetProperties (WIDGETID) VALUES (5), (6)");
        // Widget 5 is read together with its graph type 7.
        DataObject widget = DataAccess.get(DashBoardQueryUtil.getInstance().getWidgetGraphQuery("5"));
        assertEquals(5L, widget.getFirstValue("WidgetDefinition", "WIDGETID"));
        assertEquals(7L, widget.getFirstValue("GraphType", "TYPEID"));
        // With these arguments the first properties row read is that of widget 6, which has no
        // graph type.
        DataObject properties = DataAccess.get(DashBoardQueryUtil.getInstance().getWidgetPropertiesSQL(null, "WIDGETID", false));
        assertEquals(6L, properties.getFirstValue("WidgetProperties", "WIDGETID"));
    }
}
