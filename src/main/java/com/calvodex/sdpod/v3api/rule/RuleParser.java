package com.calvodex.sdpod.v3api.rule;

import com.adventnet.ds.query.QueryConstants;

import org.json.JSONObject;

/**
 * Builds the search criteria of a list request (list_info.search_criteria): a criterion is
 * {field, condition, value}, with further criteria in its "children", each joined by its logical_operator.
 */
public class RuleParser {

    /** The criterion that the field's value compares to the value with the comparator (QueryConstants). */
    public static JSONObject getCriteriaObject(String field, Object value, int comparator) {
        String condition = comparator == QueryConstants.NOT_EQUAL ? "is not" : comparator == QueryConstants.GREATER_THAN ? "greater than" : "is";
        return new JSONObject().put("field", field).put("condition", condition).put("value", value);
    }

    /** Joins the second criterion to the first with the logical operator ("and", "or"); the first, which now holds both. */
    public static JSONObject combine(JSONObject first, JSONObject second, String logicalOperator) {
        first.append("children", second.put("logical_operator", logicalOperator));
        return first;
    }
}
