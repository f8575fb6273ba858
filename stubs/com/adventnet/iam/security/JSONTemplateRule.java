// Stand-in for the maker's security filter: the template of a JSON object: one rule per allowed key, and
// optionally a rule for every other key; without it another key breaks the template.
package com.adventnet.iam.security;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONTemplateRule {

    private final Map<String, ParameterRule> keyRules = new LinkedHashMap<>();
    private ParameterRule unknownKeyRule;

    public JSONTemplateRule(List<ParameterRule> keyRules) {
        for (ParameterRule rule : keyRules) {
            this.keyRules.put(rule.getParamName(), rule);
        }
    }

    /** A template of the rules file: "keys" (parameter rules) and "unknown-key" (a rule without name). */
    static JSONTemplateRule fromJSON(JSONObject json) {
        JSONArray keys = json.optJSONArray("keys");
        JSONTemplateRule template = new JSONTemplateRule(List.of());
        for (int i = 0; keys != null && i < keys.length(); i++) {
            ParameterRule rule = ParameterRule.fromJSON(keys.getJSONObject(i));
            template.keyRules.put(rule.getParamName(), rule);
        }
        JSONObject unknown = json.optJSONObject("unknown-key");
        template.unknownKeyRule = unknown == null ? null : ParameterRule.fromJSON(unknown);
        return template;
    }

    void validate(JSONObject object, String path, SecurityFilterProperties properties, DefaultSecurityProvider provider, HttpServletRequest request) {
        for (String key : object.keySet()) {
            ParameterRule rule = keyRules.getOrDefault(key, unknownKeyRule);
            if (rule == null) {
                throw new IAMSecurityException("UNKNOWN_KEY", path + "." + key);
            }
            rule.validate(key, object.get(key), path + "." + key, properties, provider, request);
        }
    }
}
