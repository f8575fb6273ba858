package com.adventnet.servicedesk.tools;

import com.adventnet.persistence.PersistenceInitializer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionUtil {

    /** The database server in use, as the persistence configuration names it (DBName). */
    public static String getActiveDBServer() throws IOException {
        return PersistenceInitializer.getConfigurationValue("DBName");
    }

    /** True when the SQL Server behind the connection is Azure SQL (engine edition 5 or 8). */
    public static boolean checkAzureSQL(Connection connection) throws SQLException {
        try (Statement s = connection.createStatement();
             ResultSet rs = s.executeQuery("SELECT SERVERPROPERTY('EngineEdition')")) {
            if (rs.next()) {
                int edition = rs.getInt(1);
                return edition == 5 || edition == 8;
            }
        }
        return false;
    }
}
