// Stand-in for the maker's security filter: the filter's configuration read from its rules file (see
// SecurityFilter): URL rules in file order, named JSON templates and named regular expressions. The
// application has one security filter, so every request shares its properties.
package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityFilterProperties {

    private static volatile SecurityFilterProperties instance;

    private final List<URLRule> urlRules = new ArrayList<>();
    private final Map<String, JSONTemplateRule> templates = new HashMap<>();
    private final Map<String, String> regexNames = new ConcurrentHashMap<>();
    private final Map<String, Pattern> patterns = new ConcurrentHashMap<>();

    SecurityFilterProperties(JSONObject rules) {
        JSONObject regexes = rules.optJSONObject("regexes");
        if (regexes != null) {
            for (String name : regexes.keySet()) {
                regexNames.put(name, regexes.getString(name));
            }
        }
        JSONObject templateJSON = rules.optJSONObject("templates");
        if (templateJSON != null) {
            for (String name : templateJSON.keySet()) {
                templates.put(name, JSONTemplateRule.fromJSON(templateJSON.getJSONObject(name)));
            }
        }
        JSONArray urls = rules.getJSONArray("urls");
        for (int i = 0; i < urls.length(); i++) {
            urlRules.add(new URLRule(urls.getJSONObject(i)));
        }
        instance = this;
    }

    /** The properties of the security filter that handles the request. */
    public static SecurityFilterProperties getInstance(HttpServletRequest request) {
        return instance;
    }

    /** The URL rule written with this path, else the first whose path matches the URL; or null. */
    public URLRule getURLRule(String url) {
        for (URLRule rule : urlRules) {
            if (rule.getPath().equals(url)) {
                return rule;
            }
        }
        for (URLRule rule : urlRules) {
            if (rule.matches(url)) {
                return rule;
            }
        }
        return null;
    }

    /** Registers regular expressions by name (key: name, value: expression). */
    public void addRegularExpressions(Properties expressions) {
        for (String name : expressions.stringPropertyNames()) {
            regexNames.put(name, expressions.getProperty(name));
        }
    }

    /** The expression registered under the name, else the name read as an expression. */
    Pattern getRegularExpression(String name) {
        return patterns.computeIfAbsent(regexNames.getOrDefault(name, name), Pattern::compile);
    }

    JSONTemplateRule getTemplate(String name) {
        return templates.get(name);
    }
}
