package com.calvodex.servicedesk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A layout of a module: its sections, each with its position and the fields it shows.
 */
public class Layout {

    private final List<LayoutField> fields;

    private Layout(List<LayoutField> fields) {
        this.fields = fields;
    }

    /** The layout of the JSON ({"sections": [{"fields": [...]}]}); no layout gives one without fields. */
    public static Layout parse(JSONObject layoutJSON) {
        List<LayoutField> fields = new ArrayList<>();
        JSONArray sections = layoutJSON == null ? null : layoutJSON.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONArray sectionFields = sections.getJSONObject(i).optJSONArray("fields");
            for (int j = 0; sectionFields != null && j < sectionFields.length(); j++) {
                fields.add(new LayoutField(sectionFields.getJSONObject(j)));
            }
        }
        return new Layout(Collections.unmodifiableList(fields));
    }

    /** The fields of all sections, in section order. */
    public List<LayoutField> getFields() {
        return fields;
    }
}
