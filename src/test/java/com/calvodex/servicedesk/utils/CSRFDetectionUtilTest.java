package com.calvodex.servicedesk.utils;

import static com.calvodex.test.TestServer.statusCode;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.calvodex.test.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSRFDetectionUtilTest {

    @TempDir
    static Path home;
    static TestServer server;
    static final String LOGS = "SystemLog.*\nAdminAuditHistory.*\nAdminAuditHistoryDiff.*\nAdminAuditHistoryJson.*\nUserAudit.*\n";
    static final String SETTINGS = "/api/v3/integration_keys/_update_notification_settings";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(home).close();
        Files.writeString(home.resolve("conf/csrfdetection-conf.properties"), "prePersistence=false\n");
        Files.writeString(home.resolve("conf/CSRFTables.txt"), "# every table not listed here is logged\n");
        // Table names as an administrator may write them, in another case than the definitions.
        Files.writeString(home.resolve("conf/CSRFColumns.txt"), "globalconfig.PARAMVALUE\n" + LOGS);
        server = TestServer.start(home);
        GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig("EnableCSRFDetection", "isEnabled", "true");
        server.close();
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        // The detection's state is static: the servers of later test classes in this JVM start without it.
        java.lang.reflect.Field init = CSRFDetectionUtil.class.getDeclaredField("init");
        init.setAccessible(true);
        init.set(null, false);
    }

    @BeforeEach
    void notificationsOn() throws Exception {
        CSRFDetectionUtil.props.setProperty("prePersistence", "false");
        GlobalConfigUtil.getInstance().updateGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY", "true");
    }

    private static String enabled() throws Exception {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY");
    }

    private static int switchOff(String method) throws Exception {
        return statusCode(server.api(method, SETTINGS, "administrator", "{\"is_enabled\":false}"));
    }

    @Test
    void getWritesToExcludedColumnsPassAndOthersAreBlocked() throws Exception {
        assertEquals(2000, switchOff("GET"));
        assertEquals("false", enabled());

        Files.writeString(home.resolve("conf/CSRFColumns.txt"), "GlobalConfig.CATEGORY\n" + LOGS);
        CSRFDetectionUtil.loadTables();
        try {
            GlobalConfigUtil.getInstance().updateGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY", "true");
            assertNotEquals(2000, switchOff("GET"));
            assertEquals("true", enabled());
            assertEquals(2000, switchOff("POST"));
            assertEquals("false", enabled());
        } finally {
            Files.writeString(home.resolve("conf/CSRFColumns.txt"), "globalconfig.PARAMVALUE\n" + LOGS);
            CSRFDetectionUtil.loadTables();
        }
    }

    @Test
    void beforePersistenceUnlistedTablesAreBlockedOnGetOnly() throws Exception {
        CSRFDetectionUtil.props.setProperty("prePersistence", "true");
        assertNotEquals(2000, switchOff("GET"));
        assertEquals("true", enabled());
        assertEquals(2000, switchOff("PUT"));
        assertEquals("false", enabled());
    }
}
