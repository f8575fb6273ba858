// Stand-in for the maker's security filter: a request handed to the v3 API under another URL; its
// servlet path is the whole API path ("/api/v3/requests/5") and it has no path info.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class APIRequestWrapper extends HttpServletRequestWrapper {

    private final String apiPath;

    public APIRequestWrapper(HttpServletRequest request, String apiPath) {
        super(request);
        this.apiPath = apiPath;
    }

    @Override
    public String getServletPath() {
        return apiPath;
    }

    @Override
    public String getPathInfo() {
        return null;
    }
}
