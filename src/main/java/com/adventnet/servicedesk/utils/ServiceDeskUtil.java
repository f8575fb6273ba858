package com.adventnet.servicedesk.utils;

import com.adventnet.license.LicenseManager;
import com.calvodex.mdh.MDHSettings;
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

    /** "Technician" for a technician of the current helpdesk (or an organisation admin), else "Requester". */
    public String getUserType() {
        return MDHSettings.getInstance().isUserAuthorizedForPortal() ? "Technician" : "Requester";
    }

    /** Whether the licence enables the add-on module ("Assets", "CMDBModule", ...). */
    public boolean isModuleEnabled(String moduleName) {
        return LicenseManager.getInstance().isModuleLicensed(moduleName);
    }
}
