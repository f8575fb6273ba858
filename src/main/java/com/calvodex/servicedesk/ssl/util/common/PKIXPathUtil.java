package com.calvodex.servicedesk.ssl.util.common;

import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.util.Locale;

/**
 * Recognises a failed TLS handshake by its kind, whether the default or a FIPS-mode provider reports it:
 * the FIPS providers wrap the certificate-path failure deeper in the exception's causes.
 */
public class PKIXPathUtil {

    private static PKIXPathUtil pkixPathUtil = null;

    public enum ErrorCode {
        /** The server's certificate chain does not lead to a trusted certificate. */
        PKIX_FAILED("pkix path building failed", "pkix path validation failed", "unable to find valid certification path");

        private final String[] messages;

        ErrorCode(String... messages) {
            this.messages = messages;
        }

        boolean matches(Throwable error) {
            if (error instanceof CertPathBuilderException || error instanceof CertPathValidatorException) {
                return true;
            }
            String message = error.getMessage() == null ? "" : error.getMessage().toLowerCase(Locale.ROOT);
            for (String text : messages) {
                if (message.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static PKIXPathUtil getInstance() {
        if (pkixPathUtil == null) {
            pkixPathUtil = new PKIXPathUtil();
        }
        return pkixPathUtil;
    }

    /**
     * True when the exception is a handshake failure of the given kind; with checkCauses, the exceptions
     * that caused it are examined too.
     */
    public boolean detectSSLHandshakeErrorFIPS(ErrorCode errorCode, boolean checkCauses, Exception exception) {
        for (Throwable error = exception; error != null; error = checkCauses ? error.getCause() : null) {
            if (errorCode.matches(error)) {
                return true;
            }
        }
        return false;
    }
}
