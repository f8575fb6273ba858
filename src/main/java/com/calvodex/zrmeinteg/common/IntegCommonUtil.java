package com.calvodex.zrmeinteg.common;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

/**
 * Requests to the on-premise analytics server (over HTTPS) and the import of its certificate: an imported
 * certificate is trusted, with the JVM's own trusted certificates, by every later HTTPS connection.
 */
public class IntegCommonUtil {

    private static final IntegCommonUtil INSTANCE = new IntegCommonUtil();

    private KeyStore trustStore;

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

    /** Fetches the certificates the server at the URL presents and trusts them from now on. */
    public synchronized void createSSLCertificate(HttpServletRequest request, String url) throws Exception {
        X509Certificate[][] presented = new X509Certificate[1][];
        SSLContext probe = SSLContext.getInstance("TLS");
        probe.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                presented[0] = chain;
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        try (SSLSocket socket = (SSLSocket) probe.getSocketFactory().createSocket(getHostNameFromURL(url), getPortFromURL(url))) {
            socket.startHandshake();
        }
        if (trustStore == null) {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            TrustManagerFactory jvmTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            jvmTrust.init((KeyStore) null);
            for (X509Certificate cert : ((X509TrustManager) jvmTrust.getTrustManagers()[0]).getAcceptedIssuers()) {
                trustStore.setCertificateEntry("jvm-" + trustStore.size(), cert);
            }
        }
        for (X509Certificate cert : presented[0]) {
            trustStore.setCertificateEntry("imported-" + trustStore.size(), cert);
            ZRLogger.log(Level.INFO, "Imported the certificate of " + url + ": " + cert.getSubjectX500Principal());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
