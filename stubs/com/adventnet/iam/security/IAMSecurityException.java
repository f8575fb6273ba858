// Stand-in for the maker's security filter: a refusal with an error code; the filter ends the request
// with it (see SecurityFilter).
package com.adventnet.iam.security;

public class IAMSecurityException extends RuntimeException {

    private final String errorCode;
    private final String parameterName;

    public IAMSecurityException(String errorCode) {
        this(errorCode, null);
    }

    IAMSecurityException(String errorCode, String parameterName) {
        super(parameterName == null ? errorCode : errorCode + ": " + parameterName);
        this.errorCode = errorCode;
        this.parameterName = parameterName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** The input parameter, JSON key path or file field that broke its rule, or null. */
    String getParameterName() {
        return parameterName;
    }
}
