package com.calvodex.sdpod.v3api;

/**
 * A failed API operation, with its API status code (4001: the input or the operation failed).
 */
public class SDPAPIException extends Exception {

    public SDPAPIException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
