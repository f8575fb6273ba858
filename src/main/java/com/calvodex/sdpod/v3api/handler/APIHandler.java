package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

/**
 * The handler of an entity: runs the API operations on it.
 */
public interface APIHandler {

    APIResult handleOperation(APIRequest apiRequest) throws Exception;

    /** One record as a bean, or null when there is none. */
    EntityBeanObject get(Long id) throws Exception;
}
