// Stand-in for the client library of the remote analytics service: calls the service at its URL (the
// protocol of AnalyticsService, the service's stand-in), signing each call with the account's auth token.
// A refusal by the service raises ServerException; an unknown host raises UnknownHostException.
package com.adventnet.zoho.client.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class ReportClient {

    private final String serverUrl;
    private final String authToken;

    public ReportClient(String serverUrl, String authToken) {
        this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.authToken = authToken;
    }

    public boolean isWorkspaceExist(String email, String workspace) throws ServerException, IOException {
        return Boolean.parseBoolean(send("/api/workspace?email=" + encode(email) + "&name=" + encode(workspace), null));
    }

    /** Replaces the rows of the table in the workspace (created when there is none yet). */
    public void importData(String email, String workspace, String table, JSONArray rows) throws ServerException, IOException {
        send("/api/import?email=" + encode(email) + "&workspace=" + encode(workspace) + "&table=" + encode(table), rows.toString());
    }

    private String send(String path, String body) throws ServerException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        connection.setRequestProperty("authtoken", authToken);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ServerException(code, answer);
            }
            return answer;
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
