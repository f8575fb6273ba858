package com.calvodex.sdpod.v3api;

/**
 * The operation of an API request: GET (get one or list), ADD (POST), UPDATE (PUT), DELETE.
 */
public enum EntityOperation {
    GET, ADD, UPDATE, DELETE;

    /** The operation of an HTTP method. */
    public static EntityOperation forMethod(String method) {
        switch (method.toUpperCase()) {
            case "POST":
                return ADD;
            case "PUT":
                return UPDATE;
            case "DELETE":
                return DELETE;
            default:
                return GET;
        }
    }
}
