/*
 * Checks LuceneIndexUtil: changes made through the API or the persistence layer queue records in
 * PendingIndexRecords with an operation id, and a scheduled pass indexes them and empties the
 * queue so a word search finds them. The ids seen are 1 for add, 2 for update and 3 for delete.
 * runPass forces schedule 11 due and runs the task engine; pending reads one module's queue as key
 * to operation. Helpdesk and user come from MDHThreadLocal, and tests share one server, index
 * folder and util.
 */
package com.calvodex.servicedesk.lucene.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LuceneIndexUtilTest {

    @TempDir
    static Path home;
    static TestServer server;
    static LuceneIndexUtil util;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // Runs whatever tasks are due at startup before any test queues records.
        Scheduler.getInstance().runDueTasks();
        // A second helpdesk lets tests file records under PORTALID 2.
        RelationalAPI.getInstance().execute("INSERT INTO HelpdeskDetails (HELPDESKID, NAME) VALUES (2, 'hr')");
        MDHThreadLocal.setHelpdeskId(1L);
        util = LuceneIndexUtil.getInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        MDHThreadLocal.clear();
        server.close();
    }

    /** The indexing pass, run by the task engine as its schedule comes due. */
    private static void runPass() throws Exception {
        // A next run time of 0 makes the schedule due at once, so a pass runs on demand.
        RelationalAPI.getInstance().execute("UPDATE TaskEngine_Schedule SET NEXT_EXECUTION = 0 WHERE SCHEDULE_ID = 11");
        Scheduler.getInstance().runDueTasks();
    }

    /** Adds the row through the persistence layer, which hands it to the index queue. */
    private static DataObject addRow(String table, Object... columnValues) throws Exception {
        DataObject dataObject = DataAccess.constructDataObject();
        Row row = new Row(table);
        // Arguments alternate column name and value; DataAccess.add queues the row, and the
        // returned object carries the generated ids.
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        dataObject.addRow(row);
        return DataAccess.add(dataObject);
    }

    /** Adds the record over the API (in the helpdesk of the PORTALID); its id. */
    private static Long add(String path, String entity, String input) throws Exception {
        return Long.valueOf(server.api("POST", "/api/v3/" + path, "administrator", "{" + entity + ": " + input + "}").getJSONObject(entity).getString("id"));
    }

    private static Long addRequest(String subject) throws Exception {
        return add("requests", "request", "{subject: '" + subject + "'}");
    }

    private static Long addConversation(Long request, String text) throws Exception {
        return add("requests/" + request + "/request_notifications", "request_notification", "{description: '" + text + "'}");
    }

    private static Map<Long, Long> pending(Long moduleId) throws Exception {
        // Keyed by primary key, so one operation per record shows; if a record has several queued
        // rows, the last read wins.
        Map<Long, Long> operations = new HashMap<>();
        DataAccess.get("PendingIndexRecords", new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, 0))
                .getRows("PendingIndexRecords").forEachRemaining(r -> operations.put(r.getLong("PKCOLUMNVALUE"), r.getLong("OPERATIONID")));
        return operations;
    }

    private static List<Long> search(String module, String text) throws Exception {
        return util.search(util.getModuleId(module), text);
    }

    @Test
    void recordsAddedUpdatedAndDeletedOverTheApiAreQueuedWithTheirOperation() throws Exception {
        Long updated = addRequest("Before");
        Long deleted = addRequest("Gone");
        Long deletedElsewhere = addRequest("Gone too");
        Long removed = addRequest("Removed");
        Long tagged = addRequest("Tagged");
        // The pass clears the adds of the five requests so only the operations below are checked.
        runPass();
        Long added = addRequest("Queued add");
        server.api("PUT", "/api/v3/requests/" + updated, "administrator", "{request: {subject: 'After'}}");
        server.api("DELETE", "/api/v3/requests/" + deleted, "administrator", null);
        // Queuing by JSON with operation delete records the same 3 as an API delete.
        util.addRecordForIndexing(new JSONObject().put("module", "Request").put("operation", "delete").put("primary_key_id", deletedElsewhere).put("helpdesk_id", 1));
        // deleteIndexRow takes the table and its key column and queues each id as a delete; a tag
        // change is queued as an update.
        util.deleteIndexRow(new Long[]{removed}, "WorkOrder", "WORKORDERID");
        util.updateTagIndexRecords(new java.util.ArrayList<>(List.of(tagged)));

        Map<Long, Long> operations = pending(util.getModuleId("Request"));
        assertEquals(1L, operations.get(added));
        assertEquals(2L, operations.get(updated));
        assertEquals(3L, operations.get(deleted));
        assertEquals(3L, operations.get(deletedElsewhere));
        assertEquals(3L, operations.get(removed));
        assertEquals(2L, operations.get(tagged));
    }

    @Test
    void changedChildRowsAndARemovedAdditionalFieldQueueTheirBaseRecords() throws Exception {
        TestServer.addUser(10L, "olga");
        // The history row of user 3 and the login row of user 10 change in one update, and each
        // queues its own user as an update.
        Long departmentId = addRow("UserDeptHistory", "USERID", 3L, "HELPDESKID", 1L).getRow("UserDeptHistory").getLong("USERDEPTHISTORYID");
        DataObject batch = DataAccess.get("UserDeptHistory", new Criteria(Column.getColumn("UserDeptHistory", "USERDEPTHISTORYID"), departmentId, 0));
        batch.merge(DataAccess.get("UserLogin", new Criteria(Column.getColumn("UserLogin", "USERID"), 10L, 0)));
        batch.set("UserDeptHistory", "HELPDESKID", 2L);
        batch.set("UserLogin", "LOGINNAME", "olga2");
        DataAccess.update(batch);
        Map<Long, Long> users = pending(util.getModuleId("User"));
        assertEquals(2L, users.get(3L));
        assertEquals(2L, users.get(10L));

        Long request = addRequest("With a field");
        // The value row exists before the field; the pass empties the queue so only deleting the
        // field can requeue the request.
        addRow("WorkOrder_Fields", "WORKORDERID", request, "UDF_CHAR1", "blue");
        String field = server.api("POST", "/api/v3/udf_fields", "administrator", "{udf_field: {name: 'colour', table_name: 'WorkOrder_Fields',"
                + " column_name: 'UDF_CHAR1', category: {id: 4}, is_udf: true}}").getJSONObject("udf_field").getString("id");
        runPass();
        server.api("DELETE", "/api/v3/udf_fields/" + field, "administrator", null);
        assertEquals(2L, pending(util.getModuleId("Request")).get(request));
    }

    @Test
    void theScheduledPassIndexesQueuedRecordsAssetsIncludedAndEmptiesTheQueue() throws Exception {
        Long request = addRequest("Projector flicker");
        addConversation(request, "Toner smudge on page");
        Long assetId = addRow("Resources", "RESOURCENAME", "Thinkpad laptop", "HELPDESKID", 1L).getRow("Resources").getLong("RESOURCEID");
        // An asset added through the persistence layer is queued as an add.
        assertEquals(1L, pending(util.getModuleId("asset_asset")).get(assetId));

        runPass();
        assertFalse(pending(util.getModuleId("Request")).containsKey(request));
        assertTrue(pending(util.getModuleId("Conversation")).isEmpty());
        assertTrue(pending(util.getModuleId("asset_asset")).isEmpty());
        assertEquals(List.of(request), search("Request", "flicker"));
        // Conversation text is searched under the Request module and finds its request; the
        // lowercase word finds the capitalised asset name.
        assertEquals(List.of(request), search("Request", "smudge"));
        assertEquals(List.of(assetId), search("asset_asset", "thinkpad"));
    }

    @Test
    void aSearchFindsTheRecordsOfTheHelpdeskByAWordUntilTheyAreDeleted() throws Exception {
        Long jammed = addRequest("Printer jammed");
        addConversation(jammed, "Paper crumpled");
        addRequest("Monitor dark");
        Long elsewhere = add("requests?PORTALID=2", "request", "{subject: 'Printer offline'}");
        runPass();
        // The helpdesk 2 request shares the word, yet each helpdesk finds only its own; the
        // helpdesk is set back to 1 afterwards.
        assertEquals(List.of(jammed), search("Request", "printer"));
        assertEquals(List.of(jammed), search("Request", "crumpled"));
        MDHThreadLocal.setHelpdeskId(2L);
        assertEquals(List.of(elsewhere), search("Request", "printer"));
        MDHThreadLocal.setHelpdeskId(1L);

        server.api("DELETE", "/api/v3/requests/" + jammed, "administrator", null);
        runPass();
        // After the delete and a pass neither the subject nor the conversation text matches.
        assertEquals(Collections.emptyList(), search("Request", "printer"));
        assertEquals(Collections.emptyList(), search("Request", "crumpled"));
    }

    @Test
    void aSearchAcrossPortalsKeepsThePortalsWhereTheUserMayViewTheModule() throws Exception {
        Long user = add("users?PORTALID=2", "user", "{name: 'Nina'}");
        runPass();
        // User 2 gets role 8 in helpdesk 2; a search of helpdesk 1 alone does not find Nina.
        addRow("UserRole", "USERID", 2L, "ROLEID", 8L, "HELPDESKID", 2L);
        MDHThreadLocal.setUserId(2L);
        assertEquals(Collections.emptyList(), search("User", "nina"));
        // With this flag set the search also finds Nina in helpdesk 2, and the thread's helpdesk
        // is still 1 afterwards; the finally removes the flag for later tests.
        MDHThreadLocal.setAdditionalInfo("luceneSearchInAllPortal", "true");
        try {
            assertEquals(List.of(user), search("User", "nina"));
            assertEquals(1L, MDHThreadLocal.getHelpdesk());
        } finally {
            MDHThreadLocal.removeAdditionalInfo("luceneSearchInAllPortal");
            MDHThreadLocal.setHelpdeskId(1L);
        }
    }

    @Test
    void theRequestUserAndConversationIndexesRebuiltFromTheirTablesFindTheSameRecords() throws Exception {
        Long first = addRequest("Scanner driver");
        Long second = addRequest("Scanner glass");
        addConversation(second, "Lamp burnt");
        Long user = add("users", "user", "{name: 'Ursula'}");
        runPass();
        for (String module : List.of("Request", "User", "Conversation")) {
            // Each rebuild reports success, and searches afterwards list the second scanner
            // request ahead of the first.
            assertEquals("success", util.reIndexData(module));
        }
        assertEquals(Arrays.asList(second, first), search("Request", "scanner"));
        assertEquals(List.of(second), search("Request", "lamp"));
        assertEquals(List.of(user), search("User", "ursula"));
    }

    @Test
    void requeueingModulesByNameMarksEachNamedModuleAndSkipsUnlicensedAssets() throws Exception {
        Long request = addRequest("Keyboard sticky");
        runPass();
        // The unknown name raises no error; the Request setting turns false, its index folder is
        // absent, its request is queued again as an add, and the asset module gets nothing queued.
        util.insertModuleIDs(new String[]{"nosuch", "asset_asset", "Request"});
        assertEquals("false", util.getLuceneSettingValue("Request"));
        assertFalse(Files.exists(home.resolve("LuceneIndex").resolve("Request_index")));
        assertEquals(1L, pending(util.getModuleId("Request")).get(request));
        assertTrue(pending(util.getModuleId("asset_asset")).isEmpty());

        // A request deleted before the next pass, while its module has no index folder, stops no pass.
        server.api("DELETE", "/api/v3/requests/" + request, "administrator", null);
        Long asset = addRow("Resources", "RESOURCENAME", "Docking station", "HELPDESKID", 1L).getRow("Resources").getLong("RESOURCEID");
        // The pass still completes, so the new asset becomes searchable.
        runPass();
        assertEquals(List.of(asset), search("asset_asset", "docking"));
    }

    @Test
    void aSearchModuleIsCreatedAndChangedAndTheSettingsAreReadAndUpdated() throws Exception {
        // Column and display names are comma separated lists in matching order; only QUEUENAME is
        // the valid column.
        util.createSearchModule(new JSONObject("{SearchModule: [{name: 'Group', basetable: 'QueueDefinition'}],"
                + " IndexTable: [{name: 'QueueDefinition', alias: 'QueueDefinition'}],"
                + " IndexColumn: [{tablealias: 'QueueDefinition', columnname: 'QUEUENAME,HELPDESKID', displayname: 'Name,helpdeskid', validcolumn: 'QUEUENAME'}]}"));
        // Creating the module makes its index folder.
        assertTrue(Files.isDirectory(home.resolve("LuceneIndex").resolve("Group_index")));
        assertEquals(new HashSet<>(List.of("QUEUENAME", "HELPDESKID")), new HashSet<>(util.getModuleColumns("Group")));
        RelationalAPI.getInstance().execute("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (50, 'Wireless network', 1)");
        // handleIndexRecord queues the row by module id, key and helpdesk so the pass indexes it.
        util.handleIndexRecord(util.getModuleId("Group"), 50L, 1L);
        runPass();
        assertEquals(List.of(50L), search("Group", "wireless"));
        // Removing HELPDESKID leaves only QUEUENAME; deleting the module leaves no id.
        util.removeIndexColumnName("Group", "QueueDefinition", new String[]{"HELPDESKID"});
        assertEquals(List.of("QUEUENAME"), util.getModuleColumns("Group"));
        util.deleteSearchModule("Group");
        assertNull(util.getSearchModuleID("Group"));

        assertTrue(util.isLuceneSearchEnabled());
        // With migration marked incomplete the plain check reports search off, while the overload
        // with true still reports it on; the value is then restored.
        util.updateLuceneSettings("Ismigrationcompleted", "false");
        assertFalse(util.isLuceneSearchEnabled());
        assertTrue(util.isLuceneSearchEnabled(true));
        util.updateLuceneSettings("Ismigrationcompleted", "true");
        assertEquals("1000", util.getLuceneSettingValue("Resultrowsize"));
        // The settings table holds 13 rows, and Resultrowsize reads as 1000.
        assertEquals(13, util.getLuceneSettings().size("LuceneSettings"));
    }
}
