/*
 * Keeps what the current request or task runs as, one ThreadLocal per value, so threads handling
 * different requests never see each other's user, helpdesk or key. Callers set values when the
 * work starts and call clear when it ends; a pooled thread is reused, and without clear the next
 * request on it would inherit the previous user and helpdesk.
 */
package com.calvodex.mdh;

import java.util.HashMap;
import java.util.Map;

/**
 * What the current request (or task) runs as: its user, its helpdesk (a negative id stands for the
 * organisation level of that helpdesk), the integration key it signed in with, and extra values.
 */
public class MDHThreadLocal {

    private static final ThreadLocal<Long> USER_ID = new ThreadLocal<>();
    private static final ThreadLocal<Long> HELPDESK_ID = new ThreadLocal<>();
    private static final ThreadLocal<String> INTEGRATION_KEY = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ESM_ACCESS_AUTHORIZED = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ORG_ADMIN_OPERATION = new ThreadLocal<>();
    /**
     * withInitial gives each thread its own empty HashMap on first use, so the additional-info
     * methods never meet a null map; an absent key reads as null.
     */
    private static final ThreadLocal<Map<String, Object>> ADDITIONAL_INFO = ThreadLocal.withInitial(HashMap::new);

    public static Long getUserId() {
        return USER_ID.get();
    }

    public static void setUserId(Long userId) {
        USER_ID.set(userId);
    }

    public static Long getHelpdesk() {
        return HELPDESK_ID.get();
    }

    public static void setHelpdeskId(Long helpdeskId) {
        HELPDESK_ID.set(helpdeskId);
    }

    /**
     * Only stores the id; a null id is stored as is and later read back as null.
     */
    public static void loadHelpdeskDetails(Long helpdeskId) {
        setHelpdeskId(helpdeskId);
    }

    public static String getIntegrationKey() {
        return INTEGRATION_KEY.get();
    }

    public static void setIntegrationKey(String integrationKey) {
        INTEGRATION_KEY.set(integrationKey);
    }

    public static Object getAdditionalInfo(String key) {
        return ADDITIONAL_INFO.get().get(key);
    }

    public static void setAdditionalInfo(String key, Object value) {
        ADDITIONAL_INFO.get().put(key, value);
    }

    public static void removeAdditionalInfo(String key) {
        ADDITIONAL_INFO.get().remove(key);
    }

    public static void setESMAccessAuthorizedByFilter(Boolean authorized) {
        ESM_ACCESS_AUTHORIZED.set(authorized);
    }

    /**
     * Unset or null reads as false; only an explicit TRUE enables it.
     */
    public static boolean isOrgAdminOperationEnabled() {
        return Boolean.TRUE.equals(ORG_ADMIN_OPERATION.get());
    }

    public static void setOrgAdminOperation(Boolean enabled) {
        ORG_ADMIN_OPERATION.set(enabled);
    }

    /** Forgets everything, when the request or task is done. */
    public static void clear() {
        // remove, not set(null), so ADDITIONAL_INFO builds a fresh empty map on the thread's next
        // use.
        USER_ID.remove();
        HELPDESK_ID.remove();
        INTEGRATION_KEY.remove();
        ESM_ACCESS_AUTHORIZED.remove();
        ORG_ADMIN_OPERATION.remove();
        ADDITIONAL_INFO.remove();
    }
}
