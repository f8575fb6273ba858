package com.adventnet.servicedesk.utils;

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

    /** True in the asset-only build of the product (system property sdp.asset.build). */
    public boolean isAssetBuild() {
        return Boolean.getBoolean("sdp.asset.build");
    }
}
