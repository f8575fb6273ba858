/*
 * Lists the ids of the technicians linked to the helpdesk set on the current thread, through one
 * shared instance.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TechSiteMappingUtil {

    private static final TechSiteMappingUtil INSTANCE = new TechSiteMappingUtil();

    public static TechSiteMappingUtil getInstance() {
        return INSTANCE;
    }

    /** The technicians of the current helpdesk. */
    public List<Long> getAllTechnicians() throws DataAccessException {
        List<Long> technicians = new ArrayList<>();
        // MDHThreadLocal must already hold the helpdesk. The rows come from PortalTechnicians
        // filtered on HELPDESKID, and an empty list is returned when none match.
        Iterator<Row> rows = DataAccessUtil.getInstance().get("PortalTechnicians",
                new Criteria(Column.getColumn("PortalTechnicians", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL)).getRows("PortalTechnicians");
        while (rows.hasNext()) {
            // The ids keep the row order of the data object, and duplicates are not removed.
            technicians.add(rows.next().getLong("TECHNICIANID"));
        }
        return technicians;
    }
}
