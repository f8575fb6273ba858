package com.calvodex.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * The roles of users. A role is held in one helpdesk (UserRole.HELPDESKID) or in all of them (NULL).
 */
public class MDHUsers {

    public static final String ORG_ADMIN_ROLE = "SDOrgAdmin";

    private static final MDHUsers INSTANCE = new MDHUsers();

    public static MDHUsers getInstance() {
        return INSTANCE;
    }

    /** True when the current user holds the role in the current helpdesk. */
    public boolean isUserContainsRole(String roleName) {
        return isUserContainsRole(roleName, MDHThreadLocal.getUserId(), MDHThreadLocal.getHelpdesk());
    }

    /** True when the user holds the role in the helpdesk (null: in all helpdesks). */
    public boolean isUserContainsRole(String roleName, Long userId, Long helpdeskId) {
        if (userId == null) {
            return false;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("UserRole"));
        query.addJoin(new Join("UserRole", "Role", new String[]{"ROLEID"}, new String[]{"ROLEID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("UserRole", "*"));
        Criteria helpdesk = new Criteria(Column.getColumn("UserRole", "HELPDESKID"), null, QueryConstants.EQUAL);
        if (helpdeskId != null) {
            helpdesk = helpdesk.or(new Criteria(Column.getColumn("UserRole", "HELPDESKID"), Math.abs(helpdeskId), QueryConstants.EQUAL));
        }
        query.setCriteria(new Criteria(Column.getColumn("UserRole", "USERID"), userId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Role", "ROLENAME"), roleName, QueryConstants.EQUAL)).and(helpdesk));
        return MDHSettings.read(query).containsTable("UserRole");
    }
}
