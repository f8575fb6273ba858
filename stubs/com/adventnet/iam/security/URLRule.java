// Stand-in for the maker's security filter: the rule of a URL, a regular expression matched against the
// whole request path, with an action rule per HTTP method and operation value. Read from an entry of
// "urls" in the rules file (see SecurityFilter).
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class URLRule {

    private final String path;
    private final Pattern pattern;
    private final String operationParam;
    private final Map<String, ActionRule> actions = new HashMap<>();

    URLRule(JSONObject json) {
        path = json.getString("path");
        pattern = Pattern.compile(path);
        operationParam = json.optString("operation-param", null);
        JSONArray array = json.getJSONArray("actions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject action = array.getJSONObject(i);
            ActionRule rule = new ActionRule(action);
            for (String method : action.getString("method").split(",")) {
                actions.put(key(method.trim(), rule.getOperationValue()), rule);
            }
        }
    }

    /** The action rule of the method with this operation value (null: the rule without one), or null. */
    public ActionRule getActionRule(String method, String operationValue) {
        return actions.get(key(method, operationValue));
    }

    String getPath() {
        return path;
    }

    boolean matches(String requestPath) {
        return pattern.matcher(requestPath).matches();
    }

    /** The request parameter whose value selects the action rule, or null. */
    String getOperationParam() {
        return operationParam;
    }

    private static String key(String method, String operationValue) {
        return method.toUpperCase() + (operationValue == null ? "" : "\n" + operationValue);
    }
}
