/*
 * Lists the default user fields, pairing each API field name with the key used to look up its
 * display label, and offers lookups by API name.
 */
package com.calvodex.servicedesk.utils;

public enum UserDefaultField {

    LOGIN_NAME("login_name", "sdp.admin.user.loginname"),
    DOMAIN("domain", "sdp.admin.user.domainname"),
    PASSWORD("password", "sdp.login.password"),
    /**
     * The API name is "name", so a lookup for display_name finds nothing.
     */
    DISPLAY_NAME("name", "custom.displayName"),
    FIRST_NAME("first_name", "sdp.requests.common.firstName"),
    MIDDLE_NAME("middle_name", "sdp.admin.requesterCSVImp.middleName"),
    LAST_NAME("last_name", "sdp.requests.common.LastName"),
    PHONE("phone", "sdp.admin.requesterDef.phone"),
    MOBILE("mobile", "common.mobile"),
    EMAIL("email_id", "sdp.api.admin.user.primary.emaid"),
    EMPLOYEE_ID("employee_id", "sdp.admin.technician.addtechnician.employeeid"),
    JOB_TITLE("jobtitle", "sdp.requests.newrequest.jobtitle"),
    DEPARTMENT("department", "sdp.admin.technician.addtechnician.departmentname"),
    SITE("site", "sdp.requests.common.site"),
    ACCOUNT("account", "sdp.requests.common.account");

    private final String apiFieldName;
    private final String displayKey;

    UserDefaultField(String apiFieldName, String displayKey) {
        this.apiFieldName = apiFieldName;
        this.displayKey = displayKey;
    }

    public String fieldName() {
        return apiFieldName;
    }

    public String displayKey() {
        return displayKey;
    }

    /**
     * Exact, case-sensitive comparison with "domain" and "login_name".
     */
    public static boolean isDomainOrLoginName(String fieldName) {
        return DOMAIN.apiFieldName.equals(fieldName) || LOGIN_NAME.apiFieldName.equals(fieldName);
    }

    public static boolean isEmail(String fieldName) {
        return EMAIL.apiFieldName.equals(fieldName);
    }

    /**
     * Compares API field names ignoring case, e.g. "EMAIL_ID" gives EMAIL and "Name" gives
     * DISPLAY_NAME. An unknown or null value gives null.
     */
    public static UserDefaultField getEnum(String value) {
        for(UserDefaultField field : UserDefaultField.values()) {
            if(field.fieldName().equalsIgnoreCase(value)) {
                return field;
            }
        }
        return null;
    }
}
