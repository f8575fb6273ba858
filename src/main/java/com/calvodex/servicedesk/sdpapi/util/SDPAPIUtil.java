package com.calvodex.servicedesk.sdpapi.util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the servlet API: files sent back to the browser.
 */
public class SDPAPIUtil {

    private static SDPAPIUtil sdpapiUtil = null;

    public static SDPAPIUtil getInstance() {
        if (sdpapiUtil == null) {
            sdpapiUtil = new SDPAPIUtil();
        }
        return sdpapiUtil;
    }

    /** Sends the file as a download named fileName with the extension of its type (PDF gives name.pdf). */
    public void sendAttachement(String filePath, HttpServletRequest request, HttpServletResponse response, String fileName, String fileType) throws IOException {
        File file = new File(filePath);
        String name = fileName + "." + fileType.toLowerCase(Locale.ROOT);
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(name);
        response.setContentType(contentType != null ? contentType : "application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
        response.setContentLengthLong(file.length());
        Files.copy(file.toPath(), response.getOutputStream());
        response.getOutputStream().flush();
    }
}
