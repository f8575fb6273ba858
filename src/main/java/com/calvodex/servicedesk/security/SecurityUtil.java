package com.calvodex.servicedesk.security;

/**
 * Security helpers of the service desk.
 */
public class SecurityUtil {

    private static final SecurityUtil INSTANCE = new SecurityUtil();

    public static SecurityUtil getInstance() {
        return INSTANCE;
    }

    /** The name without parent-folder steps ("..") and folder separators, so that it names one folder. */
    public String removeDirectoryTraversalChars(String name) {
        return name == null ? null : name.replace("..", "").replace("/", "").replace("\\", "");
    }
}
