// Stand-in for the maker's security filter: request helpers.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

public final class SecurityUtil {

    private SecurityUtil() {
    }

    /** The request's path inside the web application, without the query. */
    public static String getRequestPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String context = request.getContextPath();
        return context != null && !context.isEmpty() && uri.startsWith(context) ? uri.substring(context.length()) : uri;
    }
}
