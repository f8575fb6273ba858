// Stand-in for the maker's security filter: the rule of a URL (path, method, roles and custom attributes).
package com.adventnet.iam.security;

import java.util.HashMap;
import java.util.Map;

public class ActionRule {

    private final Map<String, String> customAttributes = new HashMap<>();

    public String getCustomAttribute(String name) {
        return customAttributes.get(name);
    }

    public void setCustomAttribute(String name, String value) {
        customAttributes.put(name, value);
    }
}
