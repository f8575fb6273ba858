/*
 * Checks the start hook of MssqlIndex against the test database. With no database name property
 * set, postStartProcess leaves the database alone. With persistence.DBName set to "mssql", it
 * sends an index statement that names NONCLUSTERED. freshDatabase initializes persistence once for
 * the class. defaultServer clears the database name after each test, so neither test sees the
 * other's setting.
 */
package com.calvodex.servicedesk.perf;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MssqlIndexTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void freshDatabase() throws Exception {
        // sdp.home has to be set before initialize runs, so that persistence sets itself up under
        // the per-class temporary directory.
        System.setProperty("sdp.home", home.toString());
        PersistenceInitializer.initialize();
    }

    @AfterEach
    void defaultServer() {
        System.clearProperty("persistence.DBName");
    }

    @Test
    void onThisDatabaseServerTheStartHookDoesNothing() throws Exception {
        new MssqlIndex().postStartProcess();
        // The database was set up fresh in this JVM, so after a hook that did nothing it still
        // reports a cold start.
        assertTrue(PersistenceInitializer.isColdStart());
    }

    @Test
    void onMssqlTheColdStartRunsTheIndexStatement() {
        System.setProperty("persistence.DBName", "mssql");
        // The MSSQL statement reaches the database, which here is not MSSQL and refuses it.
        SQLException e = assertThrows(SQLException.class, () -> new MssqlIndex().postStartProcess());
        assertTrue(e.getMessage().contains("NONCLUSTERED"), e.getMessage());
        // The schema holds the tables and columns that the statements name.
        assertDoesNotThrow(() -> RelationalAPI.getInstance().execute("SELECT APPROVERID, APPROVAL_LEVEL_ID, ISDELETED FROM ApprovalDetails"));
        assertDoesNotThrow(() -> RelationalAPI.getInstance().execute("SELECT HELPDESKID, REQUESTERID, OBOID, CREATEDBYID FROM WorkOrder"));
        assertTrue(RelationalAPI.getInstance().isInitialized());
    }
}
