// Stand-in for the client library of the remote analytics service: the service refused a request
// (a refused auth token, an unknown account); the message is the service's answer.
package com.adventnet.zoho.client.report;

public class ServerException extends Exception {

    public ServerException(int httpCode, String message) {
        super("HTTP " + httpCode + ": " + message);
    }
}
