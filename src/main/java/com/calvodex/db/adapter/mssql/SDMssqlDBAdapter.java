/*
 * Extends the MSSQL adapter's version check with a minimum major version. It runs the base
 * validation first, then accepts Azure SQL outright, and otherwise reads the server's major
 * version from the connection metadata.
 */
package com.calvodex.db.adapter.mssql;

import com.adventnet.db.adapter.mssql.MssqlDBAdapter;
import com.adventnet.servicedesk.tools.ConnectionUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MSSQL adapter that rejects SQL Server versions older than 2016; Azure SQL is always accepted.
 */
public class SDMssqlDBAdapter extends MssqlDBAdapter {

    private static Logger logger = Logger.getLogger(SDMssqlDBAdapter.class.getName());

    @Override
	public boolean validateVersion(Connection c) {
        logger.log(Level.INFO, " Inside sql version validate method ####");
        // The base check gates everything: if it fails, false is returned even for Azure SQL.
        boolean valResult = super.validateVersion(c);
        boolean isAzureSQL = false;
        try {
            isAzureSQL = ConnectionUtil.checkAzureSQL(c);
        } catch (Exception e) {
            logger.log(Level.INFO, " Exception occurs while checking Azure SQL {0}", e);
        }
        if (valResult) {
            if (isAzureSQL) {
                return true;
            }

            DatabaseMetaData metaData = null;
            boolean versionLsr2016 = true;
            int version = 0;
            try {
                metaData = c.getMetaData();
                version = metaData.getDatabaseMajorVersion();
                // For example, major version 12 is rejected and 14 is accepted.
                versionLsr2016 = version < 13;
            } catch (SQLException sqle) {
                logger.log(Level.INFO, "Exception occurs while getting major version of SQL server {0}", sqle);
                return false;
            }
            // Major version 13 is SQL Server 2016
            if (versionLsr2016) {
                logger.log(Level.SEVERE, " SQL version lesser than 2016 is not supported.");
                return false;
            } else {
                return true;
            }

        } else {
            return false;
        }
    }
}
