package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One API request: what it addresses, its input and who asks; the result is filled when it has run.
 */
public class APIRequest {

    /** How the request came: isImport marks a request of an import. */
    public static class RequestPolicy {
        public boolean isImport;
    }

    /** A request made while handling another one, for a field of its entity. */
    public static class SubApiRequest extends APIRequest {
        public Field parentField;
        private final APIRequest parentRequest;

        public SubApiRequest(APIRequest parentRequest, Field parentField) {
            this.parentRequest = parentRequest;
            this.parentField = parentField;
        }

        public APIRequest getParentRequest() {
            return parentRequest;
        }
    }

    public Entity entity;
    public Long entityId;
    public EntityOperation operation;
    public String convenienceOperationName;
    public InputData inputData;
    public NavigationInfo navigationInfo;
    public Long userId;
    public AuthInfo authInfo;
    public RequestPolicy requestPolicy = new RequestPolicy();
    public String reqPath;
    public boolean isInternalReq;
    public APIResult result;
    public EntityOrRelationshipResponse er;
    /** The failure of the operation, when it failed. */
    public Exception exception;
    private final Map<String, Object> transientValues = new HashMap<>();

    public static APIRequest getInstance(InputData inputData, NavigationInfo navigationInfo, boolean isInternalReq, EntityOperation operation) {
        APIRequest request = new APIRequest();
        request.inputData = inputData;
        request.navigationInfo = navigationInfo;
        request.isInternalReq = isInternalReq;
        request.operation = operation;
        return request;
    }

    public boolean isBulkOperation() {
        Long[] ids = inputData == null ? null : inputData.getEntityIDs();
        return ids != null && ids.length > 1;
    }

    public boolean isInternalCall() {
        return isInternalReq;
    }

    public boolean isSubRequest() {
        return this instanceof SubApiRequest;
    }

    public String getEntityOrRelationshipName() {
        return entity == null ? null : entity.getName();
    }

    public void setTransientValue(String key, Object value) {
        transientValues.put(key, value);
    }

    public Object getTransientValue(String key) {
        return transientValues.get(key);
    }
}
