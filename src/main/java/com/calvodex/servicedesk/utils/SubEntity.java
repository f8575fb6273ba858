package com.calvodex.servicedesk.utils;

import org.json.JSONObject;

/**
 * A module used inside another one (a sub-form or sub-entity), as SubEntityMapping holds it: its name,
 * the sub and parent modules, whether it holds a collection of records, and its tuple properties.
 */
public class SubEntity {

    private final JSONObject definition;

    private SubEntity(JSONObject definition) {
        this.definition = definition;
    }

    /** The sub-entity of the JSON; null when it names no sub or parent module. */
    public static SubEntity parse(JSONObject subEntityObject) {
        JSONObject subEntity = subEntityObject.optJSONObject("sub_entity");
        JSONObject parentEntity = subEntityObject.optJSONObject("parent_entity");
        if (subEntity == null || !subEntity.has("id") || parentEntity == null || !parentEntity.has("id")) {
            return null;
        }
        return new SubEntity(subEntityObject);
    }
}
