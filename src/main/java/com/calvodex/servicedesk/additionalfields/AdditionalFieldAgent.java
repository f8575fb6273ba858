package com.calvodex.servicedesk.additionalfields;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

import org.json.JSONObject;

/**
 * The checks of one category's additional fields and their options, by the category's settings.
 */
public class AdditionalFieldAgent {

    protected final String category;

    public AdditionalFieldAgent(String category) {
        this.category = category;
    }

    /** Refuses an option name longer than the category allows (setting max_option_name_length). */
    public void validateOptionNameLength(EntityBeanObject udfField, String optionName) throws SDPAPIException {
        Object maxLength = AdditionalFieldUtil.getConfig(category, "max_option_name_length");
        if (maxLength instanceof Number && optionName.length() > ((Number) maxLength).intValue()) {
            throw new SDPAPIException(4001, "name");
        }
    }

    /** Refuses additional attributes of an option that the field's attribute configuration does not name. */
    public void validateAdditionalAttributes(JSONObject attributeConfig, EntityBeanObject option) throws SDPAPIException {
        JSONObject attributes = option.optJSONObject("additional_attributes");
        for (String key : attributes == null ? new JSONObject().keySet() : attributes.keySet()) {
            if (!attributeConfig.has(key)) {
                throw new SDPAPIException(4001, "additional_attributes");
            }
        }
    }
}
