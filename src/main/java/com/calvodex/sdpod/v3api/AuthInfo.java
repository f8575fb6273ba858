package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/**
 * Who asks and on what: the parent record of a sub-entity request is in parentInfo.
 */
public class AuthInfo {

    public final Long userId;
    public final NavigationInfo parentInfo;

    public AuthInfo(Long userId, NavigationInfo parentInfo) {
        this.userId = userId;
        this.parentInfo = parentInfo;
    }
}
