// Stand-in for the maker's database adapter: the settings of the database server in use and the check
// that the server can be used.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class DBAdapter {

    protected Properties properties = new Properties();

    public void initialize(Properties properties) {
        this.properties = properties;
    }

    /** True when the connection is open and the server answers. */
    public boolean validateVersion(Connection connection) {
        try {
            return connection != null && connection.isValid(10);
        } catch (SQLException e) {
            return false;
        }
    }
}
