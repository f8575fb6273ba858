package com.calvodex.mdh;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
* This Filter will do the following
* 1. For an MDH setup and a non-static request, mark the ESM access as authorized in the MDHThreadLocal when the user is authorized for the portal.
* 2. If access is denied to the portal and requestURL is API, an error response will be written and for UI, point will be redirected to Error page.
* 3. On logout from the home page, if a landing page URL is available, point will be redirected to that URL. */
public class ESMAuthorizationFilter implements Filter {
    private static Logger out = Logger.getLogger(ESMAuthorizationFilter.class.getName());

    private static final String API_URL = "/api/v3";
    private static final String REDIRECT_ERROR_PAGE = "/jsp/AuthError.jsp?ErrorMsg=sdp.common.noprivilege";
    private static final String ERROR_MESSAGE = "UNAUTHORIZED_ACCESS";

    private static final String ACTION_RULE = "urlrule";
    private static final String STATIC_FILES = "static_files";
    private static final String TRUE = "true";
    private static final String HOMEPAGE_URL = "/ui/home";
    private static final String LOGOUT = "logout";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException {
        HttpServletRequest httprequest = (HttpServletRequest) request;
        String uri = SecurityUtil.getRequestPath(httprequest);

        if (MDHSettings.getInstance().isMDHSetup() && !isStaticURL(httprequest)) {
            if(!MDHSettings.getInstance().isUserAuthorizedForPortal()) {
                if (uri.startsWith(API_URL)) {
                    SDPAPIUtil.writeFailureResponse((HttpServletResponse) response, 4002, ERROR_MESSAGE, null);
                } else {
                    ((HttpServletResponse) response).sendRedirect(REDIRECT_ERROR_PAGE);
                }
                return;
            }
            MDHThreadLocal.setESMAccessAuthorizedByFilter(Boolean.TRUE);
        }

        if(HOMEPAGE_URL.equals(uri) && httprequest.getParameter(LOGOUT) != null) {
            String url = MDHUtil.getInstance().getRedirectUrlForLandingPage(httprequest);
            if(url != null) {
                ((HttpServletResponse) response).sendRedirect(url);
                return;
            }
        }
        chain.doFilter(request, response);
    }

    private boolean isStaticURL(HttpServletRequest request) {
        ActionRule actionRule = (ActionRule) request.getAttribute(ACTION_RULE);

        if(("/jsp/AuthError.jsp").equals(SecurityUtil.getRequestPath(request)) || ("/servlet/AuthenticationServlet").equals(SecurityUtil.getRequestPath(request)) || (actionRule != null && TRUE.equalsIgnoreCase(actionRule.getCustomAttribute(STATIC_FILES)))) {
            return true;
        }
        return false;
    }
}
