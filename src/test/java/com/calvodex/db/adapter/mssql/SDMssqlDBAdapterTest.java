/*
 * Checks SDMssqlDBAdapter.validateVersion against an H2 database. A proxy replaces the server's
 * reported major version, so up to 12 is refused and 13 accepted. A closed connection is refused
 * even when 13 is reported.
 */
package com.calvodex.db.adapter.mssql;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SDMssqlDBAdapterTest {

    @TempDir
    Path dir;

    /** The real connection, reporting the given major version of the server. */
    private static Connection reportingVersion(Connection real, int major) {
        // Every call goes to the real connection except getMetaData, whose proxy answers
        // getDatabaseMajorVersion with the given number and forwards all other calls.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                (p, m, a) -> !m.getName().equals("getMetaData") ? m.invoke(real, a)
                        : Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[]{DatabaseMetaData.class},
                        (p2, m2, a2) -> m2.getName().equals("getDatabaseMajorVersion") ? major : m2.invoke(real.getMetaData(), a2)));
    }

    @Test
    void serverVersionsBelow2016AreRefusedAndLaterOnesAccepted() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db"))) {
            SDMssqlDBAdapter adapter = new SDMssqlDBAdapter();
            // H2's own reported version is refused as well.
            assertFalse(adapter.validateVersion(c));
            assertFalse(adapter.validateVersion(reportingVersion(c, 12)));
            assertTrue(adapter.validateVersion(reportingVersion(c, 13)));
        }
    }

    @Test
    void aClosedConnectionFailsTheBaseCheck() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db"));
        // Closed before the check, so the reported 13 does not save it.
        c.close();
        assertFalse(new SDMssqlDBAdapter().validateVersion(reportingVersion(c, 13)));
    }
}
