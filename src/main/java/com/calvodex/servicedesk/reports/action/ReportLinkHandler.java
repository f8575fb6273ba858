/*
 * Handles GET only, and checks permission through the ReportUtilities singleton before forwarding
 * the same request and response inside the application. Every exception, including one thrown by
 * the forward itself, is logged at SEVERE and becomes an error status if the response is still
 * open.
 */
package com.calvodex.servicedesk.reports.action;

import com.calvodex.servicedesk.reports.utils.ReportUtilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards a permitted fileID to the v3 file download API. A missing fileID gives 404; a
 * disallowed one gives 403; a non-numeric one gives 400.
 */
public class ReportLinkHandler extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(ReportLinkHandler.class.getName());
	private static final String FILE_ID = "fileID";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		LOGGER.log(Level.INFO, "ReportLinkHandler doGet invoked");
		try {
			String fileId = request.getParameter(FILE_ID) != null ? request.getParameter(FILE_ID) : null;
			if (fileId != null) {
				// A non-numeric fileID makes Long.valueOf throw. The catch below answers it with 400.
				boolean isAllowed = ReportUtilities.getInstance().isAllowedForMiscFileDownload(Long.valueOf(fileId));
				if (isAllowed) {
					// The raw parameter goes into the path only after it parsed as a long; for
					// example, fileID=42 forwards to /api/v3/files/42/_download.
					String fileUrl = "/api/v3/files/" + fileId + "/_download";
					// The ZSEC_REQUEST_PATH attribute is removed before the forward, so the
					// forwarded request no longer carries the value set for this one.
					request.removeAttribute("ZSEC_REQUEST_PATH");
					request.getRequestDispatcher(fileUrl).forward(request, response);
				} else {
					response.sendError(HttpServletResponse.SC_FORBIDDEN, null);
				}

			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, null);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in ReportLinkHandler", e);
			// sendError on a committed response throws IllegalStateException, so a failure after
			// the forward has written output is only logged.
			if (!response.isCommitted()) {
				response.sendError(e instanceof NumberFormatException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
			}
		}
	}
}
