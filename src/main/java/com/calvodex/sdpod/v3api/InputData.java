/*
 * Wraps the parsed input JSON of one request and answers typed questions about it: the entity's
 * own object, the bulk ids, the context string and the list parameters. Both constructors leave
 * inputJSON and listInfoObj non-null, so the getters need no null checks on them. The current bean
 * and entity id are slots a caller fills while the request is handled.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed input_data of a request: the entity's input under its name, list_info, ids of a bulk
 * operation ("ids") and the context parameter ("context").
 */
public class InputData {

    private final Entity entity;
    private final JSONObject inputJSON;
    public ListInfo listInfoObj;
    private EntityBeanObject currentBeanObject;
    private Long currentEntityID;

    public InputData(Entity entity, ListInfo listInfo) {
        this.entity = entity;
        this.inputJSON = new JSONObject();
        this.listInfoObj = listInfo == null ? new ListInfo() : listInfo;
    }

    public InputData(Entity entity, JSONObject inputJSON) {
        this.entity = entity;
        this.inputJSON = inputJSON == null ? new JSONObject() : inputJSON;
        // A missing list_info gives null here, which ListInfo turns into an empty object, so its
        // defaults apply.
        this.listInfoObj = new ListInfo(this.inputJSON.optJSONObject("list_info"));
    }

    public JSONObject getInputJSON() {
        return inputJSON;
    }

    /** The input of the entity itself, or null. */
    public JSONObject getEntityInput() {
        return entity == null ? null : inputJSON.optJSONObject(entity.getName());
    }

    public Long[] getEntityIDs() {
        JSONArray ids = inputJSON.optJSONArray("ids");
        if (ids == null) {
            return null;
        }
        Long[] result = new Long[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            // Ids may come as numbers or strings, e.g. [5, "7"] gives {5, 7}; a non-numeric entry
            // makes Long.valueOf throw NumberFormatException.
            result[i] = Long.valueOf(ids.get(i).toString());
        }
        return result;
    }

    public String getContextParam() {
        return inputJSON.optString("context", null);
    }

    public EntityBeanObject getCurrentBeanObject() {
        return currentBeanObject;
    }

    public void setCurrentBeanObject(EntityBeanObject currentBeanObject) {
        this.currentBeanObject = currentBeanObject;
    }

    public Long getCurrentEntityID() {
        return currentEntityID;
    }

    public void setCurrentEntityID(Long currentEntityID) {
        this.currentEntityID = currentEntityID;
    }
}
