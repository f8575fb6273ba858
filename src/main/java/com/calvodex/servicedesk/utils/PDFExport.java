/*
 * Drives an external pdfexport executable from the pdffolder under the server root to render PDFs
 * or screenshots of local pages or supplied HTML, and to convert docx, xlsx, xls and csv files to
 * HTML for preview. Every job goes through excutePdf, which writes a JSON job description to the
 * process's stdin and returns its stderr text; an empty string means success and anything else is
 * treated as failure. The servlet path runs HandlePdfCall, GetCookies, ExportAsPDF, updatePdfprop,
 * excutePdf and then sendResponse, and the PDF it produces is named by a random UUID and deleted
 * once streamed. intializePdfExport runs an init job with a 90-second limit.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.servicedesk.server.utils.SDDataManager;
import com.adventnet.servicedesk.server.utils.SDInstallUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.FileResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.servicedesk.sdpapi.util.SDPAPIUtil;
import com.calvodex.servicedesk.security.SecurityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PDFExport {
	
	private final Logger pdf_LOGGER = Logger.getLogger(PDFExport.class.getName());

	/**
	 * Matches the text after the last dot, lowercased, against the four convertible extensions,
	 * e.g. "Report.XLSX" gives "xlsx" and so true; a name without a dot yields an empty extension
	 * and so false.
	 */
	public boolean isAllowedExtension(FileResponse fileResponse) {
		List<String> allowedFileExtension = new ArrayList<String>();
        allowedFileExtension.add("docx");
        allowedFileExtension.add("xlsx");
        allowedFileExtension.add("xls");
        allowedFileExtension.add("csv");
        String origFileName = fileResponse.getFileName();
        int extensionPosition = origFileName.lastIndexOf('.');
        String fileExtension = extensionPosition < 0 ? "" : origFileName.substring(extensionPosition + 1);
        if (allowedFileExtension.contains(fileExtension.toLowerCase())) {
        	return true;
        }
		return false;
	}

    /**
     * Expects the executable to write its HTML beside the input with the extension replaced, e.g.
     * /tmp/att/report.docx becomes /tmp/att/report.html. The extension sent in the job comes from
     * the response's original file name, not from curr_file. Returns null when curr_file does not
     * exist.
     */
    public BufferedInputStream convertToHtml(FileResponse fileResponse, File curr_file) throws Exception {
        String origFileName = fileResponse.getFileName();
        int extensionPosition = origFileName.lastIndexOf('.');
        String fileExtension = extensionPosition < 0 ? "" : origFileName.substring(extensionPosition + 1);
        if (curr_file.exists()) {
            String fileName = curr_file.getName();
            String filePath = curr_file.getPath();
            JSONObject meta = new JSONObject().put("preview", true).put("fileName",fileName).put("filePath",filePath).put("fileExtension", fileExtension);
            meta.put("build_info",
                    new JSONObject()
                            .put("buildno", SDDataManager.getInstance().getBuildNumber())
                            .put("IS_SDP", ServiceDeskUtil.getInstance().isServiceDeskBuild())
            );
            String response = excutePdf(meta);
            String extension = ".html";
            filePath = filePath.substring(0, filePath.lastIndexOf('.'));
            String output_Path = filePath + extension;
            File outputFile = new File(output_Path);
            // Reports the size of the generated HTML rather than of the uploaded file.
            fileResponse.setFileLength((int) outputFile.length());
            // Any stderr output counts as failure, even when an HTML file was produced.
            if (!response.isEmpty()) {
                pdf_LOGGER.log(Level.SEVERE,"Unable to Convert to Html");
                String error_Message = "Unable to Convert to Html";
                // The message is pulled from an {"error":{"message":...}} body only for logging;
                // if stderr has another shape the parse failure is ignored and the same exception
                // is thrown either way.
                try{
                    JSONObject err_resp = new JSONObject(response);
                    error_Message = err_resp.getJSONObject("error").getString("message");
                    pdf_LOGGER.log(Level.SEVERE, error_Message);
                }catch (Exception e){

                }
                throw new SDPAPIException(4001);
            } 
            // The file is opened before the delete call, and the returned stream must be closed by
            // the caller.
            BufferedInputStream htmlStream = new BufferedInputStream(new FileInputStream(outputFile));
            outputFile.delete();
            return htmlStream;
        }
        return null;
    }

    public String excutePdf(JSONObject args) throws Exception {
        return excutePdf(args,-1);
        
    }
    /**
     * timeout is in seconds. With -1 there is no waitFor, and the call returns only once stderr
     * has been read to its end, which happens when the process closes that stream.
     */
    public String excutePdf(JSONObject args, int timeout) throws Exception {
        String dir = SDDataManager.getInstance().getRootDir();
        StringBuilder executor = new StringBuilder(dir).append("custom").append(File.separator).append("pdffolder")
                .append(File.separator);
        String executor_name = executor.toString() + "pdfexport";
        // Any OS name containing neither Linux nor Windows falls through to the macOS binary.
        String os = System.getProperty("os.name");
        if (os.contains("Linux")) {
            executor_name = executor_name + "-linux";
        } else if(os.contains("Windows")) {
            executor_name = executor_name + "-win";
        } else {
            executor_name = executor_name + "-macos"; 
        }

        // The JSON is serialized before cookies are removed, so the process still receives them
        // while the security log entry does not. The removal also changes the caller's object.
        String  arg = args.toString();
        File file = new File(executor_name);
        file.setExecutable(true);
        args.remove("cookies"); // dont logs cookies
        SecurityUtil.logRemoteCommand("PDF Generator : ", executor_name + args);

        ProcessBuilder pb = new ProcessBuilder(executor_name);
        Process proc = pb.start();

        // The try-with-resources closes stdin after the job JSON is written, so the process sees
        // end of input.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()))) {
            writer.write(arg);
            writer.flush();
        }
        StringBuilder errorOutput = new StringBuilder();
        try {
            if(timeout != -1){
                // On timeout the process is destroyed and a non-empty marker string is returned,
                // so callers treat it as a failure just like stderr output.
                boolean finished = proc.waitFor(timeout, TimeUnit.SECONDS);
                if (!finished) {
                    proc.destroy();
                    pdf_LOGGER.log(Level.SEVERE,"Process timed out and was terminated.");
                    return "Process timed out";
                }
            }
            // Only stderr is collected, one newline per line; stdout is closed unread. An
            // exception while waiting or reading is ignored, and whatever was collected so far is
            // returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                errorOutput.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
        }finally{
            // All three process streams are closed whether the run finished, timed out or threw.
            proc.getInputStream().close();
            proc.getErrorStream().close();
            proc.getOutputStream().close();
        }
        return errorOutput.toString();

    }
    // for intial install
    public void intializePdfExport() {
        try {
            // Sends {"options":{"init":true}} with 90 seconds allowed. Any stderr text is logged
            // at INFO, and exceptions are logged without being rethrown.
            String error_output = excutePdf(new JSONObject().put("options", new JSONObject().put("init", true)),90);
            if (!error_output.isEmpty()) {
                pdf_LOGGER.log(Level.INFO,error_output);
            }
        } catch (Exception e) {
            pdf_LOGGER.log(Level.SEVERE,"Exception while installing pdf dependencies.",e);
        }
    }

    /**
     * Builds the job JSON and changes options in place, because meta holds that same object.
     * options must contain a "screenshot" or "pdf" object to receive the output path, with
     * screenshot chosen when both exist. It must also contain numeric "height" and "width"
     * strings, which are rounded, e.g. "1122.5" becomes 1123; a missing value makes parseDouble
     * throw.
     */
    public JSONObject updatePdfprop(String outputFile, StringBuilder html_file, JSONObject options, JSONArray cookies) throws Exception{
        JSONObject meta = new JSONObject();

        meta.put("url", options.optString("url"));

        meta.put("options", options);
        JSONObject main_opt =  meta.getJSONObject("options");
        boolean is_screenshot = main_opt.has("screenshot");
        meta.getJSONObject("options").getJSONObject(is_screenshot ? "screenshot" : "pdf").put("path", outputFile);

        JSONObject opt = main_opt.optJSONObject("options");
        JSONObject pdf = main_opt.optJSONObject("pdf");
        
        String height = main_opt.optString("height");
        String width = main_opt.optString("width");
        long modifiedheight = 0;
        long modifiedwidth = 0;
        modifiedheight= Math.round(Double.parseDouble(height));
            main_opt.put("height", modifiedheight);
        modifiedwidth = Math.round(Double.parseDouble(width));
            main_opt.put("width", modifiedwidth);    
        // A pdf scale sent as a string is turned into a number before the job is sent.
        if (pdf != null  && pdf.has("scale")) {
            pdf.put("scale", Double.parseDouble(pdf.getString("scale")));
        }

        // Raw HTML in the nested options is written to a UUID-named file for the current user in
        // pdffolder, and the job gets content_path instead of the content. The path is handed back
        // through html_file so the caller can delete the file. Cookies are attached only in the
        // other branch.
        if (opt != null && opt.has("content")) {
            opt.put("html", true);
            html_file.append(SDDataManager.getInstance().getRootDir() + "custom" + File.separator + "pdffolder" + File.separator + "html_" + ServiceDeskUtil.getInstance().getUserId() + "_" + UUID.randomUUID() + ".html");
            String file_contents = opt.optString("content");
            opt.remove("content");
            opt.put("content_path", html_file.toString());
            try {
                FileWriter writer = new FileWriter(html_file.toString());
                writer.write(file_contents);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            meta.put("cookies", cookies);
        }
        return meta;
    }

    /**
     * Returns true while .pcr-stats.json is absent from pdffolder.
     */
    public boolean isIntialSetup(){
        File pcrFile = new File(SDDataManager.getInstance().getRootDir() + "custom" + File.separator + "pdffolder" + File.separator + ".pcr-stats.json");
        return !pcrFile.exists();
    }

    /**
     * Returns {success:true, path} on success. On failure it returns {success:false, message,
     * error}, where error holds the stderr parsed as JSON, or an empty object when stderr is not a
     * JSON object.
     */
    public JSONObject ExportAsPDF(JSONObject options, JSONArray cookie) throws Exception {

        String outputFile = SDDataManager.getInstance().getRootDir() + "custom" + File.separator + "pdffolder" + File.separator + UUID.randomUUID() + ".pdf";
        StringBuilder html_file = new StringBuilder();
        if(options.has("url")){
            String url = options.getString("url");
            StringBuilder suburl = new StringBuilder(ServiceDeskUtil.getInstance().getScheme());
            suburl.append("://localhost:");
            suburl.append(SDInstallUtil.getWebServerPort());
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            suburl.append(url);
            options.put("url", suburl.toString());
        }
        JSONObject arg = updatePdfprop(outputFile,html_file,options,cookie);
        String error_str = excutePdf(arg);

        // The temporary HTML file is removed whether or not the export failed.
        String html_str= html_file.toString();
        if(!html_str.isEmpty()){
            CommonUtil.getInstance().deleteFile(html_str);
        }

        if (!error_str.isEmpty()) {
            pdf_LOGGER.log(Level.INFO,error_str);
            JSONObject err = new JSONObject();
            if(JSONUtil.isJSONObjectString(error_str)){
                err = new JSONObject(error_str);
            }
            return new JSONObject()
            .put("message", "sdp.vulnerability.error.unknownexception.msg")
            .put("success", false)
            .put("error",err);
        }
        return new JSONObject()
        .put("success", true)
        .put("path", outputFile);
    }

    /**
     * Builds three cookies scoped to localhost: the session id, the SSO cookie, and the current
     * helpdesk id. The SSO cookie takes its name from a system property and its value from the
     * session attribute JSESSIONIDSSO, which must be present because toString is called on it.
     */
    public JSONArray GetCookies(HttpServletRequest request) throws Exception {
        JSONArray cookies = new JSONArray();
        cookies.put(new JSONObject().put("name", "SDPSESSIONID").put("value", request.getSession().getId()).put("domain", "localhost"));
        cookies.put(new JSONObject().put("name",System.getProperty("org.apache.catalina.authenticator.Constants.SSO_SESSION_COOKIE_NAME")).put("value", request.getSession().getAttribute("JSESSIONIDSSO").toString()).put("domain", "localhost"));
        cookies.put(new JSONObject().put("name", "PORTALID").put("value", MDHThreadLocal.getHelpdesk().toString()).put("domain", "localhost"));
        return cookies ;
    }

    /**
     * Parses the JSON in the "options" request parameter. On success the PDF is streamed; on
     * export failure the result JSON is sent as a 500 attachment; any exception is logged and only
     * the status is set to 500.
     */
    public void HandlePdfCall(HttpServletRequest request, HttpServletResponse response){
        try {
            JSONObject options = new JSONObject(request.getParameter("options"));
            JSONArray cookies = GetCookies(request);
            JSONObject resp = ExportAsPDF(options ,cookies);
            if (resp.optBoolean("success")) {
                sendResponse(request, response, resp.getString("path"));
            } else{
                response.setHeader("Content-disposition", "attachment; filename=" + "pdfresposonse.json");
                response.setContentType("application/json");
                response.setCharacterEncoding("UTF-8");
                response.setStatus(500);
                PrintWriter out = response.getWriter();
                out.print(resp);
                out.close();
            }
        } catch (Exception e) {
           pdf_LOGGER.log(Level.SEVERE,"Exception while exporting PDF.", e);
           response.setStatus(500);
        }
        
    }
    /**
     * The attachment name is the file name without its extension, i.e. the UUID, and the file is
     * deleted after sending. A missing file yields status 500 with no body.
     */
    public void sendResponse(HttpServletRequest request, HttpServletResponse response, String outputFilePath) throws Exception {
        File outputFile = new File(outputFilePath);
        if (outputFile.exists()) {
            SDPAPIUtil.getInstance().sendAttachement(outputFile.getCanonicalPath(), request, response,
            FilenameUtils.removeExtension(outputFile.getName()), "PDF");
            outputFile.delete();
        }else{
            response.setStatus(500);
        }

    }

	
}
