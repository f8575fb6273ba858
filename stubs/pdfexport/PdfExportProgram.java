// Stand-in for the PDF exporter program that PDFExport starts (<root>/custom/pdffolder/pdfexport-<os>), which
// cannot be had here. It reads the same JSON argument from its standard input and: with options.init, sets
// itself up (writes .pcr-stats.json next to itself); with preview, writes <file>.html, an HTML table of a CSV
// file; else writes options.pdf.path, a minimal PDF of the text of the HTML at options.options.content_path or
// of the page at url (fetched with the given cookies). A failure goes to its standard error as
// {"error":{"message":...}}. install(folder) writes the launcher script that runs this class with the server's Java.
package pdfexport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PdfExportProgram {

    private static final int LINES_PER_PAGE = 50;

    private PdfExportProgram() {
    }

    public static void main(String[] args) {
        try {
            JSONObject meta = new JSONObject(new String(System.in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject options = meta.optJSONObject("options", new JSONObject());
            if (meta.optBoolean("preview")) {
                preview(meta);
            } else if (options.optBoolean("init")) {
                Files.writeString(new File(args[0], ".pcr-stats.json").toPath(), new JSONObject().put("installed", true).toString());
            } else if (options.has("pdf")) {
                JSONObject page = options.optJSONObject("options");
                String html = page != null && page.has("content_path")
                        ? Files.readString(new File(page.getString("content_path")).toPath()) : fetch(meta.getString("url"), meta.optJSONArray("cookies"));
                Files.write(new File(options.getJSONObject("pdf").getString("path")).toPath(), pdf(text(html)));
            } else {
                throw new IOException("Only PDF output is supported");
            }
        } catch (Exception e) {
            System.err.println(new JSONObject().put("error", new JSONObject().put("message", String.valueOf(e.getMessage()))));
            System.exit(1);
        }
    }

    /** Writes the launcher script at the path PDFExport runs, in the folder. */
    public static void install(File folder) throws Exception {
        String os = System.getProperty("os.name");
        File launcher = new File(folder, "pdfexport" + (os.contains("Linux") ? "-linux" : os.contains("Windows") ? "-win" : "-macos"));
        String classPath = location(PdfExportProgram.class) + File.pathSeparator + location(JSONObject.class);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        folder.mkdirs();
        Files.writeString(launcher.toPath(), "#!/bin/sh\n# Stand-in for the PDF exporter program.\n"
                + "unset JAVA_TOOL_OPTIONS _JAVA_OPTIONS JDK_JAVA_OPTIONS\n"
                + "exec '" + java + "' -cp '" + classPath + "' " + PdfExportProgram.class.getName() + " \"$(dirname \"$0\")\"\n");
        launcher.setExecutable(true);
    }

    private static String location(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private static void preview(JSONObject meta) throws IOException {
        String filePath = meta.getString("filePath");
        if (!"csv".equalsIgnoreCase(meta.optString("fileExtension"))) {
            throw new IOException("Cannot convert " + meta.optString("fileName") + ": only CSV files are supported");
        }
        StringBuilder html = new StringBuilder("<html><body><table>\n");
        for (String line : Files.readAllLines(new File(filePath).toPath(), StandardCharsets.UTF_8)) {
            html.append("<tr>");
            for (String cell : line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1)) {
                html.append("<td>").append(escape(cell.replaceAll("^\"|\"$", "").replace("\"\"", "\""))).append("</td>");
            }
            html.append("</tr>\n");
        }
        html.append("</table></body></html>\n");
        Files.writeString(new File(filePath.substring(0, filePath.lastIndexOf('.')) + ".html").toPath(), html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String fetch(String url, JSONArray cookies) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0; cookies != null && i < cookies.length(); i++) {
            JSONObject cookie = cookies.getJSONObject(i);
            if (cookie.has("name")) {
                cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append(cookie.getString("name")).append('=').append(cookie.optString("value"));
            }
        }
        connection.setRequestProperty("Cookie", cookieHeader.toString());
        if (connection.getResponseCode() != 200) {
            throw new IOException("The page " + url + " answered " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text lines of an HTML page: block ends become line breaks, tags and scripts are dropped. */
    static List<String> text(String html) {
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|tr|li|table)>", "\n").replaceAll("(?s)<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            while (line.length() > 90) {
                lines.add(line.substring(0, 90));
                line = line.substring(90);
            }
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** A PDF of A4 pages holding the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE))) {
                String latin = line.chars().mapToObj(c -> c > 255 ? "?" : String.valueOf((char) c)).reduce("", String::concat);
                content.append('(').append(latin.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xrefOffset = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
