package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.mdh.MDHUsers;

/**
 * The current user and what the user may do.
 */
public class ServiceDeskUtil {

    private static final ServiceDeskUtil INSTANCE = new ServiceDeskUtil();

    public static ServiceDeskUtil getInstance() {
        return INSTANCE;
    }

    public Long getUserId() {
        return MDHThreadLocal.getUserId();
    }

    /** True when the current user holds the role in the current helpdesk. */
    public boolean isUserContainsRole(String roleName) {
        return MDHUsers.getInstance().isUserContainsRole(roleName);
    }

    public boolean isUserContainsRole(String roleName, Long userId) {
        return MDHUsers.getInstance().isUserContainsRole(roleName, userId, MDHThreadLocal.getHelpdesk());
    }

    /**
     * Adds an entry to the system log: module, sub-module, message, details, and the two codes the
     * callers pass with it (kept as given: LOGLEVEL, then CATEGORY).
     */
    public void populateSystemLog(String module, String subModule, String message, String details, int logLevel, int category) throws DataAccessException {
        DataObject dataObject = ResourcesUtil.getInstance().constructDataObject();
        Row row = new Row("SystemLog");
        row.set("MODULE", module);
        row.set("SUBMODULE", subModule);
        row.set("MESSAGE", message);
        row.set("DETAILS", details);
        row.set("LOGLEVEL", logLevel);
        row.set("CATEGORY", category);
        row.set("CREATEDTIME", System.currentTimeMillis());
        dataObject.addRow(row);
        ResourcesUtil.getInstance().add(dataObject);
    }

    /** A setting of the attachment configuration (GlobalConfig category AttachmentConfig), or null. */
    public String getAttachmentConfigParamValue(String parameter) throws DataAccessException {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue(parameter, "AttachmentConfig");
    }
}
