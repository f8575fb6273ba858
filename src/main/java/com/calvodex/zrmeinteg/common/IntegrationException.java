package com.calvodex.zrmeinteg.common;

/**
 * A failure of the integration that the administrator can act on; its message is the key of the text
 * to show (the text takes the product name as its argument).
 */
public class IntegrationException extends Exception {

    private final String errorMessage;

    public IntegrationException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
