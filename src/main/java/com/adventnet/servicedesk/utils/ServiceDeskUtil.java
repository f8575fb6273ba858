package com.adventnet.servicedesk.utils;

import com.adventnet.license.LicenseManager;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.server.utils.SDInstallUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.mdh.MDHUsers;

import java.io.IOException;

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

    /** Adds an entry to the system log of the current helpdesk. */
    public void populateSystemLog(String module, String subModule, String message, String cause, int logType, int action) throws DataAccessException {
        Row row = new Row("SystemLog");
        row.set("MODULE", module);
        row.set("SUBMODULE", subModule);
        row.set("MESSAGE", message);
        row.set("CAUSE", cause);
        row.set("LOGTYPE", logType);
        row.set("ACTION", action);
        row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
        row.set("USERID", getUserId());
        row.set("LOGTIME", System.currentTimeMillis());
        DataObject dataObject = ResourcesUtil.getInstance().constructDataObject();
        dataObject.addRow(row);
        ResourcesUtil.getInstance().add(dataObject);
    }

    /** The scheme of the server's web connector (http or https). */
    public String getScheme() throws IOException {
        return SDInstallUtil.getWebServerScheme();
    }

    /** The host (and port) the server is reached at: the alias URL set by the admin, else localhost. */
    public String getSDWebUrl() throws IOException, DataAccessException {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue("ALIAS_URL", "SERVER", "localhost:" + SDInstallUtil.getWebServerPort());
    }

    /** An edition question: answered by the licence. */
    public boolean isServiceDeskBuild() {
        return LicenseManager.getInstance().isEditionFlagSet("ServiceDesk");
    }

    /** An edition question: answered by the licence. */
    public boolean isAssetBuild() {
        return LicenseManager.getInstance().isEditionFlagSet("AssetExplorer");
    }
}
