package com.calvodex.sdpod.v3api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The list parameters of a request: row_count, start_index (from 1), sort_field, sort_order,
 * search_fields (field to value, all must match), fields_required.
 */
public class ListInfo {

    private final JSONObject listInfo;

    public ListInfo() {
        this(new JSONObject());
    }

    public ListInfo(JSONObject listInfo) {
        this.listInfo = listInfo == null ? new JSONObject() : listInfo;
    }

    public JSONObject getListInfo() {
        return listInfo;
    }

    public int getRowCount() {
        return listInfo.optInt("row_count", 10);
    }

    public int getStartIndex() {
        return Math.max(listInfo.optInt("start_index", 1), 1);
    }

    /** The fields asked for, or null for all. */
    public List<String> getRequiredFields() {
        JSONArray fields = listInfo.optJSONArray("fields_required");
        if (fields == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            names.add(fields.getString(i));
        }
        return names;
    }
}
