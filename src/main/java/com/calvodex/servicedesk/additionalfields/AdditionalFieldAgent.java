package com.calvodex.servicedesk.additionalfields;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldTypes;
import com.calvodex.servicedesk.v3api.utils.APICodes;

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

    /**
     * Checks the additional attributes of an option against the field's attribute configuration
     * ({attribute: {type, mandatory}}): a mandatory attribute must have a value (17001), a value must be of
     * the attribute's type (17002), and attributes the configuration does not name are refused.
     */
    public void validateAdditionalAttributes(JSONObject attributeConfig, EntityBeanObject option) throws SDPAPIException {
        JSONObject attributes = option.optJSONObject("additional_attributes");
        for (String key : attributeConfig.keySet()) {
            JSONObject config = attributeConfig.optJSONObject(key);
            Object value = attributes == null ? null : attributes.opt(key);
            if (value == null || value == JSONObject.NULL || "".equals(value)) {
                if (config != null && config.optBoolean("mandatory")) {
                    throw new SDPAPIException(APICodes.CodeEnum.OPTIONS_ADDITIONAL_ATTRIBUTE_VALUE_NOT_PROVIDED.getCode(), key);
                }
                continue;
            }
            try {
                FieldTypes.valueOf(new Field(new JSONObject().put("name", key).put("type", config == null ? null : config.optString("type", null))), value);
            } catch (RuntimeException e) {
                throw new SDPAPIException(APICodes.CodeEnum.OPTIONS_ADDITIONAL_ATTRIBUTE_TYPE_MISMATCH.getCode(), key);
            }
        }
        for (String key : attributes == null ? new JSONObject().keySet() : attributes.keySet()) {
            if (!attributeConfig.has(key)) {
                throw new SDPAPIException(4001, "additional_attributes");
            }
        }
    }
}
