package com.calvodex.servicedesk.v3api.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the v3 API: its responses.
 */
public class SDPAPIUtil {

    /** The HTTP status for an API status code. */
    static int getHttpStatus(int statusCode) {
        if (statusCode == 4002) {
            return HttpServletResponse.SC_FORBIDDEN;
        }
        return statusCode >= 5000 && statusCode < 6000 ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST;
    }

    /** Writes a failed API response: response_status with the status code, the message and the fields at fault. */
    public static void writeFailureResponse(HttpServletResponse response, int statusCode, String message, JSONArray fields) throws IOException {
        JSONObject msg = new JSONObject().put("status_code", statusCode).put("type", "failed").put("message", message);
        if (fields != null) {
            msg.put("fields", fields);
        }
        JSONObject status = new JSONObject().put("status_code", statusCode).put("status", "failed")
                .put("messages", new JSONArray().put(msg));
        response.setStatus(getHttpStatus(statusCode));
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(new JSONObject().put("response_status", status).toString());
    }
}
