package com.adventnet.servicedesk;

/**
 * A failure of the service desk's own logic, with an error code.
 */
public class ServiceDeskException extends Exception {

    private int errorCode;

    public ServiceDeskException(String message) {
        super(message);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
