/*
 * Holds one proxy configuration as four strings, filled by ProxySettingsUtil.getProxyDetails from
 * a ProxySettings row; any field may be null.
 */
package com.calvodex.servicedesk.setup.form;

/**
 * The proxy server that outgoing HTTP connections go through: host, port and the Basic credentials.
 */
public class ProxySettingsForm {

    private String proxyHost;
    /**
     * Text form of the stored PROXYPORT value, so callers must parse it and handle null
     * themselves.
     */
    private String proxyPort;
    private String proxyUserName;
    /**
     * Holds what the row returned for the PASSWORD column, unchanged here.
     */
    private String proxyPassword;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserName() {
        return proxyUserName;
    }

    public void setProxyUserName(String proxyUserName) {
        this.proxyUserName = proxyUserName;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
