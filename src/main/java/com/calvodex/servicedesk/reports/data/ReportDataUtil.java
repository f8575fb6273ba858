package com.calvodex.servicedesk.reports.data;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;

/**
 * The data of the reports.
 */
public class ReportDataUtil {

    private static final ReportDataUtil INSTANCE = new ReportDataUtil();

    public static ReportDataUtil getInstance() {
        return INSTANCE;
    }

    /** A report setting (kept in GlobalConfig under its category), or null when it is not set. */
    public String getReportConfigParamValue(String category, String param) throws DataAccessException {
        return GlobalConfigUtil.getInstance().getGlobalConfigValue(param, category);
    }
}
