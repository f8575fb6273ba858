package com.calvodex.zrmeinteg.common;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

/**
 * Requests to the on-premise analytics server over HTTPS; its certificate must be one the JVM trusts.
 */
public class IntegCommonUtil {

    private static final IntegCommonUtil INSTANCE = new IntegCommonUtil();

    public static IntegCommonUtil getInstance() {
        return INSTANCE;
    }

    public String getHostNameFromURL(String url) throws Exception {
        return new URL(url).getHost();
    }

    public int getPortFromURL(String url) throws Exception {
        URL parsed = new URL(url);
        return parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
    }

    /** GETs the path from the server; the answer is read as properties (the reply text under "message"). */
    public Properties requestFromServer(String host, int port, String path) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https", host, port, path).openConnection();
        Properties props = new Properties();
        try (InputStream in = connection.getInputStream()) {
            props.load(in);
        }
        return props;
    }
}
