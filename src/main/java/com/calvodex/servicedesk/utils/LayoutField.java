package com.calvodex.servicedesk.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import org.json.JSONObject;

/**
 * A field placed in a layout section, with the rules the layout sets on it: {"name", "mandatory",
 * "unique", "primary", "roles" (who may see and set it), "value" (the value a template gives it)}.
 */
public class LayoutField {

    private final JSONObject definition;

    public LayoutField(JSONObject definition) {
        this.definition = definition;
    }

    public String getName() {
        return definition.getString("name");
    }

    /** The field that names a record of the module. */
    public boolean isPrimary() {
        return definition.optBoolean("primary");
    }

    public boolean isMandatory() {
        return definition.optBoolean("mandatory");
    }

    public boolean isUnique() {
        return definition.optBoolean("unique");
    }

    /** True when the layout limits the field to no roles or the user holds one of them. */
    public boolean isUserAllowed() {
        return ServiceDeskUtil.getInstance().isUserAllowedByRoles(definition.optJSONArray("roles"));
    }

    /** The value the template gives the field (a JSONArray for collections), or null. */
    public Object getTemplateValue() {
        return definition.opt("value");
    }
}
