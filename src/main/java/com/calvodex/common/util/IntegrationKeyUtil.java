package com.calvodex.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Integration keys (table IntegrationKeyDefinition: NAME, INTEGRATIONKEY encrypted, TECHNICIANID the owner,
 * VALIDITY the expiry time in ms or none, STATUS) apart from their API: the cache of the keys in use, sign-in
 * with a key, ownership and deletion, and the notifications to owners and to the technicians chosen for
 * expiry notices (NotifyIntegrationKeyExpiryTo), which are the program's notification rows (Notification).
 */
public class IntegrationKeyUtil {

    private static final Logger LOGGER = Logger.getLogger(IntegrationKeyUtil.class.getName());
    private static final String TABLE = "IntegrationKeyDefinition";
    private static final String CACHE_KEY = "INTEGRATION_KEY_CACHE";
    private static final String DELETED = "deleted";

    private static final IntegrationKeyUtil INSTANCE = new IntegrationKeyUtil();

    public static IntegrationKeyUtil getInstance() {
        return INSTANCE;
    }

    /** The keys that are not deleted, from the cache (dropped when the table is written); a copy on each call. */
    public DataObject getIntegrationKeyCacheDO() throws DataAccessException {
        DataObject dataObject = (DataObject) CacheUtil.getFromCache(CACHE_KEY);
        if (dataObject == null) {
            dataObject = DataAccessUtil.getInstance().get(TABLE, new Criteria(Column.getColumn(TABLE, "STATUS"), DELETED, QueryConstants.NOT_EQUAL));
            CacheUtil.addToCache(CACHE_KEY, dataObject, Arrays.asList(TABLE));
        }
        return (DataObject) dataObject.clone();
    }

    /** The id of the key as it is stored (encrypted, as MDHThreadLocal holds it), or null. */
    public Long getIntegrationKeyId(String storedKey) throws DataAccessException {
        return (Long) getIntegrationKeyCacheDO().getValue(TABLE, "ID", new Criteria(Column.getColumn(TABLE, "INTEGRATIONKEY"), storedKey, QueryConstants.EQUAL));
    }

