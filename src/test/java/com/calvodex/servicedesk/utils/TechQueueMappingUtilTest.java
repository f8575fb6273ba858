package com.calvodex.servicedesk.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TechQueueMappingUtilTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        RelationalAPI.getInstance().execute("INSERT INTO QueueDefinition (QUEUEID, QUEUENAME, HELPDESKID) VALUES (10, 'Network', 1), (11, 'Hardware', 1), (12, 'Payroll', 2)");
        RelationalAPI.getInstance().execute("INSERT INTO Queue_Technician (QUEUEID, TECHNICIANID) VALUES (10, 2), (10, 3), (12, 3)");
        MDHThreadLocal.setHelpdeskId(1L);
    }

    @AfterAll
    static void stop() throws Exception {
        MDHThreadLocal.clear();
        server.close();
    }

    @Test
    void groupsAndTechniciansOfTheHelpdeskMapBothWays() throws Exception {
        TechQueueMappingUtil util = TechQueueMappingUtil.getInstance();
        assertEquals(Arrays.asList(2L, 3L), util.getGroupAssociatedTechs(10L));
        assertTrue(util.getGroupAssociatedTechs(11L).isEmpty());
        assertEquals(Arrays.asList(10L), util.getGroupsForTechnician(3L));
        assertFalse(util.getGroupVsTechs().containsKey(12L));
        JSONObject model = util.getGroupTechModel();
        assertEquals("[2,3]", model.getJSONArray("0").toString());
        assertEquals("[]", model.getJSONArray("11").toString());

        // A new mapping is seen at once: the cache entries naming Queue_Technician are dropped on the write.
        DataObject dataObject = DataAccess.constructDataObject();
        Row row = new Row("Queue_Technician");
        row.set("QUEUEID", 11L);
        row.set("TECHNICIANID", 2L);
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        assertEquals(Arrays.asList(2L), util.getGroupAssociatedTechs(11L));
        assertEquals(Arrays.asList(10L, 11L), util.getTechAssociatedGroups(2L));
    }

    private List<Long> queuesSeenBy(Long userId) throws Exception {
        MDHThreadLocal.setUserId(userId);
        Criteria criteria = TechQueueMappingUtil.getInstance().getGroupRestrictedCriteria(userId, "QueueDefinition", "QUEUEID");
        SelectQuery query = new SelectQueryImpl(Table.getTable("QueueDefinition"));
        query.addSelectColumn(Column.getColumn("QueueDefinition", "*"));
        query.setCriteria(criteria);
        List<Long> ids = new java.util.ArrayList<>();
        DataAccess.get(query).getRows("QueueDefinition").forEachRemaining(r -> ids.add(r.getLong("QUEUEID")));
        return ids;
    }

    @Test
    void aTechnicianWithoutSDAdminIsRestrictedToHisGroups() throws Exception {
        assertEquals(Arrays.asList(10L, 12L), queuesSeenBy(3L));
        assertEquals(Arrays.asList(10L, 11L, 12L), queuesSeenBy(2L));
    }
}
