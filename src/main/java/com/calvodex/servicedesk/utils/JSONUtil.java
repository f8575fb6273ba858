package com.calvodex.servicedesk.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JSONUtil {

    /** True when the text is one JSON object. */
    public static boolean isJSONObjectString(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
