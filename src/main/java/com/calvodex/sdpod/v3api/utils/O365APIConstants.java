/*
 * Holds the four key names used for O365 tenant, client, client secret and credential id values.
 */
package com.calvodex.sdpod.v3api.utils;

public class O365APIConstants {

    public static final String O365_TENANT_ID = "tenant_id";
    public static final String O365_CLIENT_ID = "client_id";
    public static final String O365_CLIENT_SECRET = "client_secret";
    public static final String O365_CREDENTIAL_ID = "credential_id";

}
