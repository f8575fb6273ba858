package com.calvodex.zrmeinteg.framework;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.zrmeinteg.config.ZRConfigurator;

import javax.servlet.http.HttpServletRequest;

/**
 * The service desk's side of the analytics integration: its audit log (table ZRAuditLog) and its
 * installation's tracker id.
 */
public class ZRMEFrameWorkHandler {

    private static final ZRMEFrameWorkHandler INSTANCE = new ZRMEFrameWorkHandler();

    public static ZRMEFrameWorkHandler getZRMEFrameWorkIMPL() {
        return INSTANCE;
    }

    /** Records what the signed-in user did, from which address. */
    public void addUserAuditLog(String operation, HttpServletRequest request) throws DataAccessException {
        addAuditRow("ZAnalytics", null, operation, null, null, request.getRemoteAddr());
    }

    public void populateAuditLog(String module, String subModule, String operation, int auditType, int severity) throws DataAccessException {
        addAuditRow(module, subModule, operation, auditType, severity, null);
    }

    /** The id under which the installation is known to the analytics server, or null. */
    public String getMETrackerID() throws DataAccessException {
        return ZRConfigurator.getInstance().getConfigValue("METrackerID");
    }

    private static void addAuditRow(String module, String subModule, String operation, Integer auditType, Integer severity, String ipAddress) throws DataAccessException {
        long userId = Utilities.getInstance().getUserId();
        DataObject dataObject = DataAccess.constructDataObject();
        Row row = new Row("ZRAuditLog");
        row.set("USERID", userId != -1L ? userId : null);
        row.set("MODULE", module);
        row.set("SUBMODULE", subModule);
        row.set("OPERATION", operation);
        row.set("AUDITTYPE", auditType);
        row.set("SEVERITY", severity);
        row.set("IPADDRESS", ipAddress);
        row.set("AUDITTIME", System.currentTimeMillis());
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
