package com.calvodex.servicedesk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Who may work on a custom module's records: the roles allowed per operation (GET, ADD, UPDATE, DELETE).
 */
public class CustomPermission {

    private final JSONObject rolesByOperation;

    public CustomPermission(JSONObject rolesByOperation) {
        this.rolesByOperation = rolesByOperation;
    }

    /** The roles allowed for the operation; null when the operation is open to every user. */
    public JSONArray getRoles(String operation) {
        return rolesByOperation.optJSONArray(operation);
    }
}
