/*
 * Tests CustomScheduleUtil against one seeded engine task and schedule (71), custom schedule 72
 * named Weekly pointing at 71 with argument $REPORTID:1, and three custom reports, of which 1 and
 * 3 have type 2. The test reads and toggles the custom schedule, then switches the engine schedule
 * on and off under the user and helpdesk set in MDHThreadLocal, and finally checks report-argument
 * strings. Because those thread-local values are set on the test thread, stop clears them before
 * closing the server.
 */
package com.calvodex.sdpod.v3api.utils.customschedule;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.test.TestServer;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomScheduleUtilTest {

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        RelationalAPI.getInstance().execute("INSERT INTO TaskEngine_Task (TASK_ID, TASK_NAME, CLASS_NAME) VALUES (70, 'Report schedule', 'com.example.ReportTask')");
        RelationalAPI.getInstance().execute("INSERT INTO TaskEngine_Schedule (SCHEDULE_ID, TASK_ID, PERIOD_SECONDS, NEXT_EXECUTION) VALUES (71, 70, 86400, 4102444800000)");
        RelationalAPI.getInstance().execute("INSERT INTO CustomSchedule (ID, NAME, ARGUMENTS, SCHEDULE_ID) VALUES (72, 'Weekly', '$REPORTID:1', 71)");
        RelationalAPI.getInstance().execute("INSERT INTO CustomReport_Details (REPORTID, REPORT_NAME, REPORTTYPE_ID) VALUES (1, 'Assets by state', 2), (2, 'Old layout', 1), (3, 'Expiring licences', 2)");
    }

    @AfterAll
    static void stop() throws Exception {
        MDHThreadLocal.clear();
        server.close();
    }

    /**
     * Returns the raw ADMIN_STATUS value of engine schedule 71 so the test can see what
     * handleEnableStatus wrote.
     */
    private static Object adminStatus() throws Exception {
        return DataAccessUtil.getInstance().get("TaskEngine_Schedule", new Criteria(Column.getColumn("TaskEngine_Schedule", "SCHEDULE_ID"), 71L, 0))
                .getFirstValue("TaskEngine_Schedule", "ADMIN_STATUS");
    }

    @Test
    void schedulesAreReadEnabledSuspendedAndTheirReportArgumentsChecked() throws Exception {
        CustomScheduleUtil util = CustomScheduleUtil.getInstance();
        assertEquals("Weekly", util.getCustomSchedulerObj(72L, 2L).getJSONObject("custom_schedule").getString("name"));
        // An unknown id gives an empty object rather than an exception, and updating it returns
        // false.
        assertTrue(util.getCustomSchedulerObj(99L, 2L).isEmpty());
        assertTrue(util.updateCustomSchedule(72L, false, 2L));
        assertFalse(util.getCustomSchedulerObj(72L, 2L).getJSONObject("custom_schedule").getBoolean("status"));
        assertFalse(util.updateCustomSchedule(99L, true, 2L));

        MDHThreadLocal.setUserId(3L);
        // As user 3 the change is refused, while as user 2 in helpdesk 1 it succeeds. Disabling
        // then stores 4 and enabling stores 3.
        assertFalse(util.handleEnableStatus(71L, false));
        MDHThreadLocal.setUserId(2L);
        MDHThreadLocal.setHelpdeskId(1L);
        assertTrue(util.handleEnableStatus(71L, false));
        assertEquals(4, adminStatus());
        assertTrue(util.handleEnableStatus(71L, true));
        assertEquals(3, adminStatus());
        assertEquals(25, util.getMaximumAllowedSchedules());

        JSONObject checked = util.reportValidation("$REPORTID:1 1 $REPORTID:2 $REPORTID:12");
        // The bare 1 is dropped, leaving two spaces. Report 2 exists but has type 1, and 12 does
        // not exist, so both are listed as invalid while staying in report_arguments.
        assertEquals("$REPORTID:1  $REPORTID:2 $REPORTID:12", checked.getString("report_arguments"));
        assertEquals("[\"2\",\"12\"]", checked.getJSONArray("invalid_reportIds_list").toString());
        assertFalse(checked.getBoolean("duplicate_report_ids_found"));
        // Four ids, each appearing twice, set report_count_error.
        assertTrue(util.reportValidation("$REPORTID:1 $REPORTID:1 $REPORTID:3 $REPORTID:3").getBoolean("report_count_error"));
        // Only names of type-2 reports are joined with " , ", so report 2 is left out.
        assertEquals("Assets by state , Expiring licences",
                util.convertArugumentsIdsToReportNames("$REPORTID:1 $REPORTID:2 $REPORTID:3", util.getReportNamesObj()));
    }
}
