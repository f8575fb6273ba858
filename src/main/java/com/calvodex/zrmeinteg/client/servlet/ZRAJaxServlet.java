/*
 * Handles POST requests from the analytics integration's admin pages and picks one branch from the
 * "action" request parameter, or from "module" for the analytics menu toggle. Branches can trigger
 * an instant upload, save a sync schedule or retention period, check whether a remote database
 * exists, fetch or delete server settings, toggle a menu flag, or hide banners. doPost first gets
 * its singleton helpers and makes sure a user id is loaded before it opens the response writer.
 * Most branches write a localized plain-text message and return, while the menu branch writes
 * JSON. invokeInstantSyncRegularUpload does the limit check and sync for the upload-now branch,
 * and doPost turns its exceptions into messages.
 */
package com.calvodex.zrmeinteg.client.servlet;

import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.zoho.client.report.ServerException;
import com.calvodex.zrmeinteg.common.IntegCommonUtil;
import com.calvodex.zrmeinteg.common.IntegrationException;
import com.calvodex.zrmeinteg.common.ZRLogger;
import com.calvodex.zrmeinteg.config.ConfigurationInterface;
import com.calvodex.zrmeinteg.config.ZRConfigurator;
import com.calvodex.zrmeinteg.framework.Utilities;
import com.calvodex.zrmeinteg.framework.ZRMEFrameWorkHandler;
import com.calvodex.zrmeinteg.sync.SyncOperations;

import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 Servlet handling the AJAX actions of the zoho reports integration:
 instant sync, schedules, retention policy and related settings.
 */
public class ZRAJaxServlet extends HttpServlet {

