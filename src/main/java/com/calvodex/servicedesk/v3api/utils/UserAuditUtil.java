package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The user audit: what a user did (table UserAudit), tied to its admin audit history entry by HISTORYID.
 */
public class UserAuditUtil {

    private static final UserAuditUtil INSTANCE = new UserAuditUtil();

    public static UserAuditUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the entry: keys module, module_id, sub_module, name, action, mode and historyId of the JSON; the
     * user is the current one (the system user when there is none); the address is the request's, if given.
     */
    public void addUserAuditLogs(JSONObject auditObject, HttpServletRequest request) throws DataAccessException {
        Long userId = ServiceDeskUtil.getInstance().getUserId();
        Row row = new Row("UserAudit");
        row.set("USERID", userId != null ? userId : ServiceDeskUtil.getInstance().getSystemUser());
        row.set("MODULE", auditObject.opt("module"));
        row.set("MODULEID", auditObject.opt("module_id"));
        row.set("SUBMODULE", auditObject.opt("sub_module"));
        row.set("NAME", auditObject.opt("name"));
        row.set("ACTION", auditObject.opt("action"));
        row.set("MODE", auditObject.opt("mode"));
        row.set("HISTORYID", auditObject.opt("historyId"));
        row.set("IPADDRESS", request != null ? request.getRemoteAddr() : null);
        row.set("AUDITTIME", System.currentTimeMillis());
        DataObject dataObject = ResourcesUtil.getInstance().constructDataObject();
        dataObject.addRow(row);
        ResourcesUtil.getInstance().add(dataObject);
    }
}
