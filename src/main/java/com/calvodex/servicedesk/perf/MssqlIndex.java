/*
 * Creates two nonclustered indexes on MSSQL as a module start-stop hook; only postStartProcess
 * does any work, and the other three callbacks are empty. It builds and initializes a DBAdapter
 * from the DB params file merged with the configuration props for the configured DBName. Then, on
 * an MSSQL cold start, it runs the two CREATE INDEX statements through RelationalAPI.
 */
package com.calvodex.servicedesk.perf;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.servicedesk.tools.ConnectionUtil;

import java.util.Properties;
import java.util.logging.Logger;

public class MssqlIndex implements ModuleStartStopProcessor {

    private static final Logger OUT = Logger.getLogger(MssqlIndex.class.getName());

    public void initialize() throws Exception {

    }

    public void preStartProcess() throws Exception {

    }

    public void postStartProcess() throws Exception {
        Properties dBProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
        Properties props = PersistenceInitializer.getConfigurationProps(PersistenceInitializer.getConfigurationValue("DBName"));
        // putAll lets a configuration prop override a DB param that has the same key.
        dBProps.putAll(props);
        DBAdapter dbAdapter = PersistenceInitializer.createDBAdapter(dBProps);
        dbAdapter.initialize(dBProps);
        // Both conditions must hold: on any other server, or on a start that is not cold, no
        // statement runs.
        if ("mssql".equalsIgnoreCase(ConnectionUtil.getActiveDBServer()) && PersistenceInitializer.isColdStart()) {
            OUT.info("Creating the non-clustered index for Mssql");
            // This statement is outside the try, so a failure here propagates out of
            // postStartProcess and the WorkOrder index is never attempted.
            RelationalAPI.getInstance().execute("CREATE NONCLUSTERED INDEX IX_ApprovalDetails_COVERING ON ApprovalDetails (APPROVERID, APPROVAL_LEVEL_ID) INCLUDE (ISDELETED);");
            try{
                // The WorkOrder index is created only when getTables lists the table, and any
                // failure is logged and swallowed.
                if(RelationalAPI.getInstance().getTables().contains("WorkOrder")){
                RelationalAPI.getInstance().execute("CREATE NONCLUSTERED INDEX WorkOrderHelpdeskID_REQUESTER_IX ON WorkOrder (HELPDESKID) INCLUDE (REQUESTERID, OBOID, CREATEDBYID);");
                }
            }catch(Exception e){
                OUT.severe("Failed to create index WorkOrderHelpdeskID_REQUESTER_IX: " + e.getMessage());
            }

        }
    }

    public void stopProcess() throws Exception {

    }
}
