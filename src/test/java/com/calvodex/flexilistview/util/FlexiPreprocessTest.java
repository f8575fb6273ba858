/*
 * Starts a test server, stores a date format for user 3 and one request row, and binds user 3 to
 * the thread. It then checks how FlexiPreprocess renders date, link and checkbox cells. It also
 * checks which view columns the export SQL keeps and how a date column is wrapped with the user's
 * format.
 */
package com.calvodex.flexilistview.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlexiPreprocessTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // The date_time personalization of user 3 carries the format that the rendered dates and
        // the date SQL must follow.
        RelationalAPI.getInstance().execute("INSERT INTO UserPersonalize (CREATEDBY, PERSONALIZEKEY, PERSONALIZEDDATA) VALUES (3, 'date_time', '{\"date_format\":\"yyyy-MM-dd, HH:mm\"}')");
        RelationalAPI.getInstance().execute("INSERT INTO WorkOrder (WORKORDERID, TITLE, HELPDESKID) VALUES (1, 'Printer', 1)");
        // Rendering reads the user from the thread, so user 3 must be bound before any test runs.
        MDHThreadLocal.setUserId(3L);
    }

    @AfterAll
    static void stop() throws Exception {
        // Unbinds the user so that later code in this thread sees none.
        MDHThreadLocal.clear();
        server.close();
    }

    /**
     * Only table, column and display name are set; each test sets the other fields it needs.
     */
    static FlexColumn column(String tablename, String name, String display) {
        FlexColumn column = new FlexColumn();
        column.tablename = tablename;
        column.name = name;
        column.display = display;
        return column;
    }

    @Test
    void cellsAreRenderedWithTheUsersDateFormatAndTheExportSQLTakesTheViewsColumns() throws Exception {
        FlexiPreprocess preprocess = new FlexiPreprocess();
        // The request answers getLocale with English and returns null for every other call.
        preprocess.setServletRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getLocale") ? Locale.ENGLISH : null));
        FlexColumn created = column("WorkOrder", "CREATEDTIME", "Created");
        created.isdatecolumn = true;
        long time = LocalDateTime.of(2024, 3, 5, 14, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // With the stored format, 5 March 2024 14:30 in the local zone renders as 2024-03-05,
        // 14:30, while -1 renders as a dash.
        assertEquals("2024-03-05, 14:30", preprocess.renderCellValue(created, "requests", 3L, time, null));
        assertEquals("-", preprocess.renderCellValue(created, "requests", 3L, -1L, null));
        FlexColumn subject = column("WorkOrder", "TITLE", "Subject");
        subject.linkid = 1L;
        subject.link = "<a href='/requests'>##DATA##</a>";
        // The value is escaped before it replaces ##DATA##: the angle bracket and ampersand become
        // entities, and the dollar sign becomes &#36;.
        assertEquals("<a href='/requests'>a&lt;b &amp; &#36;1</a>", preprocess.renderCellValue(subject, "requests", 3L, "a<b & $1", null));
        FlexColumn id = column("WorkOrder", "WORKORDERID", "Id");
        id.ispkcolumn = true;
        id.type = "checkbox";
        // A checkbox key column renders an input named after the view with the row's key as its
        // value.
        assertTrue(preprocess.renderCellValue(id, "requests", 3L, 1L, null).contains("name='requests' value='1'"));
        // A column with no data in the row renders as an empty cell.
        for (FlexColumn empty : List.of(created, subject, id)) {
            // A null value gives an empty cell for every column type.
            assertEquals("", preprocess.renderCellValue(empty, "requests", 3L, null, null));
        }

        SelectQuery query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "WORKORDERID"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "HELPDESKID"));
        FlexColumn action = column("WorkOrder", "WORKORDERID", "Action");
        action.type = "custom";
        // Only the Subject column reaches the SELECT, with its display name as alias. The checkbox
        // key column, the custom action column and the query's own columns are left out.
        String sql = preprocess.getExportSQLString(query, new ArrayList<>(List.of(id, subject, action)));
        assertEquals("SELECT WorkOrder.TITLE AS \"Subject\" FROM WorkOrder", sql);
        // Runs the generated SQL to show that it reads the stored title.
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertTrue(rs.next());
            assertEquals("Printer", rs.getString("Subject"));
        }
        // The comma in the user's format appears as ## inside the conversion call.
        assertEquals("SELECT LONGTODATE(WorkOrder.CREATEDTIME,'yyyy-MM-dd## HH:mm') FROM WorkOrder",
                preprocess.updateSQLDateColumn("SELECT WorkOrder.CREATEDTIME FROM WorkOrder", "WorkOrder", "CREATEDTIME", 3L));
    }
}
