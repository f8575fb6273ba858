// Stand-in for the maker's security filter, written from the application's callers.
//
// Init-params: "security-provider", the DefaultSecurityProvider subclass that decides (default
// DefaultSecurityProvider); "security-rules", the rules file in the web application (default
// /WEB-INF/security-rules.json). The rules file is a JSON object:
//   "regexes":   { name: regular expression }, named expressions for ParameterRule regexes;
//   "templates": { name: { "keys": [parameter rule], "unknown-key": parameter rule } }, named JSON templates;
//   "urls":      [ { "path": regex matched against the whole request path, "operation-param": the request
//                   parameter whose value selects an action (optional),
//                   "actions": [ { "method": "GET" or "GET,POST", "operation-value", "roles": [..],
//                     "optional-url": bool, "attributes": { name: value },
//                     "throttles": [ { "name", "window": "ROLLING", "rules": [ { "duration": "60s",
//                       "threshold": n, "lock-period": "300s" } ] } ],
//                     "input": parameter rule of the request parameter that holds JSON } ] } ]
//   A parameter rule: "name", "type", "regex", "max-len", "min-len", "template", "dynamic-json-template",
//   "json-array-size" (see ParameterRule).
//
// Every request is wrapped in a SecurityRequestWrapper, which SecurityUtil.getCurrentRequest() gives on the
// request's thread. A request whose path matches no URL rule, or whose method has no action rule there,
// passes unchecked. Otherwise the action rule goes into the request attribute "urlrule" and, in order:
// - authorisation when the rule names roles or has the attribute dynamic-roles: the provider's authorize;
//   a refusal ends the request with 403;
// - throttling unless the provider disables it: per throttles, the provider's key and rules (else the
//   configured ones); more than the threshold of requests within the duration, counted per URL rule
//   (per request URI where the provider's rules apply), method, operation value, throttles, key and
//   rule, refuses with 429 until the lock period has passed; the request that passes the threshold is told to
//   the provider (throttleLimitExceeded);
// - uploads of a multipart request (parsed by Jetty, enabled through its request attribute
//   org.eclipse.jetty.multipartConfig): each file is checked against the provider's file rule (none: not
//   checked) and loses its EXIF metadata when the rule asks; the files are handed on as the wrapper's parts
//   (getParts/getPart give UploadedFileItem objects with the checked bytes); a refusal gives 400;
// - JSON input: the rule's parameter, when present, must parse as JSON and keep its rule; else 400.
// Refusals carry a JSON body {"error_code": code, "parameter": what broke its rule (when known)}.
// CORS: a request whose Origin header is not the server's own origin gets Access-Control-Allow-Origin when
// the provider trusts the origin for CORS. A preflight (OPTIONS with Origin and Access-Control-Request-Method,
// which passes sign-in without credentials) is answered here: 204 when trusted, else 403 without CORS headers.
package com.adventnet.iam.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecurityFilter implements Filter {

    private static final Logger LOGGER = Logger.getLogger(SecurityFilter.class.getName());
    private static final String ACTION_RULE = "urlrule";
    private static final String JETTY_MULTIPART_CONFIG = "org.eclipse.jetty.multipartConfig";

    private DefaultSecurityProvider provider;
    private SecurityFilterProperties properties;
    private final Map<String, Window> windows = new ConcurrentHashMap<>();

    /** The configuration of the security filter that handles the request. */
    public static SecurityFilterProperties getInitParameters(HttpServletRequest request) {
        return SecurityFilterProperties.getInstance(request);
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        String providerClass = config.getInitParameter("security-provider");
        String rulesFile = config.getInitParameter("security-rules") != null ? config.getInitParameter("security-rules") : "/WEB-INF/security-rules.json";
        try {
            provider = (DefaultSecurityProvider) Class.forName(providerClass != null ? providerClass : DefaultSecurityProvider.class.getName())
                    .getDeclaredConstructor().newInstance();
            try (InputStream in = config.getServletContext().getResourceAsStream(rulesFile)) {
                if (in == null) {
                    throw new ServletException("Security rules file not found: " + rulesFile);
                }
                properties = new SecurityFilterProperties(new JSONObject(new JSONTokener(in)));
            }
        } catch (ServletException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException("Security filter configuration failed", e);
        }
        LOGGER.info("Security filter started with provider " + provider.getClass().getName());
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        SecurityRequestWrapper request = new SecurityRequestWrapper((HttpServletRequest) servletRequest);
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        SecurityUtil.setCurrentRequest(request);
        try {
            if (!handleCORS(request, response)) {
                return;
            }
            URLRule urlRule = properties.getURLRule(SecurityUtil.getRequestPath(request));
            ActionRule rule = null;
            if (urlRule != null) {
                String operationValue = urlRule.getOperationParam() != null ? request.getParameter(urlRule.getOperationParam()) : null;
                rule = urlRule.getActionRule(request.getMethod(), operationValue);
                if (rule == null && operationValue != null) {
                    rule = urlRule.getActionRule(request.getMethod(), null);
                }
            }
            if (rule != null) {
                request.setAttribute(ACTION_RULE, rule);
                int status = HttpServletResponse.SC_FORBIDDEN;
                try {
                    if (rule.getRoles() != null || "true".equals(rule.getCustomAttribute("dynamic-roles"))) {
                        provider.authorize(request, response, rule);
                    }
                    status = 429;
                    if (!provider.isDOSControlDisabled(request, rule)) {
                        checkThrottles(request, urlRule, rule);
                    }
                    status = HttpServletResponse.SC_BAD_REQUEST;
                    checkUploads(request, rule);
                    checkInput(request, rule);
                } catch (IAMSecurityException e) {
                    LOGGER.info("Refused " + request.getMethod() + " " + SecurityUtil.getRequestPath(request) + ": " + e.getMessage());
                    JSONObject body = new JSONObject().put("error_code", e.getErrorCode());
                    if (e.getParameterName() != null) {
                        body.put("parameter", e.getParameterName());
                    }
                    response.setStatus(status);
                    response.setContentType("application/json;charset=UTF-8");
                    response.getWriter().write(body.toString());
                    return;
                }
            }
            chain.doFilter(request, response);
        } finally {
            SecurityUtil.setCurrentRequest(null);
        }
    }

    /** Adds the CORS headers for a trusted other origin; false when the request was a preflight answered here. */
    private boolean handleCORS(SecurityRequestWrapper request, HttpServletResponse response) {
        String origin = request.getHeader("Origin");
        int port = request.getServerPort();
        String scheme = request.getScheme();
        boolean defaultPort = ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
        String own = scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
        String preflightMethod = request.getHeader("Access-Control-Request-Method");
        boolean preflight = origin != null && "OPTIONS".equals(request.getMethod()) && preflightMethod != null;
        if (origin == null || origin.equalsIgnoreCase(own) || !provider.isTrusted(request, origin, ZSecConstants.TRUSTED_FEATURES.CORS.value)) {
            if (preflight) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
            return !preflight;
        }
        response.setHeader("Access-Control-Allow-Origin", origin);
        response.addHeader("Vary", "Origin");
        if (!preflight) {
            return true;
        }
        response.setHeader("Access-Control-Allow-Methods", preflightMethod);
        String headers = request.getHeader("Access-Control-Request-Headers");
        if (headers != null) {
            response.setHeader("Access-Control-Allow-Headers", headers);
        }
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        return false;
    }

    private void checkThrottles(SecurityRequestWrapper request, URLRule urlRule, ActionRule rule) {
        long now = System.currentTimeMillis();
        for (List<ThrottlesRule> throttlesList : rule.getThrottlesRuleMap().values()) {
            for (ThrottlesRule throttles : throttlesList) {
                String key = provider.getDynamicThrottlesKey(request, rule, throttles, throttles.getName());
                List<ThrottleRule> rules = provider.getDynamicThrottleRuleList(request, rule, throttles, throttles.getName());
                String scope = rules == null ? urlRule.getPath() : request.getRequestURI();
                if (rules == null) {
                    rules = new ArrayList<>(throttles.getThrottleRuleMap().values());
                }
                for (ThrottleRule throttle : rules) {
                    RollingWindowThrottleRule rolling = (RollingWindowThrottleRule) throttle;
                    String windowKey = String.join("\n", scope, request.getMethod(), String.valueOf(rule.getOperationValue()),
                            throttles.getName(), key, rolling.getDuration() + "/" + rolling.getLockPeriod());
                    if (!windows.computeIfAbsent(windowKey, k -> new Window()).allow(rolling, now,
                            () -> provider.throttleLimitExceeded(request, rule, rolling))) {
                        throw new IAMSecurityException("THROTTLE_LIMIT_EXCEEDED");
                    }
                }
            }
        }
    }

    private void checkUploads(SecurityRequestWrapper request, ActionRule rule) throws IOException, ServletException {
        String contentType = request.getContentType();
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return;
        }
        request.setAttribute(JETTY_MULTIPART_CONFIG, new MultipartConfigElement(""));
        List<Part> parts = new ArrayList<>();
        for (Part part : request.getParts()) {
            if (part.getSubmittedFileName() == null) {
                parts.add(part);
                continue;
            }
            UploadedFileItem item = new UploadedFileItem(part);
            UploadFileRule fileRule = provider.getDynamicFileRule(request, rule, item);
            if (fileRule != null) {
                fileRule = provider.getUpdatedFileRule(request, fileRule);
                fileRule.check(item);
                if (fileRule.isRemoveExif()) {
                    item.removeExif();
                }
            }
            parts.add(item);
        }
        request.setParts(parts);
    }

    private void checkInput(SecurityRequestWrapper request, ActionRule rule) {
        ParameterRule inputRule = rule.getInputRule();
        String value = inputRule == null ? null : request.getParameter(inputRule.getParamName());
        if (value == null) {
            return;
        }
        Object json;
        try {
            JSONTokener tokener = new JSONTokener(value);
            json = tokener.nextValue();
            if (tokener.nextClean() != 0) {
                throw new JSONException("Text after the JSON value");
            }
        } catch (JSONException e) {
            throw new IAMSecurityException("INVALID_JSON", inputRule.getParamName());
        }
        inputRule.validate(inputRule.getParamName(), json, inputRule.getParamName(), properties, provider, request);
    }

    @Override
    public void destroy() {
    }

    /** The times of the requests counted within the last duration, and the end of a lock. */
    private static final class Window {

        private final ArrayDeque<Long> times = new ArrayDeque<>();
        private long lockedUntil;

        /** Whether one more request is allowed now; onLock runs when this request passes the threshold. */
        synchronized boolean allow(RollingWindowThrottleRule rule, long now, Runnable onLock) {
            if (now < lockedUntil) {
                return false;
            }
            while (!times.isEmpty() && times.peekFirst() <= now - rule.getDuration()) {
                times.pollFirst();
            }
            if (times.size() >= rule.getThreshold()) {
                lockedUntil = now + rule.getLockPeriod();
                onLock.run();
                times.clear();
                return false;
            }
            times.addLast(now);
            return true;
        }
    }
}
