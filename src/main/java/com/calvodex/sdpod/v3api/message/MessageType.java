/*
 * The two outcomes EntityMessages reports, rendered as "success" or "failed".
 */
package com.calvodex.sdpod.v3api.message;

public enum MessageType {
    SUCCESS, FAILED
}
