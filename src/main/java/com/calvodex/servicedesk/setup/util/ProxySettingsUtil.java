/*
 * Reads the proxy configuration from the ProxySettings table. Both public methods go through
 * getProxyRow, so they agree on what counts as configured: a row with a host.
 */
package com.calvodex.servicedesk.setup.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.servicedesk.setup.form.ProxySettingsForm;

/**
 * The proxy settings, kept in the ProxySettings table: a proxy is configured when a row names its host.
 */
public class ProxySettingsUtil {

    private static ProxySettingsUtil proxySettingsUtil = null;

    public static ProxySettingsUtil getInstance() {
        if (proxySettingsUtil == null) {
            proxySettingsUtil = new ProxySettingsUtil();
        }
        return proxySettingsUtil;
    }

    private Row getProxyRow() throws DataAccessException {
        // NOT_EQUAL against null matches rows whose PROXYHOST is set, so a row without a host
        // counts as no proxy.
        Criteria hostCriteria = new Criteria(Column.getColumn("ProxySettings", "PROXYHOST"), null, QueryConstants.NOT_EQUAL);
        // Only the first matching row is used; getFirstRow gives null when none match, which both
        // callers treat as no proxy.
        return ResourcesUtil.getInstance().get("ProxySettings", hostCriteria).getFirstRow("ProxySettings");
    }

    public Boolean isProxyConfigured() throws DataAccessException {
        // Runs the query on every call; nothing is cached here.
        return getProxyRow() != null;
    }

    /** The configured proxy, or null when there is none. */
    public ProxySettingsForm getProxyDetails() throws DataAccessException {
        Row row = getProxyRow();
        if (row == null) {
            return null;
        }
        ProxySettingsForm proxyForm = new ProxySettingsForm();
        proxyForm.setProxyHost(row.getString("PROXYHOST"));
        // The port may be stored as a number, so it goes through toString (8080 becomes "8080"); a
        // missing value stays null rather than becoming the text "null".
        proxyForm.setProxyPort(row.get("PROXYPORT") == null ? null : row.get("PROXYPORT").toString());
        proxyForm.setProxyUserName(row.getString("USERNAME"));
        proxyForm.setProxyPassword(row.getString("PASSWORD"));
        return proxyForm;
    }
}
