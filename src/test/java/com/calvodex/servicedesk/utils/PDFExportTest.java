package com.calvodex.servicedesk.utils;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.calvodex.sdpod.v3api.FileResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.test.TestServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFExportTest {

    @TempDir
    static Path home;
    static TestServer server;

    /** Stands where a page's PDF export is asked for. */
    public static class ExportCall extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) {
            new PDFExport().HandlePdfCall(request, response);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(home);
        ((WebAppContext) server.server.getHandler()).addServlet(new ServletHolder(new ExportCall()), "/servlet/PdfExport");
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static JSONObject pageOptions() {
        return new JSONObject().put("options", new JSONObject().put("content", "<html><body><h1>Open requests</h1><p>Printer (3rd floor)</p></body></html>"))
                .put("pdf", new JSONObject()).put("height", "800.4").put("width", "600");
    }

    @Test
    void anHtmlPageIsExportedToPdfAndACsvFileIsPreviewedAsHtml() throws Exception {
        PDFExport pdfExport = new PDFExport();
        assertFalse(pdfExport.isIntialSetup());
        JSONObject result = pdfExport.ExportAsPDF(pageOptions(), new JSONArray());
        assertTrue(result.getBoolean("success"), result::toString);
        String pdf = Files.readString(Path.of(result.getString("path")), ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
        assertTrue(pdf.contains("(Open requests) Tj T*\n(Printer \\(3rd floor\\)) Tj T*"));

        File csv = home.resolve("assets.csv").toFile();
        Files.writeString(csv.toPath(), "name,count\n\"mouse, wireless\",3\n");
        try (InputStream html = pdfExport.convertToHtml(new FileResponse("assets.csv"), csv)) {
            assertEquals("<html><body><table>\n<tr><td>name</td><td>count</td></tr>\n<tr><td>mouse, wireless</td><td>3</td></tr>\n</table></body></html>\n",
                    new String(html.readAllBytes(), UTF_8));
        }
    }

    @Test
    void theExporterFetchesThePageSignedInAsTheUser() throws Exception {
        System.setProperty("webserver.port", String.valueOf(((ServerConnector) server.server.getConnectors()[0]).getLocalPort()));
        try {
            String options = new JSONObject().put("url", "api/v3/users").put("pdf", new JSONObject()).put("height", "800").put("width", "600").toString();
            HttpResponse<String> pdf = server.get("/servlet/PdfExport?options=" + URLEncoder.encode(options, UTF_8), "administrator");
            assertEquals(200, pdf.statusCode(), pdf::body);
            assertTrue(pdf.body().startsWith("%PDF-1.4\n") && pdf.body().replace(") Tj T*\n(", "").contains("administrator@"), pdf::body);
        } finally {
            System.clearProperty("webserver.port");
        }
    }

    @Test
    void failuresOfTheExporterAreReported() throws Exception {
        PDFExport pdfExport = new PDFExport();
        File broken = home.resolve("broken.xlsx").toFile();
        Files.writeString(broken.toPath(), "not a workbook");
        assertThrows(SDPAPIException.class, () -> pdfExport.convertToHtml(new FileResponse("broken.xlsx"), broken));

        // A page the exporter cannot load: the exporter's error is handed back.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("webserver.port", String.valueOf(socket.getLocalPort()));
        }
        try {
            JSONObject result = pdfExport.ExportAsPDF(new JSONObject().put("url", "WOListView.do").put("pdf", new JSONObject()).put("height", "800").put("width", "600"), new JSONArray());
            assertFalse(result.getBoolean("success"));
            assertTrue(result.getJSONObject("error").getJSONObject("error").getString("message").contains("Connection refused"), result::toString);
        } finally {
            System.clearProperty("webserver.port");
        }

        File folder = home.resolve("custom/pdffolder").toFile();
        File exporter = folder.listFiles((dir, name) -> name.startsWith("pdfexport-"))[0];
        File moved = new File(folder, "moved");
        assertTrue(exporter.renameTo(moved));
        try {
            IOException missing = assertThrows(IOException.class, () -> pdfExport.ExportAsPDF(pageOptions(), new JSONArray()));
            assertTrue(missing.getMessage().startsWith("Cannot run program \"" + exporter.getPath() + "\""), missing.getMessage());
        } finally {
            moved.renameTo(exporter);
        }
    }
}
