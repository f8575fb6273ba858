/*
 * Holds, per thread, the API request being handled and a free map of values; the user id is not
 * stored here but read from MDHThreadLocal, so it is whatever user was bound to the thread.
 * Callers set the request before handling and remove it afterwards.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.mdh.MDHThreadLocal;

import java.util.HashMap;
import java.util.Map;

/**
 * The API request being handled on this thread, and values kept for the thread.
 */
public class APIContext {

    private static final ThreadLocal<APIRequest> REQUEST = new ThreadLocal<>();
    /**
     * Each thread gets its own empty map on first use, so getThreadLocal never returns null.
     */
    private static final ThreadLocal<Map<String, Object>> THREAD_LOCAL = ThreadLocal.withInitial(HashMap::new);

    public static APIRequest getAPIRequest() {
        return REQUEST.get();
    }

    public static void setAPIrequest(APIRequest request) {
        REQUEST.set(request);
    }

    public static void removeAPIRequest() {
        REQUEST.remove();
    }

    public static Map<String, Object> getThreadLocal() {
        return THREAD_LOCAL.get();
    }

    public static Long getLoggedInUserId() {
        return MDHThreadLocal.getUserId();
    }
}
