/*
 * Runs IntegrationKeyExpiredNotificationTask through the task engine against keys in
 * IntegrationKeyDefinition, each valid for a time relative to now. start adds technician 10 as an
 * SDAdmin user and lets the seeded start-up run pass while notifications are still disabled. It
 * then turns the notification flag on and makes technician 10 a recipient. noKeys clears keys and
 * notifications before each test, runSchedule makes the schedule due and runs it, and the test
 * then reads the Notification and AdminAuditHistory tables.
 */
package com.calvodex.servicedesk.task;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import com.calvodex.test.TestServer;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrationKeyExpiredNotificationTaskTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        TestServer.addUser(10, "hdadmin", "SDAdmin");
        // The run that the seeded schedule starts with the server: notifications are off.
        Scheduler.getInstance().runDueTasks();
        sql("UPDATE GlobalConfig SET PARAMVALUE = 'true' WHERE CATEGORY = 'INTEGRATION_KEY' AND PARAMETER = 'IS_EXPIRED_NOTIFICATION_ENABLED'");
        sql("INSERT INTO NotifyIntegrationKeyExpiryTo (TECHNICIANID) VALUES (10)");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    @BeforeEach
    void noKeys() throws Exception {
        sql("DELETE FROM IntegrationKeyDefinition");
        sql("DELETE FROM Notification");
    }

    static void sql(String sql) throws Exception {
        RelationalAPI.getInstance().execute(sql);
    }

    static void addKey(String name, long validity) throws Exception {
        // The key is stored encrypted and owned by technician 2. VALIDITY is an absolute time, now
        // plus validity, so a negative argument gives a key that has already expired.
        sql("INSERT INTO IntegrationKeyDefinition (NAME, INTEGRATIONKEY, TECHNICIANID, VALIDITY) VALUES ('" + name + "', '"
                + CryptoUtil.encrypt("ABCD-" + name + "-WXYZ") + "', 2, " + (System.currentTimeMillis() + validity) + ")");
    }

    /** Runs the schedule of the task now, as the task engine does when it is due. */
    static void runSchedule() throws Exception {
        // NEXT_EXECUTION 0 makes the schedule due immediately, so runDueTasks runs the task within
        // this call.
        sql("UPDATE TaskEngine_Schedule SET NEXT_EXECUTION = 0 WHERE TASK_ID = (SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = 'IntegrationKeyExpiredNotificationTask')");
        Scheduler.getInstance().runDueTasks();
    }

    @Test
    void keysNearOrAtExpiryAreNotifiedToTheOwnerAndTheChosenTechniciansAndAudited() throws Exception {
        // Of the four keys, "Soon" ends in just over 2 days and "Gone" ended 2 hours ago. Both are
        // notified. "Later", 10 days ahead, and "Long gone", 3 days past, produce nothing.
        addKey("Soon", 2 * DAY + 60000);
        addKey("Gone", -2 * 60 * 60 * 1000L);
        addKey("Later", 10 * DAY);
        addKey("Long gone", -3 * DAY);
        runSchedule();
        // Earliest expiry first.
        assertEquals(List.of("2 Integration key \"Gone\" has expired", "10 Integration key \"Gone\" has expired",
                "2 Integration key \"Soon\" expires soon", "10 Integration key \"Soon\" expires soon"),
                TestServer.rows("SELECT USERID || ' ' || TITLE FROM Notification ORDER BY NOTIFICATIONID"));
        // The third notification, "Soon" for owner 2, shows the key masked: the first and last
        // groups of "ABCD-Soon-WXYZ" stay and the middle becomes asterisks.
        assertTrue(TestServer.rows("SELECT DESCRIPTION FROM Notification").get(2).contains("(ABCD****WXYZ) expires on"));
        // Each notified key leaves one audit entry by operation owner 1, and its diff column tells
        // the expired case from the before-expiry case.
        assertEquals(List.of("1 after_expired null", "1 before_expiry 2"), TestServer.rows("SELECT h.OPERATIONOWNERID || ' ' || d.COLUMNNAME || ' ' || COALESCE(d.CURRENT_VALUE, 'null')"
                + " FROM AdminAuditHistory h JOIN AdminAuditHistoryDiff d ON d.HISTORYID = h.HISTORYID WHERE h.ENTITY = 'integration_key' ORDER BY h.HISTORYID"));
    }
}