    /** The row of the key that an API request signs in with, when it is neither deleted nor expired; else null. */
    public Row getValidIntegrationKey(String key) throws DataAccessException {
        long now = System.currentTimeMillis();
        for (Iterator<Row> it = getIntegrationKeyCacheDO().getRows(TABLE); it.hasNext(); ) {
            Row row = it.next();
            String stored = row.getString("INTEGRATIONKEY");
            try {
                if (stored == null || !key.equals(CryptoUtil.decrypt(stored))) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            Long validity = row.getLong("VALIDITY");
            return validity == null || validity <= 0 || validity > now ? row : null;
        }
        return null;
    }

    public Long getRoleId(String roleName) throws DataAccessException {
        Object roleId = DataAccessUtil.getInstance().get("Role", new Criteria(Column.getColumn("Role", "ROLENAME"), roleName, QueryConstants.EQUAL))
                .getFirstValue("Role", "ROLEID");
        return roleId == null ? null : ((Number) roleId).longValue();
    }

    /** Makes the technician the owner of the keys. */
    public void updateOwnership(Long technicianID, Long[] integrationKeyIDs) throws DataAccessException {
        DataObject dataObject = DataAccessUtil.getInstance().get(TABLE, new Criteria(Column.getColumn(TABLE, "ID"), integrationKeyIDs, QueryConstants.IN));
        dataObject.set(TABLE, "TECHNICIANID", technicianID);
        ResourcesUtil.getInstance().update(dataObject);
    }

    /** Marks the key deleted: it stays listed but no longer signs in. */
    public void markAsDeleted(Long integrationKeyID) throws DataAccessException {
        DataObject dataObject = DataAccessUtil.getInstance().get(TABLE, new Criteria(Column.getColumn(TABLE, "ID"), integrationKeyID, QueryConstants.EQUAL));
        dataObject.set(TABLE, "STATUS", DELETED);
        ResourcesUtil.getInstance().update(dataObject);
    }

    /** The key in plain text with its middle hidden, e.g. "1A2B****9Z8Y"; null when there is no such key. */
    public String getTrimmedIntegrationkeyForAPI(Long integrationKeyID) throws DataAccessException {
        Object stored = DataAccessUtil.getInstance().get(TABLE, new Criteria(Column.getColumn(TABLE, "ID"), integrationKeyID, QueryConstants.EQUAL))
                .getFirstValue(TABLE, "INTEGRATIONKEY");
        return stored == null ? null : trim(CryptoUtil.decrypt((String) stored));
    }

    private static String trim(String key) {
        return key.length() <= 8 ? "****" : key.substring(0, 4) + "****" + key.substring(key.length() - 4);
    }

    /** The technicians chosen to be told of expiring keys. */
    public List<Long> getIntegrationExpiryNotifyTechinicians() throws DataAccessException {
        List<Long> technicians = new ArrayList<>();
        for (Iterator<Row> it = DataAccessUtil.getInstance().get(QueryConstructor.get("NotifyIntegrationKeyExpiryTo", null))
                .getRows("NotifyIntegrationKeyExpiryTo"); it.hasNext(); ) {
            technicians.add(it.next().getLong("TECHNICIANID"));
        }
        return technicians;
    }

    /** Tells the technician that the key was reassigned to them ("reassign"). */
    public void sendIntegrationKeyNotifications(String action, Long integrationKeyID, Long technicianID) throws DataAccessException {
        Row row = DataAccessUtil.getInstance().get(TABLE, new Criteria(Column.getColumn(TABLE, "ID"), integrationKeyID, QueryConstants.EQUAL)).getRow(TABLE);
        sendIntegrationKeyNotifications(action, integrationKeyID, technicianID, row.getString("NAME"),
                CryptoUtil.decrypt(row.getString("INTEGRATIONKEY")), row.getLong("VALIDITY"));
    }

    /**
     * Notifies of the key: "reassign" its new owner (technicianID); "before_expiry" and "after_expired" the
     * owner (technicianID) when the setting IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER is on, and the technicians
     * chosen for expiry notices. The key shows with its middle hidden.
     */
    public void sendIntegrationKeyNotifications(String action, Long integrationKeyID, Long technicianID, String name, String key, Long validity) throws DataAccessException {
        Set<Long> recipients = new LinkedHashSet<>();
        if ("reassign".equals(action) || Boolean.parseBoolean(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER", "INTEGRATION_KEY"))) {
            recipients.add(technicianID);
        }
        if (!"reassign".equals(action)) {
            recipients.addAll(getIntegrationExpiryNotifyTechinicians());
        }
        String expiry = validity == null || validity <= 0 ? "-" : new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(validity));
        Object[] args = new Object[]{name, trim(key), expiry};
        String title = SDPAPIUtil.getI18NString("sdp.integrationkey.notification." + action + ".title", args);
        String description = SDPAPIUtil.getI18NString("sdp.integrationkey.notification." + action + ".description", args);
        DataObject dataObject = ResourcesUtil.getInstance().constructDataObject();
        long now = System.currentTimeMillis();
        for (Long recipient : recipients) {
            if (recipient == null) {
                continue;
            }
            Row notification = new Row("Notification");
            notification.set("USERID", recipient);
            notification.set("TITLE", title);
            notification.set("DESCRIPTION", description);
            notification.set("NOTIFICATIONTIME", now);
            dataObject.addRow(notification);
        }
        if (!dataObject.isEmpty()) {
            ResourcesUtil.getInstance().add(dataObject);
        }
        LOGGER.log(Level.INFO, "Integration key {0} ({1}): {2} notification(s) sent", new Object[]{integrationKeyID, action, dataObject.size("Notification")});
    }
}
