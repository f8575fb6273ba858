package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.servicedesk.utils.CustomPermission;
import com.calvodex.servicedesk.utils.ModuleConfigurationUtil;

import org.json.JSONObject;

/**
 * The permissions of custom modules, kept as the module setting "permission" ({"GET": [roles], ...}).
 */
public class CustomPermissionUtil {

    /** The module's permission, or null when none is set. */
    public static CustomPermission getCustomPermission(Long moduleId) {
        String permission = ModuleConfigurationUtil.getModuleConfiguration(moduleId, "permission");
        return permission == null ? null : new CustomPermission(new JSONObject(permission));
    }
}
