/*
 * Describes each field type the v3 API accepts with its default JSON key type, validation regex or
 * pattern name, template name, maximum length and database column type. A string name is turned
 * into a constant with getType. isBuiltInType checks a name against a fixed lower-case lookup
 * table that is built once when the enum loads.
 */
package com.calvodex.servicedesk.v3api.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum APIFieldType {

    /**
     * Arguments are key type, regex, template, maximum length and database type, in that order;
     * null means the type has no default for that slot.
     */
    INT("int", null, null, null, "INTEGER"),
    LONG("long", null, null, null, "BIGINT"),
    FLOAT("float", null, null, null, "DOUBLE"),
    DOUBLE("double", null, null, null, "DOUBLE"),
    STRING("String", null, null, null, "CHAR"),
    EMAIL(null, "^[\\w]([\\w\\-\\.\\+\\'\\/]*)@([\\w\\-\\.]*)(\\.[a-zA-Z]{2,22}(\\.[a-zA-Z]{2}){0,2})$", null, null, "CHAR"),
    DATE("JSONObject", null, "datefield", "-1", "BIGINT"),
    DATETIME("JSONObject", null, "datefield", "-1", "BIGINT"),
    TIMEDIFF("JSONObject", null, "timediff", "-1", "BIGINT"),
    /**
     * The key type lists two accepted JSON types separated by a bar.
     */
    CRITERIA("JSONObject|JSONArray", null, "search_criteria", "50000", "CHAR"),
    BOOLEAN("boolean", null, null, null, "BOOLEAN"),
    REFERED_FIELD(null, null, null, null, "BIGINT"),
    HTML(null, null, null, "-1", "CHAR"),
    COLOR(null, "color", null, null, "CHAR"),
    PASSWORD(null, "password", null, null, "SCHAR"),
    SEQUENCE_NUMBER("JSONObject", null, "sequence_number", "-1", "CHAR"),
    JSONOBJECT("JSONObject", null, null, "-1", "CHAR"),
    JSONARRAY("JSONArray", null, null, "-1", "CHAR"),
    FILE(null, null, null, null, "CHAR"),
    I18N_STRING("String", null, null, null, "CHAR"),
    IMAGE(null, null, null, null, "CHAR"),
    UNKNOWN(null, null, null, null, "CHAR"),
    COST("JSONObject", null, "cost_field_template", "-1", "DOUBLE"),
    IP_ADDRESS(null, "ipaddress", null, null, "CHAR");

    /**
     * Package-private, so code in this package can read these directly as well as through the
     * getters.
     */
    final String defaultKeyType;
    final String defaultRegex;
    final String defaultTemplate;
    final String defaultMaxLen;
    final String dbType;

    APIFieldType(String type, String regex, String template, String maxLen, String dbType){
        defaultKeyType = type;
        defaultRegex = regex;
        defaultTemplate = template;
        defaultMaxLen = maxLen;
        this.dbType = dbType;
    }

    public String getDefaultKeyType() {
        return defaultKeyType;
    }

    public String getDefaultRegex() {
        return defaultRegex;
    }

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    public String getDefaultMaxLen() {
        return defaultMaxLen;
    }

    public String getDBType(){
        return dbType;
    }

    /**
     * Keys are lower-case names; REFERED_FIELD, FILE and UNKNOWN have no entry, so isBuiltInType
     * is false for them.
     */
    static final Map<String, APIFieldType> TYPE_MAP;

    static {
        Map<String, APIFieldType> tempMap = new HashMap<>();
        tempMap.put("int", INT);
        tempMap.put("long", LONG);
        tempMap.put("float", FLOAT);
        tempMap.put("double", DOUBLE);
        tempMap.put("string", STRING);
        tempMap.put("email", EMAIL);
        tempMap.put("date", DATE);
        tempMap.put("datetime", DATETIME);
        tempMap.put("timediff", TIMEDIFF);
        tempMap.put("criteria", CRITERIA);
        tempMap.put("boolean", BOOLEAN);
        tempMap.put("html", HTML);
        tempMap.put("color", COLOR);
        tempMap.put("password", PASSWORD);
        tempMap.put("sequence_number", SEQUENCE_NUMBER);
        tempMap.put("i18n_string", I18N_STRING);
        tempMap.put("image", IMAGE);
        tempMap.put("jsonobject", JSONOBJECT);
        tempMap.put("jsonarray", JSONARRAY);
        tempMap.put("cost", COST);
        tempMap.put("ip_address",IP_ADDRESS);
        // Wrapped as unmodifiable so the shared table cannot be changed after loading.
        TYPE_MAP = Collections.unmodifiableMap(tempMap);
    }


    /**
     * Upper-cases the name and matches it against the constant names, so "ip_address" gives
     * IP_ADDRESS and "file" gives FILE even though FILE is not built in. An unknown name throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static APIFieldType getType(String type){
        return APIFieldType.valueOf(type.toUpperCase());
    }

    /**
     * Lower-cases before lookup, so "Email" and "EMAIL" both pass; a null name throws
     * NullPointerException.
     */
    public static boolean isBuiltInType(String type) {
        return TYPE_MAP.containsKey(type.toLowerCase());
    }
}
