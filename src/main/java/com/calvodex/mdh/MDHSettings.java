package com.calvodex.mdh;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.common.util.IntegrationKeyUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The helpdesks (portals) of the organisation and who may use them. More than one helpdesk makes a
 * multi-helpdesk (MDH) setup.
 */
public class MDHSettings {

    private static final MDHSettings INSTANCE = new MDHSettings();

    public static MDHSettings getInstance() {
        return INSTANCE;
    }

    /** Reads the query; a failed read is an error of the program, not of the caller. */
    static DataObject read(SelectQuery query) {
        try {
            return DataAccessUtil.getInstance().get(query);
        } catch (DataAccessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Helpdesk id to name, for every helpdesk; a new map on each call. */
    public Map<Long, String> getAllHelpdeskNames() {
        SelectQuery query = QueryConstructor.get("HelpdeskDetails", null);
        query.addSortColumn(new SortColumn(Column.getColumn("HelpdeskDetails", "HELPDESKID"), true));
        Map<Long, String> names = new LinkedHashMap<>();
        for (Iterator<Row> it = read(query).getRows("HelpdeskDetails"); it.hasNext(); ) {
            Row row = it.next();
            names.put(row.getLong("HELPDESKID"), row.getString("NAME"));
        }
        return names;
    }

    public Long getDefaultHelpdeskId() {
        DataObject dataObject = read(QueryConstructor.get("HelpdeskDetails",
                new Criteria(Column.getColumn("HelpdeskDetails", "ISDEFAULT"), Boolean.TRUE, QueryConstants.EQUAL)));
        return dataObject.getRow("HelpdeskDetails") == null ? null : dataObject.getRow("HelpdeskDetails").getLong("HELPDESKID");
    }

    public boolean isMDHSetup() {
        return getAllHelpdeskNames().size() > 1;
    }

    public boolean isOrganizationAdmin() {
        return isOrganizationAdmin(MDHThreadLocal.getUserId());
    }

    public boolean isOrganizationAdmin(Long userId) {
        return MDHUsers.getInstance().isUserContainsRole(MDHUsers.ORG_ADMIN_ROLE, userId, null);
    }

    /** True when the current user is an organisation admin or belongs to the current helpdesk. */
    public boolean isUserAuthorizedForPortal() {
        Long userId = MDHThreadLocal.getUserId();
        return userId != null && (isOrganizationAdmin(userId) || getUserHelpdeskIds(userId).contains(MDHThreadLocal.getHelpdesk()));
    }

    /** The helpdesks the user belongs to: his own, those of his departments and those he is a technician of. */
    public Set<Long> getUserHelpdeskIds(Long userId) {
        Set<Long> helpdeskIds = new LinkedHashSet<>();
        addHelpdeskIds("SDUser", "USERID", userId, helpdeskIds);
        addHelpdeskIds("UserDeptHistory", "USERID", userId, helpdeskIds);
        addHelpdeskIds("PortalTechnicians", "TECHNICIANID", userId, helpdeskIds);
        helpdeskIds.remove(null);
        return helpdeskIds;
    }

    /** Adds the HELPDESKID of each row of the table whose user column holds the user; returns the set. */
    private static Set<Long> addHelpdeskIds(String table, String userColumn, Long userId, Set<Long> helpdeskIds) {
        read(QueryConstructor.get(table, new Criteria(Column.getColumn(table, userColumn), userId, QueryConstants.EQUAL)))
                .getRows(table).forEachRemaining(row -> helpdeskIds.add(row.getLong("HELPDESKID")));
        return helpdeskIds;
    }

    /** Restricts the query to the current helpdesk when its base table has a HELPDESKID column. */
    public void updateHelpdeskCriteria(SelectQuery query) {
        Table base = query.getTableList().get(0);
        if (MetaDataUtil.getDefinedColumnName(base.getTableName(), "HELPDESKID") != null) {
            Criteria criteria = new Criteria(Column.getColumn(base.getTableAlias(), "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL);
            query.setCriteria(query.getCriteria() == null ? criteria : query.getCriteria().and(criteria));
        }
    }

    /** Gives the named helpdesk the default logo. */
    public void addInstanceLogoConfigEntry(String helpdeskName) throws DataAccessException {
        DataObject helpdesk = DataAccessUtil.getInstance().get("HelpdeskDetails",
                new Criteria(Column.getColumn("HelpdeskDetails", "NAME"), helpdeskName, QueryConstants.EQUAL));
        DataObject dataObject = ResourcesUtil.getInstance().constructDataObject();
        Row row = new Row("InstanceLogoConfig");
        row.set("HELPDESKID", helpdesk.getFirstValue("HelpdeskDetails", "HELPDESKID"));
        row.set("LOGO", "default");
        dataObject.addRow(row);
        ResourcesUtil.getInstance().add(dataObject);
    }

    /** Runs the update over the rows of every helpdesk: no helpdesk restriction is added. */
    public int updateAllHelpdeskData(UpdateQuery query) throws DataAccessException {
        return DataAccessUtil.getInstance().update(query);
    }

    /** Helpdesk id to name, for the helpdesks the current user works in: all of them for an organisation admin. */
    public Map<Long, String> getAccessiblePortals() {
        Map<Long, String> portals = getAllHelpdeskNames();
        Long userId = MDHThreadLocal.getUserId();
        if (userId == null || !isOrganizationAdmin(userId)) {
            portals.keySet().retainAll(addHelpdeskIds("PortalTechnicians", "TECHNICIANID", userId, new HashSet<>()));
        }
        return portals;
    }

    /**
     * The helpdesk of a record queued for the search index: the helpdesk its PendingIndexRecords row
     * was queued with, else the default helpdesk.
     */
    public Long getHelpdeskId(Long recordId) {
        DataObject queued = read(QueryConstructor.get("PendingIndexRecords",
                new Criteria(Column.getColumn("PendingIndexRecords", "PKCOLUMNVALUE"), recordId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("PendingIndexRecords", "HELPDESKID"), null, QueryConstants.NOT_EQUAL))));
        return queued.containsTable("PendingIndexRecords") ? queued.getFirstRow("PendingIndexRecords").getLong("HELPDESKID") : getDefaultHelpdeskId();
    }

    /**
     * Records on the history row the integration key that the current request signed in with
     * (INTEGRATIONKEYID); the DataObject holds the row.
     */
    public void updateIntegrationKeyForHistoryOperation(DataObject dataObject, Row historyRow) throws DataAccessException {
        historyRow.set("INTEGRATIONKEYID", IntegrationKeyUtil.getInstance().getIntegrationKeyId(MDHThreadLocal.getIntegrationKey()));
    }

    /** Adds rows that belong to every helpdesk: all helpdesks share this one database, so they are added once. */
    public void addAllHelpdeskData(DataObject dataObject) throws DataAccessException {
        ResourcesUtil.getInstance().add(dataObject);
    }
}
