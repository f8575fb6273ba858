/*
 * Exercises HttpClientUtil and HTTPTimeoutConfig against two local JDK HttpServer instances on
 * free ports. The target echoes the method, the body and the Forwarded header it received. The
 * proxy asks for Basic credentials and then forwards the request with a Forwarded header of
 * "test-proxy", so "via test-proxy" against "via null" shows which route a call took. setProxy
 * rewrites the single ProxySettings row, and fetchProxyDetails reads it back into the map that the
 * GET and POST helpers take. The last test points the proxy at a closed port, so a failed
 * connectivity check is recorded in Connectivity_Status and SystemLog.
 */
package com.calvodex.servicedesk.setup.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.calvodex.servicedesk.utils.HTTPTimeoutConfig;
import com.calvodex.test.TestServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpClientUtilTest {

    @TempDir
    static Path home;
    static TestServer server;
    static HttpServer target;
    static HttpServer proxy;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        // The target answers with the method, the body and the Forwarded header it got.
        target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        target.createContext("/", exchange -> reply(exchange, 200, exchange.getRequestMethod() + " "
                + new String(exchange.getRequestBody().readAllBytes(), UTF_8) + "\nvia " + exchange.getRequestHeaders().getFirst("Forwarded")));
        target.start();
        // A proxy that asks for Basic credentials, then forwards the request with a Forwarded header.
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            String credentials = "Basic " + Base64.getEncoder().encodeToString("proxyuser:secret".getBytes(UTF_8));
            // A request without the expected Proxy-Authorization header gets 407 with a Basic
            // challenge. A reply that comes back via test-proxy therefore proves the client sent
            // the user name and password stored in ProxySettings.
            if (!credentials.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                reply(exchange, 407, "");
                return;
            }
            // A request sent through a proxy carries the absolute target URL, which the proxy
            // opens here. NO_PROXY keeps this forward from going through any JVM-wide proxy
            // setting.
            HttpURLConnection forward = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            forward.setRequestMethod(exchange.getRequestMethod());
            forward.setRequestProperty("Forwarded", "test-proxy");
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A body is written only for requests that carried one, such as the POST; a GET is
            // forwarded without output.
            if (body.length > 0) {
                forward.setDoOutput(true);
                forward.getOutputStream().write(body);
            }
            reply(exchange, forward.getResponseCode(), new String(forward.getInputStream().readAllBytes(), UTF_8));
        });
        proxy.start();
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        // In the JDK HttpServer, a length of -1 means no response body, while 0 would start a
        // chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @AfterAll
    static void stop() throws Exception {
        target.stop(0);
        proxy.stop(0);
        server.close();
    }

    static void setProxy(Integer port) throws Exception {
        // The table is emptied first, so it holds at most one proxy row; passing null leaves no
        // proxy configured.
        RelationalAPI.getInstance().execute("DELETE FROM ProxySettings");
        if (port != null) {
            RelationalAPI.getInstance().execute("INSERT INTO ProxySettings (PROXYHOST, PROXYPORT, USERNAME, PASSWORD) VALUES ('127.0.0.1', " + port + ", 'proxyuser', 'secret')");
        }
    }

    static String post(String url, HashMap<String, String> httpProxy) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity("x=1"));
        // connectToTargetURLAndPost takes named requests and returns each result under its name,
        // so the single POST is wrapped under "echo".
        HashMap<String, HttpPost> posts = new HashMap<>();
        posts.put("echo", post);
        return HttpClientUtil.connectToTargetURLAndPost(posts, httpProxy).get("echo");
    }

    @Test
    void timeoutsOfAModuleFallBackToTheDefaultRowThenToTheBuiltInValues() throws Exception {
        // This row is seeded with 1000 ms values; the update below overwrites them.
        RelationalAPI.getInstance().execute("INSERT INTO HTTPTimeoutConfig (MODULE, CONNECTIONTIMEOUT, SOCKETTIMEOUT) VALUES ('analytics', 1000, 1000)");
        HTTPTimeoutConfig.updateTimeoutConfig(new JSONObject().put("module", "analytics").put("connectionTimeout", 3000).put("socketTimeout", 4000));
        HTTPTimeoutConfig.updateTimeoutConfig(new JSONObject().put("module", "default").put("connectionTimeout", 15000).put("socketTimeout", 16000));
        // connectionRequestTimeout 60000 and connectionTimeToLive 5000 were never set by the
        // updates, so they come from the built-in values.
        assertTrue(new JSONObject("{\"connectionTimeout\":3000,\"socketTimeout\":4000,\"connectionRequestTimeout\":60000,\"connectionTimeToLive\":5000}")
                .similar(HTTPTimeoutConfig.getTimeoutConfig("analytics")));
        // "mail" has no row of its own, so it takes 16000 from the "default" row.
        assertEquals(16000, HTTPTimeoutConfig.getTimeoutConfig("mail").getInt("socketTimeout"));
        RelationalAPI.getInstance().execute("DELETE FROM HTTPTimeoutConfig WHERE MODULE = 'default'");
        // Once the default row is gone, "mail" falls back to the built-in socket timeout of 20000.
        assertEquals(20000, HTTPTimeoutConfig.getTimeoutConfig("mail").getInt("socketTimeout"));
        // A module with its own row keeps its own value.
        assertEquals(4000, HTTPTimeoutConfig.getTimeoutConfig("analytics").getInt("socketTimeout"));
    }

    @Test
    void getAndPostGoDirectlyAndThroughTheConfiguredProxy() throws Exception {
        String url = "http://127.0.0.1:" + target.getAddress().getPort() + "/echo";
        setProxy(null);
        assertNull(HttpClientUtil.fetchProxyDetails());
        // The direct GET reaches the target without a Forwarded header, hence "via null".
        assertEquals("GET via null", HttpClientUtil.connectToTargetURLAndPull(new HttpGet(url), null));
        // The POST helper returns the echoed lines each ending in \r. The target's "POST x=1\nvia
        // null" comes back as "POST x=1\rvia null\r".
        assertEquals("POST x=1\rvia null\r", post(url, null));
        assertEquals(1, HttpClientUtil.connectToCreator(url));

        setProxy(proxy.getAddress().getPort());
        HashMap<String, String> httpProxy = HttpClientUtil.fetchProxyDetails();
        assertEquals("GET via test-proxy", HttpClientUtil.connectToTargetURLAndPull(new HttpGet(url), httpProxy));
        assertEquals("POST x=1\rvia test-proxy\r", post(url, httpProxy));
        assertEquals(5, HttpClientUtil.checkConnectivityViaProxy(url, false));
    }

    @Test
    void aFailedConnectivityCheckIsRecordedWithTheSystemLog() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 gives a port that was just free, so connections
        // to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Both checked sites are asked through the proxy, which nothing answers.
        setProxy(closedPort);
        // Both sites fail through the unreachable proxy, and the method returns 4.
        assertEquals(4, HttpClientUtil.connectToCreatorViaProxyAndPersist());
        Row status = DataAccess.get("Connectivity_Status", null).getRow("Connectivity_Status");
        assertEquals("NO_INTERNET_CONNECTIVITY", status.getString("STATUS"));
        // An error time is recorded and no success time, which fits a check that failed and never
        // succeeded.
        assertNotNull(status.get("ERROR_TIME"));
        assertNull(status.get("SUCCESS_TIME"));
        Row log = DataAccess.get("SystemLog", new Criteria(Column.getColumn("SystemLog", "MODULE"), "Admin", 0)).getRow("SystemLog");
        assertEquals("Unable to establish connection to Zoho Creator", log.getString("MESSAGE"));
    }
}
