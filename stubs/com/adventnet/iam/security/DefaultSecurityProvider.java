// Stand-in for the maker's security filter: the provider of the filter's decisions. The application names
// its subclass in the filter's init-param "security-provider"; these defaults trust no other origin, grant
// a rule's roles by the container's roles (HttpServletRequest.isUserInRole), throttle by the remote
// address with the configured rules, know no dynamic JSON template and no upload rule, and keep no record
// of a request that passes a throttle rule's threshold.
package com.adventnet.iam.security;

import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultSecurityProvider {

    /** Whether the origin is trusted for the feature (a ZSecConstants.TRUSTED_FEATURES value). */
    public boolean isTrusted(HttpServletRequest request, String origin, int type) {
        return false;
    }

    /** Called when the rule names roles or has the custom attribute dynamic-roles; throws to refuse. */
    public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule) {
        String[] roles = rule.getRoles();
        if (roles == null) {
            return;
        }
        for (String role : roles) {
            if (request.isUserInRole(role)) {
                return;
            }
        }
        throw new IAMSecurityException("UNAUTHORISED");
    }

    /** The template of a JSON object whose rule asks for a dynamic template, or null: not checked. */
    public JSONTemplateRule getDynamicJSONTemplateRule(HttpServletRequest request, String paramName, Set<String> keyNames) {
        return null;
    }

    /** True when the request is not throttled. */
    public boolean isDOSControlDisabled(HttpServletRequest request, ActionRule rule) {
        return false;
    }

    /** The rule of an uploaded file, or null: the file is not checked. */
    public UploadFileRule getDynamicFileRule(HttpServletRequest request, ActionRule actionRule, UploadedFileItem fileItem) {
        return null;
    }

    /** The rule from getDynamicFileRule, changed as the application needs. */
    public UploadFileRule getUpdatedFileRule(HttpServletRequest request, UploadFileRule uploadRule) {
        return uploadRule;
    }

    /** The key that the throttles count requests under. */
    public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String throttlesName) {
        return request.getRemoteAddr();
    }

    /** Called when the request passes the threshold of the throttle rule (it is refused, and its key locked out). */
    public void throttleLimitExceeded(HttpServletRequest request, ActionRule rule, RollingWindowThrottleRule throttleRule) {
    }

    /** The throttle rules to apply instead of the configured ones, or null for the configured ones. */
    public List<ThrottleRule> getDynamicThrottleRuleList(HttpServletRequest request, ActionRule actionRule, ThrottlesRule throttlesRule, String throttlesName) {
        return null;
    }
}
