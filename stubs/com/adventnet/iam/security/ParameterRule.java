// Stand-in for the maker's security filter: the rule of an input parameter or of a key of a JSON object.
// Checked: the data type ("String", "int", "long", "float", "double", "boolean", "JSONObject", "JSONArray";
// alternatives joined by "|"; other names are not checked), the length of the text (a JSON value: its JSON
// text), the allowed value regex (a name registered with SecurityFilterProperties, else the regex itself;
// on plain values), the array size "min-max", and the keys of JSON objects against the named template
// or, for a dynamic template, the one the provider gives. A null value passes. Secret, XSS filter, allow
// invalid and occurrences are kept but not checked by this stand-in.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParameterRule {

    private String paramName;
    private String dataType;
    private String allowedValueRegex;
    private int maxLength = -1;
    private int minLength;
    private int maxOccurrences = 1;
    private int minOccurrences;
    private boolean dynamicJSONTemplate;
    private String jsonTemplate;
    private String arraySize;
    private boolean secret;
    private String xssValidation;
    private boolean allowInvalid;

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getAllowedValueRegex() {
        return allowedValueRegex;
    }

    public void setAllowedValueRegex(String allowedValueRegex) {
        this.allowedValueRegex = allowedValueRegex;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** -1: any length. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setMaxOccurrences(int maxOccurrences) {
        this.maxOccurrences = maxOccurrences;
    }

    public void setMinOccurrences(int minOccurrences) {
        this.minOccurrences = minOccurrences;
    }

    public void setDynamicJSONTemplate(boolean dynamicJSONTemplate) {
        this.dynamicJSONTemplate = dynamicJSONTemplate;
    }

    public void setJSONTemplate(String jsonTemplate) {
        this.jsonTemplate = jsonTemplate;
    }

    /** "min-max" elements of a JSON array. */
    public void setArraySize(String arraySize) {
        this.arraySize = arraySize;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public void setXSSValidation(String filterName) {
        this.xssValidation = filterName;
    }

    public void setAllowInvalid(boolean allowInvalid) {
        this.allowInvalid = allowInvalid;
    }

    String getParamName() {
        return paramName;
    }

    /** A rule of the rules file: name, type, regex, max-len, min-len, template, dynamic-json-template, json-array-size. */
    static ParameterRule fromJSON(JSONObject json) {
        ParameterRule rule = new ParameterRule();
        rule.paramName = json.optString("name", null);
        rule.dataType = json.optString("type", null);
        rule.allowedValueRegex = json.optString("regex", null);
        rule.maxLength = json.optInt("max-len", -1);
        rule.minLength = json.optInt("min-len", 0);
        rule.jsonTemplate = json.optString("template", null);
        rule.dynamicJSONTemplate = json.optBoolean("dynamic-json-template");
        rule.arraySize = json.optString("json-array-size", null);
        return rule;
    }

    /** Throws IAMSecurityException naming the path when the value of the key breaks the rule. */
    void validate(String key, Object value, String path, SecurityFilterProperties properties, DefaultSecurityProvider provider, HttpServletRequest request) {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        if (dataType != null && !isOfType(value)) {
            throw new IAMSecurityException("INVALID_TYPE", path);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            checkLength(array, path);
            checkArraySize(array.length(), path);
            for (int i = 0; i < array.length(); i++) {
                Object element = array.get(i);
                if (element instanceof JSONObject) {
                    validateObject(key, (JSONObject) element, path + "[" + i + "]", properties, provider, request);
                } else if (!(element instanceof JSONArray) && element != JSONObject.NULL) {
                    checkText(String.valueOf(element), path + "[" + i + "]", properties);
                }
            }
        } else if (value instanceof JSONObject) {
            checkLength(value, path);
            validateObject(key, (JSONObject) value, path, properties, provider, request);
        } else {
            checkText(String.valueOf(value), path, properties);
        }
    }

    private void validateObject(String key, JSONObject object, String path, SecurityFilterProperties properties, DefaultSecurityProvider provider, HttpServletRequest request) {
        JSONTemplateRule template = dynamicJSONTemplate ? provider.getDynamicJSONTemplateRule(request, key, object.keySet())
                : jsonTemplate != null ? properties.getTemplate(jsonTemplate) : null;
        if (template != null) {
            template.validate(object, path, properties, provider, request);
        }
    }

    private void checkText(String text, String path, SecurityFilterProperties properties) {
        checkLength(text, path);
        if (text.length() < minLength) {
            throw new IAMSecurityException("TOO_SHORT", path);
        }
        if (allowedValueRegex != null && !properties.getRegularExpression(allowedValueRegex).matcher(text).matches()) {
            throw new IAMSecurityException("PATTERN_NOT_MATCHED", path);
        }
    }

    /** The value's text is made only when there is a limit to check it against. */
    private void checkLength(Object value, String path) {
        if (maxLength >= 0 && value.toString().length() > maxLength) {
            throw new IAMSecurityException("TOO_LONG", path);
        }
    }

    private void checkArraySize(int size, String path) {
        if (arraySize == null) {
            return;
        }
        String[] range = arraySize.split("-");
        if (size < parse(range[0], 0) || size > parse(range.length > 1 ? range[1] : null, Integer.MAX_VALUE)) {
            throw new IAMSecurityException("INVALID_ARRAY_SIZE", path);
        }
    }

    private static int parse(String number, int otherwise) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private boolean isOfType(Object value) {
        for (String type : dataType.split("\\|")) {
            switch (type.trim()) {
                case "JSONObject":
                    if (value instanceof JSONObject) {
                        return true;
                    }
                    break;
                case "JSONArray":
                    if (value instanceof JSONArray) {
                        return true;
                    }
                    break;
                case "String":
                    if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                        return true;
                    }
                    break;
                case "int":
                case "long":
                    if (value instanceof Integer || value instanceof Long || String.valueOf(value).matches("[-+]?\\d{1,18}")) {
                        return true;
                    }
                    break;
                case "float":
                case "double":
                    if (value instanceof Number || String.valueOf(value).matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
                        return true;
                    }
                    break;
                case "boolean":
                    if (value instanceof Boolean || "true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
        }
        return false;
    }
}
