/*
 * Maps login configuration records from LoginConfigUtil's cache to history module names, and
 * resolves this bean's id from its stored category and parameter.
 */
package com.calvodex.sdpod.v3api.bean;

import com.calvodex.servicedesk.utils.LoginConfigUtil;
import com.zoho.mickey.ds.Record;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginConfigBean extends EntityBeanObject {
    private static final Logger LOGGER = Logger.getLogger(LoginConfigBean.class.getName());

    /**
     * Scans the cached records for the first one whose LOGINCONFIGID equals id, which must be
     * non-null; with no match the result is null. The AtomicReference exists only so the lambda
     * can hand back a value. Parameter COLLAPSE_LOGIN_FORM maps to one name whatever the category;
     * otherwise the name is category and parameter in lower case joined by '_', e.g. "LDAP" and
     * "TIMEOUT" give "ldap_timeout".
     */
    public static String getHistoryModuleName(Long id) throws Exception {
        final AtomicReference<String> moduleName = new AtomicReference<>();

        LoginConfigUtil.getLoginConfigCache()
                .stream()
                .filter(rec -> rec.getLong("LOGINCONFIGID") == id.longValue())
                .findFirst()
                .ifPresent(rec -> {
                    String category     = rec.getString("CATEGORY");
                    String parameter    = rec.getString("PARAMETER");

                    if ("COLLAPSE_LOGIN_FORM".equals(parameter)) {
                        moduleName.set("collapse_login_form");
                    } else if ("ENABLED".equals(parameter) && "OAUTH_SSO".equals(category)) {
                        moduleName.set("oauth_sso_enabled");
                    } else {
                        moduleName.set(category.toLowerCase() + '_' + parameter.toLowerCase());
                    }
                });

        return moduleName.get();
    }

    /**
     * Any exception raised while reading category and parameter or fetching the record is logged
     * at SEVERE, and null is returned in its place.
     */
    @Override
    public Long getId() {
        try {
            Record record = LoginConfigUtil.getLoginConfigRecord(this.getString("category"), this.getString("parameter"));
            return record.getLong("LOGINCONFIGID");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while fetching login config value", e);
            return null;
        }
    }
}
