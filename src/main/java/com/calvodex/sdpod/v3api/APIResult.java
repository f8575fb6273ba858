package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

/**
 * The result of an API operation.
 */
public class APIResult {

    public EntityOrRelationshipResponse er;

    public APIResult(EntityOrRelationshipResponse er) {
        this.er = er;
    }

    public JSONObject getResultJSON(EntityOperation operation) {
        return er.getResultJSON(operation);
    }
}
