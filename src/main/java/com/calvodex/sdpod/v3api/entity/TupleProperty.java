package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

/**
 * A limit on the values of a collection field ("maximum_limit").
 */
public class TupleProperty {

    private final JSONObject definition;

    public TupleProperty(JSONObject definition) {
        this.definition = definition;
    }

    public int getMaximumLimit() {
        return definition.optInt("maximum_limit", -1);
    }
}
