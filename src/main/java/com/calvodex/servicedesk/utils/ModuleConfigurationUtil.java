package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of a module (ModuleConfiguration: ENTITY_ID, NAME, CONFIG_VALUE).
 */
public class ModuleConfigurationUtil {

    private static final Logger LOGGER = Logger.getLogger(ModuleConfigurationUtil.class.getName());

    /** The value of the module's setting, or null when it has none. */
    public static String getModuleConfiguration(Long moduleId, String configName) {
        Criteria criteria = new Criteria(Column.getColumn("ModuleConfiguration", "ENTITY_ID"), moduleId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("ModuleConfiguration", "NAME"), configName, QueryConstants.EQUAL));
        try {
            return (String) DataAccessUtil.getInstance().get("ModuleConfiguration", criteria).getFirstValue("ModuleConfiguration", "CONFIG_VALUE");
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Cannot read the setting " + configName + " of module " + moduleId, e);
            return null;
        }
    }

    /** Whether reports may be built on the module's records (setting is_report_supported). */
    public static boolean isReportSupported(Long moduleId) {
        return Boolean.parseBoolean(getModuleConfiguration(moduleId, "is_report_supported"));
    }
}
