package com.calvodex.servicedesk.filter;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.URIParseResult;
import com.calvodex.sdpod.v3api.entity.EntityLocator;
import com.calvodex.sdpod.v3api.handlerimpl.PreDefaultEntityHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The roles of a URL rule marked dynamic-roles: those the entity metadata defines for the operation of
 * the v3 API entity that the path addresses (a module's own permission for a custom module's records).
 */
public class CustomRolesImpl {

    private static final String API_PATH = "/api/v3";

    /** True when the user holds one of those roles, or the path addresses no API entity. */
    public boolean authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule) {
        String path = SecurityUtil.getRequestPath(request);
        if (!path.startsWith(API_PATH + "/")) {
            return true;
        }
        APIRequest apiRequest = new APIRequest();
        try {
            URIParseResult parsed = EntityLocator.getURIParseResult(path.substring(API_PATH.length()));
            apiRequest.entity = parsed.entity;
        } catch (SDPAPIException e) {
            return true;
        }
        apiRequest.operation = EntityOperation.forMethod(request.getMethod());
        try {
            PreDefaultEntityHandler.checkDefinedRoles(apiRequest);
            return true;
        } catch (SDPAPIException e) {
            return false;
        }
    }
}
