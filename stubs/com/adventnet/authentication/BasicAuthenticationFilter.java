// Stand-in for the maker's sign-in service (no sign-in service is rebuilt): HTTP Basic credentials are
// checked against the UserLogin table (LOGINNAME, PASSWORD as the SHA-256 hex of the password, USERID).
// A request carrying an integration key in the "authtoken" header passes unauthenticated: the application
// resolves the key itself. So does a browser's CORS preflight (OPTIONS with Origin and
// Access-Control-Request-Method), which carries no credentials: the security filter answers it. A session
// made by a signed-in request gets an SSO id (session attribute JSESSIONIDSSO), and a request of that session
// carrying the SSO id in the cookie named by the system property
// org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME (JSESSIONIDSSO unless set) is signed in
// as the session's user. Any other request without valid credentials gets 401.
package com.adventnet.authentication;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BasicAuthenticationFilter implements Filter {

    private static final String SSO_COOKIE_PROPERTY = "org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME";
    private static final String SSO_ID = "JSESSIONIDSSO";

    @Override
    public void init(FilterConfig config) {
        if (System.getProperty(SSO_COOKIE_PROPERTY) == null) {
            System.setProperty(SSO_COOKIE_PROPERTY, SSO_ID);
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        if (req.getHeader("authtoken") != null || ("OPTIONS".equals(req.getMethod()) && req.getHeader("Origin") != null
                && req.getHeader("Access-Control-Request-Method") != null)) {
            chain.doFilter(request, response);
            return;
        }
        String header = req.getHeader("Authorization");
        Long userId = null;
        String loginName = null;
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon > 0) {
                loginName = decoded.substring(0, colon);
                userId = check(loginName, decoded.substring(colon + 1));
            }
        }
        HttpSession session = req.getSession(false);
        if (userId == null && header == null && session != null && session.getAttribute(SSO_ID) != null
                && session.getAttribute(SSO_ID).equals(ssoCookie(req))) {
            userId = (Long) session.getAttribute("SignIn.USERID");
            loginName = (String) session.getAttribute("SignIn.LOGINNAME");
        }
        if (userId == null) {
            HttpServletResponse res = (HttpServletResponse) response;
            res.setHeader("WWW-Authenticate", "Basic realm=\"servicedesk\"");
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        String user = loginName;
        Long id = userId;
        AuthUtil.setUserId(userId);
        try {
            chain.doFilter(new HttpServletRequestWrapper(req) {
                @Override
                public String getRemoteUser() {
                    return user;
                }

                @Override
                public java.security.Principal getUserPrincipal() {
                    return () -> user;
                }

                @Override
                public HttpSession getSession() {
                    return getSession(true);
                }

                @Override
                public HttpSession getSession(boolean create) {
                    HttpSession session = super.getSession(create);
                    if (session != null && session.getAttribute(SSO_ID) == null) {
                        session.setAttribute(SSO_ID, UUID.randomUUID().toString());
                        session.setAttribute("SignIn.USERID", id);
                        session.setAttribute("SignIn.LOGINNAME", user);
                    }
                    return session;
                }
            }, response);
        } finally {
            AuthUtil.flushCredentials();
        }
    }

    private static String ssoCookie(HttpServletRequest req) {
        for (int i = 0; req.getCookies() != null && i < req.getCookies().length; i++) {
            if (req.getCookies()[i].getName().equals(System.getProperty(SSO_COOKIE_PROPERTY))) {
                return req.getCookies()[i].getValue();
            }
        }
        return null;
    }

    /** The user id of the login when the password matches, else null. */
    private static Long check(String loginName, String password) throws ServletException {
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT USERID, PASSWORD FROM UserLogin WHERE LOGINNAME = ?")) {
            ps.setString(1, loginName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && hash(password).equalsIgnoreCase(rs.getString(2)) ? rs.getLong(1) : null;
            }
        } catch (SQLException e) {
            throw new ServletException("Sign-in failed", e);
        }
    }

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
