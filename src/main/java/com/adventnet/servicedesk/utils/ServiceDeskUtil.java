package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.license.LicenseManager;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.server.utils.SDInstallUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.mdh.MDHUsers;
import com.calvodex.servicedesk.common.util.PersonalizationUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /** True when no roles are given or the current user holds one of them. */
    public boolean isUserAllowedByRoles(JSONArray roles) {
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (isUserContainsRole(roles.getString(i))) {
                return true;
            }
        }
        return roles == null || roles.isEmpty();
    }

    /** Whether the licence enables the module (the licence stand-in answers no). */
    public boolean isModuleEnabled(String module) {
        return LicenseManager.isModuleLicensed(module);
    }

    /** Whether this server is set as a remote server (setting remote.server in conf/server.properties). */
    public boolean isRemoteServer() {
        return Boolean.parseBoolean(SDDataManager.getSetting("remote.server"));
    }

    public String getUserName(Long userId) {
        return getUserColumn(userId, "FIRSTNAME");
    }

    public String getUserEMailID(Long userId) {
        return getUserColumn(userId, "EMAILID");
    }

    private String getUserColumn(Long userId, String column) {
        try {
            DataObject user = DataAccessUtil.getInstance().get("SDUser", new Criteria(Column.getColumn("SDUser", "USERID"), userId, QueryConstants.EQUAL));
            return (String) user.getFirstValue("SDUser", column);
        } catch (DataAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The system user, which background work runs as. */
    public Long getSystemUser() {
        return 1L;
    }

    public void populateSystemLog(String module, String subModule, String message, String cause, int logType, int action) {
        ErrorLogUtil.getInstance().populateSystemLog(module, subModule, message, cause, logType, action);
    }

    /** Whether the licence is of the SCP edition: an edition flag, which the licence stand-in never sets. */
    public static boolean isSCPLicense() {
        return LicenseManager.hasEditionFlag("SCP");
    }

    /** Whether the licence is of the MSP or the SCP edition: edition flags, which the licence stand-in never sets. */
    public static boolean isMSPOrSCP() {
        return LicenseManager.hasEditionFlag("MSP") || isSCPLicense();
    }

    /** The GlobalConfig setting as a boolean (false when unset). */
    public boolean getGlobalConfigParamValueAsBooleanLiteral(String parameter, String category) throws DataAccessException {
        return Boolean.parseBoolean(GlobalConfigUtil.getInstance().getGlobalConfigValue(parameter, category));
    }

    /** Whether this is the asset-only edition: an edition flag, which the licence stand-in never sets. */
    public boolean isAssetBuild() {
        return LicenseManager.hasEditionFlag("AssetBuild");
    }

    /** A setting of the attachment configuration (GlobalConfig category AttachmentConfig), or null. */
    public String getAttachmentConfigParamValue(String parameter) throws DataAccessException {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue(parameter, "AttachmentConfig");
    }

    /** "Technician" for a technician of the current helpdesk (or an organisation admin), else "Requester". */
    public String getUserType() {
        return MDHSettings.getInstance().getAccessiblePortals().containsKey(MDHThreadLocal.getHelpdesk()) ? "Technician" : "Requester";
    }

    /** The scheme of the server's web connector (http or https). */
    public String getScheme() throws IOException {
        return SDInstallUtil.getWebServerScheme();
    }

    /** The host (and port) the server is reached at: the alias URL set by the admin, else localhost. */
    public String getSDWebUrl() throws IOException, DataAccessException {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue("ALIAS_URL", "SERVER", "localhost:" + SDInstallUtil.getWebServerPort());
    }

    /** Whether this is the service-desk edition: an edition flag, which the licence stand-in never sets. */
    public boolean isServiceDeskBuild() {
        return LicenseManager.hasEditionFlag("ServiceDesk");
    }

    /** Whether an outgoing mail server is configured (GlobalConfig OutgoingMail / SERVER). */
    public boolean isOutgoingMailConfigured() {
        return !getGlobalConfig("SERVER", "OutgoingMail").isEmpty();
    }

    /** Whether sites are switched on (GlobalConfig Site / SITE_ENABLED). */
    public boolean isSiteEnabled() {
        return Boolean.parseBoolean(getGlobalConfig("SITE_ENABLED", "Site"));
    }

    private String getGlobalConfig(String parameter, String category) {
        try {
            return GlobalConfigUtil.getInstance().getGlobalConfigValue(parameter, category, "").trim();
        } catch (DataAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The user's date and time format (personalisation date_time, date_format), else dd/MM/yyyy hh:mm a. */
    public String getDateFormatForUser(Long userId) {
        JSONObject dateTime = PersonalizationUtil.getInstance().getPersonalization("date_time", userId);
        return dateTime != null && dateTime.has("date_format") ? dateTime.getString("date_format") : "dd/MM/yyyy hh:mm a";
    }

    /** The time (milliseconds) in the user's date format; the default text when there is no time (null or not above 0). */
    public static String getDateAsString(Long userId, Long time, String defaultValue) {
        if (time == null || time <= 0) {
            return defaultValue;
        }
        return new SimpleDateFormat(getInstance().getDateFormatForUser(userId)).format(new Date(time));
    }
}
