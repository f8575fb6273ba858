// Stand-in for the maker's security filter: request helpers.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

public final class SecurityUtil {

    private static final ThreadLocal<SecurityRequestWrapper> CURRENT = new ThreadLocal<>();

    private SecurityUtil() {
    }

    /** The request's path inside the web application, without the query. */
    public static String getRequestPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String context = request.getContextPath();
        return context != null && !context.isEmpty() && uri.startsWith(context) ? uri.substring(context.length()) : uri;
    }

    /** The request's URI inside the web application, as getRequestPath. */
    public static String getRequestURI(HttpServletRequest request) {
        return getRequestPath(request);
    }

    /** The request that the security filter is handling on this thread, or null off request threads. */
    public static HttpServletRequest getCurrentRequest() {
        return CURRENT.get();
    }

    static void setCurrentRequest(SecurityRequestWrapper request) {
        if (request == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(request);
        }
    }
}
