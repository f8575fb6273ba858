package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

/**
 * The result of an API operation: a response written as JSON or, for a download, a file sent as it is.
 */
public class APIResult {

    public EntityOrRelationshipResponse er;
    public FileResponse fileResponse;

    public APIResult(EntityOrRelationshipResponse er) {
        this.er = er;
    }

    public APIResult(FileResponse fileResponse) {
        this.fileResponse = fileResponse;
    }

    public JSONObject getResultJSON(EntityOperation operation) {
        return er.getResultJSON(operation);
    }
}
