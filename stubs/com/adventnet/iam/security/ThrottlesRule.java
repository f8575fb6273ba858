// Stand-in for the maker's security filter: a named group of throttle rules of one window kind, read from
// an entry of an action's "throttles" in the rules file (see SecurityFilter).
package com.adventnet.iam.security;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThrottlesRule {

    /** The window kinds; this stand-in counts rolling windows only. */
    public enum Windows {
        ROLLING
    }

    private final String name;
    private final Windows window;
    private final Map<Long, ThrottleRule> rules = new LinkedHashMap<>();

    ThrottlesRule(JSONObject json) {
        name = json.getString("name");
        window = Windows.valueOf(json.optString("window", Windows.ROLLING.name()));
        JSONArray array = json.getJSONArray("rules");
        for (int i = 0; i < array.length(); i++) {
            JSONObject rule = array.getJSONObject(i);
            RollingWindowThrottleRule throttle = new RollingWindowThrottleRule(rule.getString("duration"), rule.getInt("threshold"), rule.getString("lock-period"));
            rules.put(throttle.getDuration(), throttle);
        }
    }

    /** The throttle rules keyed by their duration in milliseconds. */
    public Map<Long, ThrottleRule> getThrottleRuleMap() {
        return rules;
    }

    String getName() {
        return name;
    }

    Windows getWindow() {
        return window;
    }
}