	/**
	 * Each branch writes its reply and returns on its own, so at most one action runs per request.
	 * Errors inside a branch become a localized message, and errors outside one become status 500.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		ConfigurationInterface zrConfigurator = null;
		IntegCommonUtil commonUtil = null;
		SyncOperations dataSync = null;
		Utilities uitility = null;
		try {
			zrConfigurator = ConfigurationInterface.getInstance();
			commonUtil = IntegCommonUtil.getInstance();
			uitility = Utilities.getInstance();
			dataSync = SyncOperations.getInstance();
		} catch (Exception e1) {
			ZRLogger.log(Level.INFO, "Exception initializing references ", e1);
		}
		try {

		String action = request.getParameter("action");
		String module = request.getParameter("module");
		// A user id of -1 means no user is loaded yet, so credentials are reloaded from the
		// request. If that also fails, the session is invalidated and the request ends with an
		// empty body.
		if (uitility.getUserId() == -1L
				&& !uitility.reloadCredentials(request)) {
			ZRLogger.log(Level.SEVERE, "AjaxFilter - unable to reload user credential - NOT proceeding further");
			request.getSession().invalidate();
			return;
		}
		// The encoding is set before getWriter is called, so the writer encodes the text as UTF-8.
		response.setContentType("text/plain");
		response.setCharacterEncoding("UTF-8");// UTF-8 character encoding
		PrintWriter out = response.getWriter();
		String message = null;

		if (action != null && action.trim().equals("zrUploadNow")) {
			try {
				// A new upload starts only when no upload is "Running"; otherwise the reply says
				// one is already in progress.
				if (!dataSync.getUploadStatus().equalsIgnoreCase("Running")) {
					message = invokeInstantSyncRegularUpload(request);
					// Both replies from invokeInstantSyncRegularUpload, success and limit reached,
					// get the "Running" prefix. The already-running and error replies do not.
					message = "Running" + message;
				} else {
					message = uitility.
							getRequestSDBundle(request, "sdp.admin.zreports.uploadnow.already.running");

				}
			} catch (ServerException se) {
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.invalid.credentials");
				String errorMessage = "Exception in conneting analytics.zoho.com, may invalid zoho Analytics credentials are configured, please check the root user email , Auth Token key and proxy details";
				ZRLogger.log(Level.INFO, errorMessage, se);
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in invoking regular sync");
			} catch (UnknownHostException uhe) {
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.network.connection.error");
				String errorMessage = "There is a problem with your internet connection, please try again later.";
				ZRLogger.log(Level.INFO, errorMessage, uhe);
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in invoking regular sync");
			} catch (IntegrationException integEx) {
				// The exception carries a resource bundle key. The user sees that text localized,
				// with the product name chosen by build type, and the log gets the US English text
				// of the same key.
				String keyForMessage = integEx.getErrorMessage();
				String productName = uitility.getRequestSDBundle(request, ServiceDeskUtil.getInstance().isAssetBuild() ? "sdp.common.assetexplorer" : "sdp.common.servicedesk");
				message = uitility.getRequestSDBundle(request, keyForMessage, new Object[]{productName});
				String errorMessage = uitility.getUSResourceBuldleString(keyForMessage);
				ZRLogger.log(Level.INFO, errorMessage, integEx);
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in invoking regular sync");
			} catch (Exception e) {
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.error.tool.invocation");
				ZRLogger.log(Level.INFO, "Exception while invoking zoho reports upload tool", e);
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in invoking regular sync");
			}
			out.print(message);
			// The audit entry is written whatever the outcome, including when an upload was
			// already running or failed.
			ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().addUserAuditLog("Instant Sync", request);
			out.close();
			return;
		} else if (action != null && action.trim().equals("zrSaveScheduleInfo")) {
			try {
				String type = request.getParameter("everyDayType");
				String time = request.getParameter("everyDayTime");
				String hour = request.getParameter("everyDayHour");
				// With "At" the time comes from everyDayTime, and with "Repeat" it comes from
				// everyDayHour; "None" in the field that is used turns the time into null. For
				// example, Repeat with hour "6" gives time "6", and At with time "None" gives
				// null. Any other type keeps everyDayTime unchanged.
				if ("At".equalsIgnoreCase(type)) {
					if ("None".equalsIgnoreCase(time)) {//when None is selected.
						time = null;
					}
				} else if ("Repeat".equalsIgnoreCase(type)) {
					if ("None".equalsIgnoreCase(hour)) {
						time = null;
					} else {
						time = hour;
					}
				}
				ZRLogger.log(Level.INFO, "Storing ZR schedule info in Zoho reports configuraiton Table");
				// The schedule is stored in configuration before the upload job is scheduled with
				// the same values.
				zrConfigurator.saveSchedule(type, time);
				dataSync.scheduleTheUpload(type, time);
				// The saved message needs a known type and a non-null time; any other case reports
				// the schedule as disabled. For example, At with "None" gives the disabled
				// message.
				if (("Repeat".equalsIgnoreCase(type) || "At".equalsIgnoreCase(type)) && time != null) {
					out.print(uitility
							.getRequestSDBundle(request, "sdp.admin.zreports.schedule.saved.success"));
				} else {
					out.print(uitility
							.getRequestSDBundle(request, "sdp.admin.zreports.schedule.disabled.success.messsage"));
				}
				out.close();
			} catch (Exception e) {
				ZRLogger.log(Level.INFO, "Exception in saving scheudle info ", e);
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.schedule.notsaved.exception");
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in saving scheudle info");
				out.print(message);
				out.close();
			}
			// This audit entry is also written when saving fails.
			ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().addUserAuditLog("periodic sync scheduled", request);
			return;
			//For Retention Policy
		} else if (action != null && action.trim().equals("zrSaveRetentionPolicy")) {
			try {
				// The month parameter goes to the configurator unchecked, and the reply reuses the
				// schedule-saved message.
				zrConfigurator.scheduleTheRetentionPolicy(request.getParameter("month"));
				out.print(uitility.getRequestSDBundle(request, "sdp.admin.zreports.schedule.saved.success"));
				out.close();
			} catch (Exception e) {
				ZRLogger.log(Level.INFO, "Exception in saving retention policy  ", e);
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.schedule.notsaved.exception");
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in saving retention policy");
				out.print(message);
				out.close();
				ZRLogger.log(Level.INFO, "Storing ZR rentention schedule info in Zoho reports configuraiton Table");
			}
			ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().addUserAuditLog("Retention policy Scheduled", request);
			return;
		} //To verify the DB exists or not
		else if (action != null && action.trim().equals("isDBExists")) {
			try {

				String emailID = request.getParameter("emailID");
				String atKey = request.getParameter("atKey");
				String zrDatabaseName = request.getParameter("zrDBName");
				String isKeyChange = request.getParameter("isKeyChange");
				String isZROP = request.getParameter("isZROP");
				String URL = "";
				String accountsUrl = null;
				JSONArray clientGrids = null;
				// The key from the request is used only when isKeyChange is present and not
				// "false"; otherwise the stored key replaces it.
				if ("false".equalsIgnoreCase(isKeyChange) || isKeyChange == null) {
					atKey = ConfigurationInterface.getConfigDetails("ATKey");
				}
				// The test is case-sensitive, so only the exact value "false" takes the client
				// grid path.
				if ("false".equals(isZROP)) {
					clientGrids = zrConfigurator.getClientGrids();
					// clientGrid is 1-based: a value of 1 reads the first grid entry, index 0. A
					// non-numeric value throws, which is caught below and answered with the error
					// message.
					Integer gridIndex = Integer.parseInt(request.getParameter("clientGrid"));
					URL = clientGrids.getJSONObject(gridIndex - 1).getString("serverUrl");
					accountsUrl = clientGrids.getJSONObject(gridIndex - 1).getString("accountsUrl");
				} else {
					URL = request.getParameter("zropURL");
				}
				boolean isExists = zrConfigurator.isZRDatabaseExists(emailID, atKey, isZROP, URL, accountsUrl, zrDatabaseName);
				// The reply is the literal text "true" or "false".
				out.print(Boolean.toString(isExists));
				out.close();
			} catch (Exception e) {
				message = uitility.getRequestSDBundle(request, "sdp.admin.zreports.schedule.notsaved.exception");
				uitility.populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in checking the database name is already exists or not ");
				ZRLogger.log(Level.INFO, "Exception in checking the database name is already exists or not ::: ", e);
				out.print(message);
				out.close();
			}
			return;
		} else if (action != null && action.trim().equals("deleteZROPAtKey")) {
			String URL = request.getParameter("zropURL");
			// This branch writes no body; the reply is empty.
			ZRConfigurator.getInstance().deleteAuthToken(URL);
			return;
		} else if (action != null && action.trim().equals("getZROPUrl")) {
			String zropServerURL = request.getParameter("zropURL");
			// Without a zropURL parameter nothing is requested or written.
			if (zropServerURL != null) {
				String customerId = ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().getMETrackerID();
				// When no tracker id is available, "0" is sent as the customer id.
				if (customerId == null) {
					customerId = "0";
				}
				String urlParam = null;
				if (urlParam == null) {
					urlParam = "/ZROPUtility?ZROP_ACTION=getIAMURL&SDP_CUSTOMER_ID=";
				}
				// The query goes to the host and port parsed from zropURL. With customer id "0"
				// the path ends in "SDP_CUSTOMER_ID=0".
				Properties props = commonUtil.requestFromServer(commonUtil.getHostNameFromURL(zropServerURL),
						commonUtil.getPortFromURL(zropServerURL), urlParam + customerId);
				// The "message" property of the server's reply is passed on to the client as the
				// accounts URL.
				String accountsUrl = props.getProperty("message");
				out.print(accountsUrl);
				out.close();
			}
			return;
		} else if (module != null && module.equals("advAnalyticPlus")) {
			String category = "ADVANCEDANALYTICPLUS";
			String parameter = "ADVANCED_ANALYTICS_MENU_TECH";
			String ismenuEnabled = "false";

			// enableMenu and disableMenu store the flag and audit the change; any other action
			// just reads the current value.
			if (action.equals("enableMenu")) {
				GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig(parameter, category, "true");
				ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().addUserAuditLog("Analytics Menu Enabled", request);
				ismenuEnabled = "true";
			}

			if (action.equals("disableMenu")) {
				GlobalConfigUtil.getInstance().addOrUpdateGlobalConfig(parameter, category, "false");
				ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().addUserAuditLog("Analytics Menu Disabled", request);
			}

			// The value is read back from global configuration, so the reply shows what is stored
			// rather than the local flag.
			ismenuEnabled = GlobalConfigUtil.getInstance().getGlobalConfigValue(parameter, category);

			JSONObject respDetails = new JSONObject();
			respDetails.put("adv_analytics_menu", ismenuEnabled);
			// The content type is switched to JSON here, and the reply is sent as a download named
			// advAnalyticPlus.json, e.g. {"adv_analytics_menu":"true"}.
			response.setContentType("application/json");
			response.setHeader("Content-disposition", "attachment; filename=advAnalyticPlus.json");

			out.print(respDetails);
			out.close();
			return;
		} else if (action != null && action.trim().equals("disableOauthAABanner")) {
			// Only the stored banner flag is changed; no body is written and no audit entry is
			// made, unlike the two banner branches below.
			ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Banner", "showOauthAABanner", "false");
			return;
		} else if (action != null && action.trim().equals("disableRequestUDFAABanner")) {
			ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Banner", "showRequestAABanner", "false");
			ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().populateAuditLog("ZAnalytics", "ZAnalytics Banner", "Request Common UDF Schema changes at Advanced Analytics",
					2, 4);
			return;
		} else if (action != null && action.trim().equals("disableAssetUDFAABanner")) {
			ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Banner", "showAssetAABanner", "false");
			ZRMEFrameWorkHandler.getZRMEFrameWorkIMPL().populateAuditLog("ZAnalytics", "ZAnalytics Banner", "Asset Common UDF Schema changes at Advanced Analytics",
					2, 4);
		}
		} catch(Exception e) {
			e.printStackTrace();
			ZRLogger.log(Level.INFO, "Exception in handling zrajaxservert ss::: ", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}


	/**
	 * When the instant sync count limit has been reached, no sync runs and the limit message is
	 * returned. Otherwise doInstantSync runs first, and its exceptions go to the caller's catch
	 * clauses instead of producing the success message.
	 */
	String invokeInstantSyncRegularUpload(HttpServletRequest request) throws Exception {
		Utilities uitility = Utilities.getInstance();
		SyncOperations dataSync = SyncOperations.getInstance();
		boolean isReached = dataSync.isInstantSyncCountLimitReached();
		if (!isReached) {
			dataSync.doInstantSync();
			return uitility.getRequestSDBundle(request, "sdp.admin.zreports.uploadnow.success");
		} else {
			return uitility.getRequestSDBundle(request, "sdp.admin.zreports.uploadnow.limit.reached");
		}
	}
}
