/*
 * Plain public fields, null until set, that the servlet copies one by one into its APIRequest.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/**
 * What an API path addresses: /<plural>[/<id>][/<sub plural>[/<id>]][/_<operation>].
 */
public class URIParseResult {

    public Entity entity;
    public Long entityId;
    public NavigationInfo navigationInfo;
    public String convenienceOperationName;
}
