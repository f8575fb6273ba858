package com.calvodex.sdpod.v3api;

import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.entity.EntityLocator;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The v3 API at /api/v3/*: the path names the entity (and record, parent, operation), the HTTP method
 * the operation (GET get or list, POST add, PUT update, DELETE delete) and the input_data parameter the
 * input (the security filter has checked the user's roles for it). The entity's handler runs it, and the
 * result is written as JSON with its response_status, or, when the result carries a file (a download),
 * the file is sent as it is.
 */
public class V3APIServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(V3APIServlet.class.getName());

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        APIRequest apiRequest = new APIRequest();
        try {
            URIParseResult parsed = EntityLocator.getURIParseResult(request.getPathInfo());
            apiRequest.entity = parsed.entity;
            apiRequest.entityId = parsed.entityId;
            apiRequest.navigationInfo = parsed.navigationInfo;
            apiRequest.convenienceOperationName = parsed.convenienceOperationName;
            apiRequest.operation = EntityOperation.forMethod(request.getMethod());
            String input = request.getParameter("input_data");
            JSONObject inputJSON;
            try {
                inputJSON = input == null || input.isEmpty() ? new JSONObject() : new JSONObject(input);
            } catch (JSONException e) {
                throw new SDPAPIException(4001, "input_data");
            }
            apiRequest.inputData = new InputData(parsed.entity, inputJSON);
            apiRequest.userId = MDHThreadLocal.getUserId();
            apiRequest.authInfo = new AuthInfo(apiRequest.userId, parsed.navigationInfo);
            apiRequest.reqPath = request.getPathInfo();
            APIContext.setAPIrequest(apiRequest);
            APIResult result = parsed.entity.getHandlerInstance().handleOperation(apiRequest);
            if (result.fileResponse != null) {
                writeFile(response, result.fileResponse);
                return;
            }
            SDPAPIUtil.writeResponse(response, apiRequest.operation == EntityOperation.ADD && apiRequest.convenienceOperationName == null
                    ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_OK, result.getResultJSON(apiRequest.operation));
        } catch (SDPAPIException e) {
            SDPAPIUtil.writeFailureResponse(response, e.getStatusCode(), e.getMessage(), new org.json.JSONArray(e.getFields()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "API request " + request.getPathInfo() + " failed", e);
            SDPAPIUtil.writeFailureResponse(response, 5000, SDPAPIUtil.getI18NString("sdp.api.error.5000"), null);
        } finally {
            APIContext.removeAPIRequest();
            APIContext.getThreadLocal().clear();
        }
    }

    /** Sends the file of a download as an attachment, in place of a JSON response. */
    private static void writeFile(HttpServletResponse response, FileResponse file) throws IOException {
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(file.getFileName(), StandardCharsets.UTF_8).replace("+", "%20"));
        response.setContentLength(file.getFileLength());
        try (InputStream in = file.getInputStream()) {
            in.transferTo(response.getOutputStream());
        }
    }
}
