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
        Scheduler.getInstance().runDueTasks();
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
        RelationalAPI.getInstance().execute("UPDATE TaskEngine_Schedule SET NEXT_EXECUTION = 0 WHERE SCHEDULE_ID = 11");
        Scheduler.getInstance().runDueTasks();
    }

    private static DataObject addRow(String table, Object... columnValues) throws Exception {
        DataObject dataObject = DataAccess.constructDataObject();
        Row row = new Row(table);
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        dataObject.addRow(row);
        return DataAccess.add(dataObject);
    }

    /** Adds a request and queues it as the data-change listener does. */
    private static Long addRequest(String title, Long helpdeskId) throws Exception {
        DataObject added = addRow("WorkOrder", "TITLE", title, "HELPDESKID", helpdeskId);
        util.addToIndexRecord(added);
        return added.getRow("WorkOrder").getLong("WORKORDERID");
    }

    private static Row row(String table, String column, Long id) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, column), id, 0)).getRow(table);
    }

    private static Map<Long, Long> pending(Long moduleId) throws Exception {
        Map<Long, Long> operations = new HashMap<>();
        DataAccess.get("PendingIndexRecords", new Criteria(Column.getColumn("PendingIndexRecords", "MODULEID"), moduleId, 0))
                .getRows("PendingIndexRecords").forEachRemaining(r -> operations.put(r.getLong("PKCOLUMNVALUE"), r.getLong("OPERATIONID")));
        return operations;
    }

    private static List<Long> search(String module, String text) throws Exception {
        return util.search(util.getModuleId(module), text);
    }

    @Test
    void addedUpdatedAndDeletedRecordsAreQueuedWithTheirOperation() throws Exception {
        Long added = addRequest("Queued add", 1L);
        DataObject updated = DataAccess.get("WorkOrder", new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"),
                addRow("WorkOrder", "TITLE", "Before", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID"), 0));
        updated.set("WorkOrder", "TITLE", "After");
        DataAccess.update(updated);
        util.addToIndexRecord(updated);
        Long deleted = addRow("WorkOrder", "TITLE", "Gone", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID");
        util.deleteFromIndexRecord(row("WorkOrder", "WORKORDERID", deleted));
        Long deletedElsewhere = addRow("WorkOrder", "TITLE", "Gone too", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID");
        util.addRecordForIndexing(new JSONObject().put("module", "Request").put("operation", "delete").put("primary_key_id", deletedElsewhere).put("helpdesk_id", 1));
        Long removed = addRow("WorkOrder", "TITLE", "Removed", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID");
        util.deleteIndexRow(new Long[]{removed}, "WorkOrder", "WORKORDERID");
        Long tagged = addRow("WorkOrder", "TITLE", "Tagged", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID");
        util.updateTagIndexRecords(new java.util.ArrayList<>(List.of(tagged)));

        Map<Long, Long> operations = pending(util.getModuleId("Request"));
        assertEquals(1L, operations.get(added));
        assertEquals(2L, operations.get(updated.getRow("WorkOrder").getLong("WORKORDERID")));
        assertEquals(3L, operations.get(deleted));
        assertEquals(3L, operations.get(deletedElsewhere));
        assertEquals(3L, operations.get(removed));
        assertEquals(2L, operations.get(tagged));
    }

    @Test
    void changedChildRowsAndARemovedAdditionalFieldQueueTheirBaseRecords() throws Exception {
        Long departmentId = addRow("UserDeptHistory", "USERID", 3L, "HELPDESKID", 1L).getRow("UserDeptHistory").getLong("USERDEPTHISTORYID");
        DataObject batch = DataAccess.get("UserDeptHistory", new Criteria(Column.getColumn("UserDeptHistory", "USERDEPTHISTORYID"), departmentId, 0));
        batch.merge(DataAccess.get("UserLogin", new Criteria(Column.getColumn("UserLogin", "USERID"), 2L, 0)));
        batch.set("UserDeptHistory", "HELPDESKID", 2L);
        batch.set("UserLogin", "LOGINNAME", "admin");
        DataAccess.update(batch);
        util.addToIndexRecord(batch);
        Map<Long, Long> users = pending(util.getModuleId("User"));
        assertEquals(2L, users.get(3L));
        assertEquals(2L, users.get(2L));

        Long request = addRow("WorkOrder", "TITLE", "With a field", "HELPDESKID", 1L).getRow("WorkOrder").getLong("WORKORDERID");
        addRow("WorkOrder_Fields", "WORKORDERID", request, "UDF_CHAR1", "blue");
        Row alias = new Row("ColumnAliases");
        alias.set("TABLENAME", "WorkOrder_Fields");
        alias.set("COLUMNNAME", "UDF_CHAR1");
        alias.set("CATEGORY_ID", 4L);
        alias.set("IS_UDF", true);
        util.deleteFromIndexRecord(alias);
        assertEquals(2L, pending(util.getModuleId("Request")).get(request));
    }

    @Test
    void theScheduledPassIndexesQueuedRecordsAssetsIncludedAndEmptiesTheQueue() throws Exception {
        Long request = addRequest("Projector flicker", 1L);
        DataObject conversation = addRow("RequestNotification", "WORKORDERID", request, "DESCRIPTION", "Toner smudge on page");
        util.addToIndexRecord(conversation);
        DataObject asset = addRow("Resources", "RESOURCENAME", "Thinkpad laptop", "HELPDESKID", 1L);
        util.addToIndexRecord(asset);
        Long assetId = asset.getRow("Resources").getLong("RESOURCEID");
        assertEquals(1L, pending(util.getModuleId("asset_asset")).get(assetId));

        runPass();
        assertFalse(pending(util.getModuleId("Request")).containsKey(request));
        assertTrue(pending(util.getModuleId("Conversation")).isEmpty());
        assertTrue(pending(util.getModuleId("asset_asset")).isEmpty());
        assertEquals(List.of(request), search("Request", "flicker"));
        assertEquals(List.of(request), search("Request", "smudge"));
        assertEquals(List.of(assetId), search("asset_asset", "thinkpad"));
    }

    @Test
    void aSearchFindsTheRecordsOfTheHelpdeskByAWordUntilTheyAreDeleted() throws Exception {
        Long jammed = addRequest("Printer jammed", 1L);
        addRequest("Monitor dark", 1L);
        Long elsewhere = addRequest("Printer offline", 2L);
        runPass();
        assertEquals(List.of(jammed), search("Request", "printer"));
        MDHThreadLocal.setHelpdeskId(2L);
        assertEquals(List.of(elsewhere), search("Request", "printer"));
        MDHThreadLocal.setHelpdeskId(1L);

        util.deleteFromIndexRecord(row("WorkOrder", "WORKORDERID", jammed));
        DataAccess.delete(new Criteria(Column.getColumn("WorkOrder", "WORKORDERID"), jammed, 0));
        runPass();
        assertEquals(Collections.emptyList(), search("Request", "printer"));
    }

    @Test
    void aSearchAcrossPortalsKeepsThePortalsWhereTheUserMayViewTheModule() throws Exception {
        DataObject user = DataAccess.constructDataObject();
        Row sdUser = new Row("SDUser");
        sdUser.set("FIRSTNAME", "Nina");
        Row department = new Row("UserDeptHistory");
        department.set("USERID", sdUser.get("USERID"));
        department.set("HELPDESKID", 2L);
        user.addRow(sdUser);
        user.addRow(department);
        DataAccess.add(user);
        util.addToIndexRecord(user);
        runPass();
        addRow("UserRole", "USERID", 2L, "ROLEID", 8L, "HELPDESKID", 2L);
        MDHThreadLocal.setUserId(2L);
        assertEquals(Collections.emptyList(), search("User", "nina"));
        MDHThreadLocal.setAdditionalInfo("luceneSearchInAllPortal", "true");
        try {
            assertEquals(List.of(sdUser.getLong("USERID")), search("User", "nina"));
        } finally {
            MDHThreadLocal.removeAdditionalInfo("luceneSearchInAllPortal");
            MDHThreadLocal.setHelpdeskId(1L);
        }
    }

    @Test
    void aModuleIndexRebuiltFromItsTableFindsTheSameRecords() throws Exception {
        Long first = addRequest("Scanner driver", 1L);
        Long second = addRequest("Scanner glass", 1L);
        runPass();
        assertEquals(Arrays.asList(second, first), search("Request", "scanner"));
        assertEquals("success", util.reIndexData("Request"));
        assertEquals(Arrays.asList(second, first), search("Request", "scanner"));
    }

    @Test
    void requeueingModulesByNameMarksEachNamedModuleAndSkipsUnlicensedAssets() throws Exception {
        Long request = addRequest("Keyboard sticky", 1L);
        runPass();
        util.insertModuleIDs(new String[]{"nosuch", "asset_asset", "Request"});
        assertEquals("false", util.getLuceneSettingValue("Request"));
        assertFalse(Files.exists(home.resolve("LuceneIndex").resolve("Request_index")));
        assertEquals(1L, pending(util.getModuleId("Request")).get(request));
        assertTrue(pending(util.getModuleId("asset_asset")).isEmpty());

        // A request deleted before the next pass, while its module has no index folder, stops no pass.
        util.deleteFromIndexRecord(row("WorkOrder", "WORKORDERID", request));
        DataObject asset = addRow("Resources", "RESOURCENAME", "Docking station", "HELPDESKID", 1L);
        util.addToIndexRecord(asset);
        runPass();
        assertEquals(List.of(asset.getRow("Resources").getLong("RESOURCEID")), search("asset_asset", "docking"));
    }

    @Test
    void aSearchModuleIsCreatedAndChangedAndTheSettingsAreReadAndUpdated() throws Exception {
        util.createSearchModule(new JSONObject("{SearchModule: [{name: 'Group', basetable: 'QueueDefinition'}],"
                + " IndexTable: [{name: 'QueueDefinition', alias: 'QueueDefinition'}],"
                + " IndexColumn: [{tablealias: 'QueueDefinition', columnname: 'QUEUENAME,HELPDESKID', displayname: 'Name,helpdeskid', validcolumn: 'QUEUENAME'}]}"));
        assertTrue(Files.isDirectory(home.resolve("LuceneIndex").resolve("Group_index")));
        assertEquals(new HashSet<>(List.of("QUEUENAME", "HELPDESKID")), new HashSet<>(util.getModuleColumns("Group")));
        RelationalAPI.getInstance().execute("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (50, 'Wireless network', 1)");
        util.handleIndexRecord(util.getModuleId("Group"), 50L, 1L);
        runPass();
        assertEquals(List.of(50L), search("Group", "wireless"));
        util.removeIndexColumnName("Group", "QueueDefinition", new String[]{"HELPDESKID"});
        assertEquals(List.of("QUEUENAME"), util.getModuleColumns("Group"));
        util.deleteSearchModule("Group");
        assertNull(util.getSearchModuleID("Group"));

        assertTrue(util.isLuceneSearchEnabled());
        util.updateLuceneSettings("Ismigrationcompleted", "false");
        assertFalse(util.isLuceneSearchEnabled());
        assertTrue(util.isLuceneSearchEnabled(true));
        util.updateLuceneSettings("Ismigrationcompleted", "true");
        assertEquals("1000", util.getLuceneSettingValue("Resultrowsize"));
        assertEquals(13, util.getLuceneSettings().size("LuceneSettings"));
    }
}
