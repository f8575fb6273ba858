package com.calvodex.servicedesk.ssl.util.common;

import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;

/**
 * Tells SSL failures apart, also when a FIPS security provider reports them in other exception types than
 * SSLHandshakeException.
 */
public class PKIXPathUtil {

    public enum ErrorCode {
        /** The server's certificate chain does not lead to a trusted certificate. */
        PKIX_FAILED
    }

    private static final PKIXPathUtil INSTANCE = new PKIXPathUtil();

    public static PKIXPathUtil getInstance() {
        return INSTANCE;
    }

    /** True when the exception (and, with checkCauses, any exception that caused it) is the error of the code. */
    public boolean detectSSLHandshakeErrorFIPS(ErrorCode code, boolean checkCauses, Exception exception) {
        for (Throwable t = exception; t != null; t = checkCauses && t.getCause() != t ? t.getCause() : null) {
            if (code == ErrorCode.PKIX_FAILED && (t instanceof CertPathBuilderException || t instanceof CertPathValidatorException
                    || (t.getMessage() != null && t.getMessage().contains("PKIX path")))) {
                return true;
            }
        }
        return false;
    }
}
