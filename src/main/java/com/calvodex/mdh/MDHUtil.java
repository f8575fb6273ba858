/*
 * Finds the users holding the SDAdmin role and reads the organisation's landing page; one shared
 * instance serves all callers. getSDAdminList joins UserRole to Role and keeps admins of all
 * helpdesks (NULL HELPDESKID) plus those of the given helpdesk, the no-argument form taking the
 * thread's current helpdesk. Database failures become IllegalStateException, so callers handle no
 * checked exception.
 */
package com.calvodex.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class MDHUtil {

    private static final MDHUtil INSTANCE = new MDHUtil();

    public static MDHUtil getInstance() {
        return INSTANCE;
    }

    /** The SDAdmins of the current helpdesk, user id to the helpdesk they administer (null: all). */
    public Map<Long, Long> getSDAdminList() {
        return getSDAdminList(MDHThreadLocal.getHelpdesk());
    }

    public Map<Long, Long> getSDAdminList(Long helpdeskId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("UserRole"));
        query.addJoin(new Join("UserRole", "Role", new String[]{"ROLEID"}, new String[]{"ROLEID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("UserRole", "*"));
        // With a null helpdeskId both alternatives compare HELPDESKID with null, so only admins of
        // all helpdesks match.
        query.setCriteria(new Criteria(Column.getColumn("Role", "ROLENAME"), "SDAdmin", QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("UserRole", "HELPDESKID"), null, QueryConstants.EQUAL)
                        .or(new Criteria(Column.getColumn("UserRole", "HELPDESKID"), helpdeskId, QueryConstants.EQUAL))));
        // LinkedHashMap keeps the users in the order the rows were read.
        Map<Long, Long> admins = new LinkedHashMap<>();
        for (Iterator<Row> it = MDHSettings.read(query).getRows("UserRole"); it.hasNext(); ) {
            Row row = it.next();
            // A user with several matching rows appears once and the last row read wins: rows (7,
            // null) then (7, 3) leave 7 mapped to 3.
            admins.put(row.getLong("USERID"), row.getLong("HELPDESKID"));
        }
        return admins;
    }

    /** The landing page configured for the organisation (GlobalConfig MDH / LANDING_PAGE_URL), or null. */
    public String getRedirectUrlForLandingPage(HttpServletRequest request) {
        try {
            return GlobalConfigUtil.getInstance().getGlobalConfigValue("LANDING_PAGE_URL", "MDH");
        } catch (DataAccessException e) {
            // Keeps the message and the cause of the failed read.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
