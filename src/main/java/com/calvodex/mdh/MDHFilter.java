package com.calvodex.mdh;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.servicedesk.utils.MSPThreadLocal;

import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Binds the request, the signed-in user and the helpdesk of the request (parameter or header PORTALID,
 * else the default helpdesk) to the request's thread.
 */
public class MDHFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        try {
            MSPThreadLocal.get().put(MSPThreadLocal.REQUEST, httpRequest);
            MDHThreadLocal.setUserId(AuthUtil.getUserId());
            String portal = httpRequest.getParameter("PORTALID");
            if (portal == null) {
                portal = httpRequest.getHeader("PORTALID");
            }
            MDHThreadLocal.loadHelpdeskDetails(portal != null ? Long.valueOf(portal) : MDHSettings.getInstance().getDefaultHelpdeskId());
            chain.doFilter(request, response);
        } finally {
            MSPThreadLocal.clear();
            MDHThreadLocal.clear();
        }
    }
}
