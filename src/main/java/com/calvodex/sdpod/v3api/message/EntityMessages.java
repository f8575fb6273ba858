/*
 * Holds the status of one entity in a response. The no-argument constructor leaves success, code
 * 2000 and no messages. The three-argument one marks failure and records a single message. toJSON
 * renders status_code and status, and adds messages only when there are any.
 */
package com.calvodex.sdpod.v3api.message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status of one entity in a response: success without messages unless a failure is added.
 */
public class EntityMessages {

    private MessageType type = MessageType.SUCCESS;
    private int statusCode = 2000;
    private final JSONArray messages = new JSONArray();

    public EntityMessages() {
    }

    public EntityMessages(int statusCode, String message, JSONArray fields) {
        this.type = MessageType.FAILED;
        this.statusCode = statusCode;
        JSONObject msg = new JSONObject().put("status_code", statusCode).put("type", "failed").put("message", message);
        // The "fields" key is left out when there are no fields.
        if (fields != null && !fields.isEmpty()) {
            msg.put("fields", fields);
        }
        messages.put(msg);
    }

    public MessageType getType() {
        return type;
    }

    public JSONObject toJSON() {
        JSONObject status = new JSONObject().put("status_code", statusCode)
                .put("status", type == MessageType.SUCCESS ? "success" : "failed");
        // A plain success renders as {"status_code":2000,"status":"success"} with no messages key.
        if (!messages.isEmpty()) {
            status.put("messages", messages);
        }
        return status;
    }
}
