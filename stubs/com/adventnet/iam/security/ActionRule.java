// Stand-in for the maker's security filter: the rule of a URL for one HTTP method (and operation value):
// roles, optional-URL flag, custom attributes, throttles and the JSON parameter to validate. Read from an
// entry of "actions" in the rules file (see SecurityFilter).
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionRule {

    private final Map<String, String> customAttributes = new HashMap<>();
    private final Map<ThrottlesRule.Windows, List<ThrottlesRule>> throttles = new EnumMap<>(ThrottlesRule.Windows.class);
    private String operationValue;
    private String[] roles;
    private boolean optionalURL;
    private ParameterRule inputRule;

    ActionRule(JSONObject json) {
        operationValue = json.optString("operation-value", null);
        JSONArray roleArray = json.optJSONArray("roles");
        if (roleArray != null) {
            roles = new String[roleArray.length()];
            for (int i = 0; i < roles.length; i++) {
                roles[i] = roleArray.getString(i);
            }
        }
        optionalURL = json.optBoolean("optional-url");
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            for (String name : attributes.keySet()) {
                customAttributes.put(name, attributes.getString(name));
            }
        }
        JSONArray throttlesArray = json.optJSONArray("throttles");
        for (int i = 0; throttlesArray != null && i < throttlesArray.length(); i++) {
            ThrottlesRule rule = new ThrottlesRule(throttlesArray.getJSONObject(i));
            throttles.computeIfAbsent(rule.getWindow(), w -> new ArrayList<>()).add(rule);
        }
        JSONObject input = json.optJSONObject("input");
        inputRule = input == null ? null : ParameterRule.fromJSON(input);
    }

    public String getCustomAttribute(String name) {
        return customAttributes.get(name);
    }

    public void setCustomAttribute(String name, String value) {
        customAttributes.put(name, value);
    }

    /** The roles of which the user needs one, or null when the rule names none. */
    public String[] getRoles() {
        return roles;
    }

    public boolean isOptionalURL() {
        return optionalURL;
    }

    /** The value of the URL rule's operation parameter that selects this rule, or null. */
    public String getOperationValue() {
        return operationValue;
    }

    public Map<ThrottlesRule.Windows, List<ThrottlesRule>> getThrottlesRuleMap() {
        return throttles;
    }

    /** The rule of the request parameter that holds the JSON input, or null. */
    ParameterRule getInputRule() {
        return inputRule;
    }
}
