package com.calvodex.mdh;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.servicedesk.utils.MSPThreadLocal;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.calvodex.common.util.IntegrationKeyUtil;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the request, the signed-in user and the helpdesk of the request (parameter, header or cookie PORTALID,
 * else the default helpdesk) to the request's thread. A request with an integration key in the "authtoken"
 * header acts as the key's owner, with the key (as stored) bound too; an unknown, deleted or expired key gets 401.
 */
public class MDHFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        try {
            MSPThreadLocal.get().put(MSPThreadLocal.REQUEST, httpRequest);
            // A request of the import servlet is an import: the security provider and the API calls made for it read the mark.
            if ("/servlet/ImportServlet".equals(httpRequest.getServletPath())) {
                httpRequest.setAttribute("IS_IMPORT_OPERATION", Boolean.TRUE);
            }
            String authtoken = httpRequest.getHeader("authtoken");
            if (authtoken != null) {
                Row key = getIntegrationKey(authtoken);
                if (key == null) {
                    SDPAPIUtil.writeResponse((HttpServletResponse) response, HttpServletResponse.SC_UNAUTHORIZED, new JSONObject().put("response_status",
                            new JSONArray().put(new EntityMessages(4001, SDPAPIUtil.getI18NString("sdp.api.integrationkey.invalid"), new JSONArray().put("authtoken")).toJSON())));
                    return;
                }
                MDHThreadLocal.setUserId(key.getLong("TECHNICIANID"));
                MDHThreadLocal.setIntegrationKey(key.getString("INTEGRATIONKEY"));
            } else {
                MDHThreadLocal.setUserId(AuthUtil.getUserId());
            }
            String portal = httpRequest.getParameter("PORTALID");
            if (portal == null) {
                portal = httpRequest.getHeader("PORTALID");
            }
            for (int i = 0; portal == null && httpRequest.getCookies() != null && i < httpRequest.getCookies().length; i++) {
                portal = "PORTALID".equals(httpRequest.getCookies()[i].getName()) ? httpRequest.getCookies()[i].getValue() : null;
            }
            MDHThreadLocal.loadHelpdeskDetails(portal != null ? Long.valueOf(portal) : MDHSettings.getInstance().getDefaultHelpdeskId());
            chain.doFilter(request, response);
        } finally {
            MSPThreadLocal.clear();
            MDHThreadLocal.clear();
        }
    }

    private static Row getIntegrationKey(String authtoken) throws ServletException {
        try {
            return IntegrationKeyUtil.getInstance().getValidIntegrationKey(authtoken);
        } catch (DataAccessException e) {
            throw new ServletException("Sign-in with the integration key failed", e);
        }
    }
}
