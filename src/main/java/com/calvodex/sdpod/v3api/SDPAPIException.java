/*
 * A refused API request carrying a status code, a localized message and the names of the offending
 * fields. The constructors that take only a code build the key "sdp.api.error." plus the code; for
 * example, 4001 looks up sdp.api.error.4001. Every message passes through
 * SDPAPIUtil.getI18NString, and addField adds the fields one by one, skipping null.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A refused API request: its status code, a message (an i18n key is looked up) and the fields at fault.
 */
public class SDPAPIException extends Exception {

    private final int statusCode;
    private final List<String> fields = new ArrayList<>();

    public SDPAPIException(int statusCode) {
        this(SDPAPIUtil.getI18NString("sdp.api.error." + statusCode), statusCode);
    }

    public SDPAPIException(int statusCode, String field) {
        this(statusCode);
        addField(field);
    }

    public SDPAPIException(int statusCode, List<?> fields) {
        this(statusCode);
        for (Object field : fields) {
            // Enum fields are named through their getName method, other objects by String.valueOf.
            addField(field instanceof Enum ? fieldName((Enum<?>) field) : String.valueOf(field));
        }
    }

    public SDPAPIException(String message, int statusCode) {
        super(SDPAPIUtil.getI18NString(message));
        this.statusCode = statusCode;
    }

    public SDPAPIException(String message, int statusCode, String field) {
        this(message, statusCode);
        addField(field);
    }

    public SDPAPIException(String messageKey, String argument, int statusCode, String field) {
        super(SDPAPIUtil.getI18NString(messageKey, new Object[]{argument}));
        this.statusCode = statusCode;
        addField(field);
    }

    /**
     * For example, ModuleRelationshipField.SOURCE_MODULE gives "source_module"; an enum with no
     * getName falls back to its lower-cased constant name.
     */
    private static String fieldName(Enum<?> field) {
        try {
            return String.valueOf(field.getClass().getMethod("getName").invoke(field));
        } catch (ReflectiveOperationException e) {
            return field.name().toLowerCase();
        }
    }

    private void addField(String field) {
        if (field != null) {
            fields.add(field);
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getFields() {
        return fields;
    }
}
