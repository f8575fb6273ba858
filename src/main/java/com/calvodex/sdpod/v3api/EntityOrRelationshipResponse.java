package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The response for an entity (or a list of it): its data under its name, the list_info of a list, and the
 * response_status entries.
 */
public class EntityOrRelationshipResponse {

    private final String name;
    private Object data;
    private JSONObject listInfo;
    private final List<EntityMessages> messages = new ArrayList<>();

    public EntityOrRelationshipResponse(String name) {
        this.name = name;
    }

    /** The response of an entity or, when isRelationship is set, of a relationship between entities. */
    public EntityOrRelationshipResponse(String name, boolean isRelationship) {
        this(name);
    }

    public String getName() {
        return name;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setList(JSONArray list, JSONObject listInfo) {
        this.data = list;
        this.listInfo = listInfo;
    }

    public Object getData() {
        return data;
    }

    public void addMessages(EntityMessages entityMessages) {
        messages.add(entityMessages);
    }

    public MessageType getFinalStatus() {
        for (EntityMessages m : messages) {
            if (m.getType() == MessageType.FAILED) {
                return MessageType.FAILED;
            }
        }
        return MessageType.SUCCESS;
    }

    public JSONObject getResultJSON(EntityOperation operation) {
        JSONObject result = new JSONObject();
        if (data != null) {
            result.put(name, data);
        }
        if (listInfo != null) {
            result.put("list_info", listInfo);
        }
        JSONArray status = new JSONArray();
        for (EntityMessages m : messages) {
            status.put(m.toJSON());
        }
        if (status.isEmpty()) {
            status.put(new EntityMessages().toJSON());
        }
        result.put("response_status", status);
        return result;
    }
}
