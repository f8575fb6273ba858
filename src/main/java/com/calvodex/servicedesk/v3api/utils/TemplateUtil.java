package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.List;

/**
 * Helpers of templates (the entities named <module>_template, which hold the templates of a module).
 */
public class TemplateUtil {

    /** The id of the module whose templates the template entity holds, or null. */
    public static Long getTemplatingEntityId(String templateEntityName) {
        String moduleName = templateEntityName.endsWith("_template") ? templateEntityName.substring(0, templateEntityName.length() - "_template".length()) : templateEntityName;
        List<SDModuleDetail> modules = CustomModuleUtil.getModuleListByPredicate(m -> moduleName.equals(m.getApiSingularName()));
        return modules.isEmpty() ? null : modules.get(0).getId();
    }
}
