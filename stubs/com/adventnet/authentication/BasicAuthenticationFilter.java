// Stand-in for the maker's sign-in service (no sign-in service is rebuilt): HTTP Basic credentials are
// checked against the UserLogin table (LOGINNAME, PASSWORD as the SHA-256 hex of the password, USERID).
// A request carrying an integration key in the "authtoken" header passes unauthenticated: the application
// resolves the key itself. So does a browser's CORS preflight (OPTIONS with Origin and
// Access-Control-Request-Method), which carries no credentials: the security filter answers it. Any other
// request without valid credentials gets 401.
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
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class BasicAuthenticationFilter implements Filter {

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
        if (userId == null) {
            HttpServletResponse res = (HttpServletResponse) response;
            res.setHeader("WWW-Authenticate", "Basic realm=\"servicedesk\"");
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        String user = loginName;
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
            }, response);
        } finally {
            AuthUtil.flushCredentials();
        }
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
