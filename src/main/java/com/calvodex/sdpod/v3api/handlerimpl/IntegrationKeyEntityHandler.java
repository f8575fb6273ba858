/*
 * Serves the API entity for integration keys on top of a cached handler: it limits single-record
 * updates and deletes to the key's owner, runs four named convenience operations, marks keys
 * deleted on delete, and adds the key to some history entries. The custom operations read current
 * key state through get(), validate it, then write through IntegrationKeyUtil or global config.
 * Each change is recorded in both the admin audit history and the system log. Expiry-notification
 * settings live in global config under the INTEGRATION_KEY group plus a table of notify-to
 * technician rows, which update_notification_settings replaces wholesale.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.common.util.IntegrationKeyUtil;
import com.calvodex.mdh.MDHUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.servicedesk.v3api.utils.AdminAuditHistoryUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Entity Handler Class for integration keys.
 * 
 */

public class IntegrationKeyEntityHandler extends CachedEntityHandler {

	/**
	 * Status value of a deleted key; decrypt, reassign and delete all reject keys that already
	 * carry it, with error 11002.
	 */
	private static final String DELETED = "deleted";

    public IntegrationKeyEntityHandler(Entity entity) {
    	super(entity);
	}
    
   @Override
    protected void checkLicenseRestrictions(APIRequest apiRequest) throws SDPAPIException {
        super.checkLicenseRestrictions(apiRequest);
    }
    
    /**
     * Method to check whether <code>authInfo</code> is authorized to carry out the operation in <code>apiRequest</code>
     * on the entity object whose input data is <code>entityJSON</code> when the AARs in the CSV representation are <code>definedRoles</code>.
     * Only the owner of an integration key may update (non-bulk) or delete it.
     *
     * @param authInfo The AuthInfo for which the check has to be made.
     * @param definedRoles The valid AARs(roles) for the operation/entity as specified in the AAR_table.
     * @param entityJSON An `EntityBeanObject` representing the data passed for the entity.
     * @param apiRequest The APIRequest object representing the request.
     * @return True if the operation is authorized; false otherwise.
     * @throws Exception
     */
    @Override
  
	public boolean isAuthorized(AuthInfo authInfo, JSONArray definedRoles, EntityBeanObject entityJSON, APIRequest apiRequest) throws Exception {
		// For a single-record update the owner is read from the stored record via get(entityId),
		// not from the input; bulk updates skip this owner check and face only the role check in
		// the superclass.
		if (apiRequest.operation.equals(EntityOperation.UPDATE) && !apiRequest.isBulkOperation()) {
			JSONObject integKeyObj = this.get(apiRequest.entityId);
			// userId is compared with equals against the boxed owner id, so caller 5 and owner 7
			// give false here before any role check runs.
			if (!apiRequest.userId.equals(integKeyObj.getJSONObject("owned_by").getLong("id"))) {
				return false;
			}
		}
		else if (apiRequest.operation.equals(EntityOperation.DELETE)) {
			// Delete takes the owner from entityJSON rather than re-fetching; getJSONObject throws
			// if owned_by is absent.
			if (!apiRequest.userId.equals(entityJSON.getJSONObject("owned_by").getLong("id"))) {
				return false;
			}
		}
		
		// The owner checks only narrow access; the superclass role check must still pass.
		return super.isAuthorized(authInfo, definedRoles, entityJSON, apiRequest);
	}

	/**
	 * 
	 * Handle operations like decrypt,reassign,get_notification_settings,update_notification_settings.
	 * 
	 */
	@Override
	public APIResult handleOperation(APIRequest apiRequest) throws Exception {
		// Stays null for reassign and update_notification_settings, so those responses carry only
		// messages.
		JSONObject responseObj = null;

		if ("decrypt".equals(apiRequest.convenienceOperationName)) {
			responseObj = this.get(apiRequest.entityId);

			// A deleted key cannot be decrypted.
			if (DELETED.equals(responseObj.getString("status"))) {
				throw new SDPAPIException("mdh.unsupported.operation", 11002);
			}

			// The response object's encrypted key is replaced by its plaintext.
			responseObj.put("key", CryptoUtil.decrypt(responseObj.getString("key")));
		}

		else if ("reassign".equals(apiRequest.convenienceOperationName)) {
			JSONObject inputData, integKeyObj = null;
			Long[] entityIDs = apiRequest.inputData.getEntityIDs();

			// Every listed id is validated before any change, so one unknown, deleted or
			// foreign-owned key aborts the whole batch with nothing updated.
			for (Long entityID : entityIDs) {
				integKeyObj = this.get(entityID);

				// A null from get() means the id is unknown.
				if (integKeyObj == null) {
					throw new SDPAPIException(4001);
				}

				if (DELETED.equals(integKeyObj.getString("status"))) {
					throw new SDPAPIException("mdh.unsupported.operation", 11002);
				}

				// Error 4002 when the caller does not own this key.
				if (!apiRequest.userId.equals(integKeyObj.getJSONObject("owned_by").getLong("id"))) {
					throw new SDPAPIException(4002);
				}
			}

			inputData = apiRequest.inputData.getInputJSON();

			JSONObject ownedByObj = inputData.getJSONObject("owned_by");
			// optLong yields 0 when id is absent or not numeric, so the check below catches a
			// missing new owner.
			Long ownedBy = ownedByObj.optLong("id");

			if (ownedBy.longValue() == 0l) {
				throw new SDPAPIException(4001, "owned_by");
			}

			// The new owner must differ from the caller and hold the SDAdmin role; both failures
			// are reported as an invalid owned_by.
			if (apiRequest.userId.equals(ownedBy) || !ServiceDeskUtil.getInstance().isUserContainsRole("SDAdmin", ownedBy)) {
				throw new SDPAPIException(4001, "owned_by");
			}

			// Ownership of all keys changes in one call, before any audit or log entry is written.
			IntegrationKeyUtil.getInstance().updateOwnership(ownedBy, entityIDs);

			String comments = inputData.optString("comments");

			ArrayList<FieldDiff> fieldDiffArrayList = null;
			HashMap<String, Object> paramMap = null;
			// One audit entry and one system-log line per key, recording technician_id as caller
			// name to new owner name; get(id) runs after updateOwnership, so the name comes from
			// the current record.
			for (Long id: entityIDs) {
				fieldDiffArrayList = new ArrayList<FieldDiff>();
				fieldDiffArrayList.add(new FieldDiff("technician_id", ServiceDeskUtil.getInstance().getUserName(apiRequest.userId), ServiceDeskUtil.getInstance().getUserName(ownedBy)));
				
				paramMap = new HashMap<String, Object>();
				paramMap.put("module", apiRequest.entity.getName());
				paramMap.put("entityId", id);
				paramMap.put("operation", "edit");
				paramMap.put("comment", comments);
				paramMap.put("name", "Integration Key has been reassigned");
				
				AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(fieldDiffArrayList, null, paramMap);
				
				integKeyObj = this.get(id);
				
				ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Integration key", "\""+ServiceDeskUtil.getInstance().getUserName(apiRequest.userId)+" has reassigned the integration key [ \""+integKeyObj.getString("name")+"\" ] to \""+ServiceDeskUtil.getInstance().getUserName(ownedBy)+"\".","",2, 2);
				
			}
			// A single notification is sent, keyed by the first id, rather than one per key.
			IntegrationKeyUtil.getInstance().sendIntegrationKeyNotifications("reassign", entityIDs[0], ownedBy);
		}

		else if("get_notification_settings".equals(apiRequest.convenienceOperationName)) {
			responseObj = new JSONObject();
			// Boolean.valueOf turns a missing config value into false; no_of_days falls back to
			// "3", so unset config reports 3.
			responseObj.put("is_enabled", Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY")));
			responseObj.put("no_of_days", Integer.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("BEFORE_NOTIFY_DAYS", "INTEGRATION_KEY","3")));
			responseObj.put("is_notify_to_owner", Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER", "INTEGRATION_KEY")));
			
			JSONArray notifyTechnicians = new JSONArray();
			List<Long> techIDs = IntegrationKeyUtil.getInstance().getIntegrationExpiryNotifyTechinicians();
			
			// Only stored technicians still in the SDAdmin list are reported; other stored ids are
			// left out of the response but stay in the table.
			if (techIDs.size() > 0) {
				Map<Long, Long> adminList = MDHUtil.getInstance().getSDAdminList();
				JSONObject technicianObj = null;
	
				for (Long technicianID: techIDs) {
					if (adminList.containsKey(technicianID)) {
						technicianObj = new JSONObject();
						technicianObj.put("id", technicianID);
						technicianObj.put("name", ServiceDeskUtil.getInstance().getUserName(technicianID));
						technicianObj.put("email_id",  ServiceDeskUtil.getInstance().getUserEMailID(technicianID));
	
						notifyTechnicians.put(technicianObj);
					}
				}
			}
			responseObj.put("notify_technicians", notifyTechnicians);
		}

		else if("update_notification_settings".equals(apiRequest.convenienceOperationName)) {
			
			ArrayList<FieldDiff> fieldDiffArrayList = new ArrayList<FieldDiff>();
			
			JSONObject inputData = apiRequest.inputData.getInputJSON();
			// getBoolean throws when is_enabled is missing, so the field is required.
			boolean isEnabled = inputData.getBoolean("is_enabled");
			
			//Check if mail configured or not
			if(isEnabled && !ServiceDeskUtil.getInstance().isOutgoingMailConfigured()) {
				// Enabling needs an outgoing mail server; disabling is allowed without one.
				throw new SDPAPIException("sdp.announcement.mail.configureserver.jserror", 11002);				
			}
			
			// The flag is written, diffed and logged only when it actually changes.
			boolean prev_isEnabled = Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY"));
			
			if (prev_isEnabled != isEnabled) {
				GlobalConfigUtil.getInstance().updateGlobalConfigValue("IS_EXPIRED_NOTIFICATION_ENABLED", "INTEGRATION_KEY", String.valueOf(isEnabled));
				fieldDiffArrayList.add(new FieldDiff("is_enabled", Boolean.valueOf(prev_isEnabled), Boolean.valueOf(isEnabled)));
				
				String text = isEnabled ? "Integration key expiry notification is enabled." : "Integration key expiry notification is disabled.";
				
				ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Integration key", text, "",2, 2);
			}
			
			// Days, owner flag and technicians are processed only when enabled; disabling leaves
			// their stored values untouched.
			if (isEnabled) {
				int prev_noOfDays = Integer.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("BEFORE_NOTIFY_DAYS", "INTEGRATION_KEY", "3"));
				// For example stored "3" and input 5 write "5", add a diff 3 to 5 and log one
				// line; equal values write nothing.
				int noOfDays = inputData.getInt("no_of_days");
				
				if (prev_noOfDays != noOfDays) {
					GlobalConfigUtil.getInstance().updateGlobalConfigValue("BEFORE_NOTIFY_DAYS", "INTEGRATION_KEY", String.valueOf(noOfDays));
					fieldDiffArrayList.add(new FieldDiff("no_of_days", Integer.valueOf(prev_noOfDays), Integer.valueOf(noOfDays)));
					ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Integration key", "Integration key expiry notification days changed from \""+prev_noOfDays+"\" to \""+noOfDays+"\".", "",2, 2);
				}

				boolean prev_isNotifyToOwner = Boolean.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER", "INTEGRATION_KEY"));
				
				boolean isNotifyToOwner = inputData.getBoolean("is_notify_to_owner");
				// A change to the owner flag gets no diff of its own; it surfaces through the
				// names strings below, where "$IntegrationKeyOwner" heads the list.
				if (prev_isNotifyToOwner != isNotifyToOwner) {
					GlobalConfigUtil.getInstance().updateGlobalConfigValue("IS_SEND_EXPIRY_NOTIFICATION_TO_OWNER", "INTEGRATION_KEY", String.valueOf(isNotifyToOwner));
					
				}
				
				// Old and new names are built the same way, owner placeholder first, then
				// comma-joined names, so owner on with technicians A and B gives
				// "$IntegrationKeyOwner, A, B"; with neither it stays null.
				String prev_technicianNames = null;
				
				if (prev_isNotifyToOwner) {
					prev_technicianNames = "$IntegrationKeyOwner";
				}
				
				String technicianNames = null;
				if (isNotifyToOwner) {
					technicianNames = "$IntegrationKeyOwner";
				}
				
				// The previous technicians are read before the table is cleared below.
				List<Long> techIDs = IntegrationKeyUtil.getInstance().getIntegrationExpiryNotifyTechinicians();
				for (Long technicianID: techIDs) {
					if (prev_technicianNames == null) {
						prev_technicianNames = ServiceDeskUtil.getInstance().getUserName(technicianID);
					}
					else {
						prev_technicianNames += ", " + ServiceDeskUtil.getInstance().getUserName(technicianID);
					}
				}

				DataObject dObject = ResourcesUtil.getInstance().constructDataObject();

				// The array is required; an empty one clears the list.
				JSONArray notifyTechnicians = inputData.getJSONArray("notify_technicians");

				int size = notifyTechnicians.length();
				if (size > 0) {
					Row rowObj = null;
					Map<Long, Long> adminList = MDHUtil.getInstance().getSDAdminList();
					JSONObject techObj = null;
					Long technicianID = null;

					for(int i = 0; i < size; i++) {
						techObj = notifyTechnicians.getJSONObject(i);
						technicianID = techObj.getLong("id");
						
						// Each technician must be an SDAdmin with an email; a failure throws
						// before the table is touched, though config values changed above are
						// already written.
						if (!adminList.containsKey(technicianID) || (ServiceDeskUtil.getInstance().getUserEMailID(technicianID) == null)) {
							throw new SDPAPIException(4001, "notify_technicians");
						}

						// Rows are gathered in a fresh DataObject and added only after the old
						// rows are deleted.
						rowObj = new Row("NotifyIntegrationKeyExpiryTo");
						rowObj.set("TECHNICIANID", technicianID);
						
						dObject.addRow(rowObj);
						if (technicianNames == null) {
							technicianNames = ServiceDeskUtil.getInstance().getUserName(technicianID);
						}
						else {
							technicianNames += ", " + ServiceDeskUtil.getInstance().getUserName(technicianID);
						}
					}
				}
				
				// Clear all existing notify-to rows before adding the new ones
				ResourcesUtil.getInstance().delete(new Criteria(Column.getColumn("NotifyIntegrationKeyExpiryTo", "TECHNICIANID"), null, QueryConstants.NOT_EQUAL));
				
				// Rows are added only when some exist, so an empty input leaves the table empty.
				if (dObject.size("NotifyIntegrationKeyExpiryTo") > 0) {
				
					ResourcesUtil.getInstance().add(dObject);
				}
				
				// Objects.equals copes with null on either side, as when the owner flag is off and
				// no technicians are chosen.
				if (!Objects.equals(prev_technicianNames, technicianNames)) {
					fieldDiffArrayList.add(new FieldDiff("notify_technicians", prev_technicianNames, technicianNames));
					ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Integration key",
							"Integration key expiry notification technicians changed from [" + prev_technicianNames + "] to [" + technicianNames + "].", "", 2, 2);
				}
			}
			
			// All setting changes go into one audit entry with entityId 0, as they belong to no
			// single key.
			if (fieldDiffArrayList.size() > 0) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("module", apiRequest.entity.getName());
				paramMap.put("entityId", 0l);
				paramMap.put("operation", "edit");
				
				AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(fieldDiffArrayList, null, paramMap);
			}
		}
		
		else {
		    // Any other operation name is handled by the superclass.
		    return super.handleOperation(apiRequest);
		}

		// The response is named after the operation.
		EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(apiRequest.convenienceOperationName);
		if (responseObj != null) {
			er.setData(responseObj);
		}
		er.addMessages(new EntityMessages());
		return new APIResult(er);
	}
	
	/**
     * Returns the refer value unchanged.
     * @param value refer value
     * @param field refer field
     * @return the refer value
     * @throws Exception 
    */

	@Override
    protected Object getNameForReferEntity(Object value, Field field) throws Exception {
        // Refer values pass through as they are, with no name lookup.
        return value;
    }

	/**
     *  Marks the Integration key as deleted and records it in the admin audit history
     * @param entityDO the entity DO
     * @param apiRequest the APIrequest
     * @param entityJSON the JSON input
     * @throws Exception if delete fails
    */

	@Override
	protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
		// Deleting a key that is already deleted is rejected.
		if (DELETED.equals(entityJSON.getString("status"))) {
			throw new SDPAPIException("mdh.unsupported.operation", 11002);
		}
		
		Long id = entityJSON.getId();
		
		// The key is marked deleted first; the audit then records status moving from its old value
		// to deleted.
		IntegrationKeyUtil.getInstance().markAsDeleted(id);
		
		ArrayList<FieldDiff> fieldDiffArrayList = new ArrayList<FieldDiff>();
		fieldDiffArrayList.add(new FieldDiff("status", entityJSON.getString("status"), DELETED));
		
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("module", apiRequest.entity.getName());
		paramMap.put("entityId", id);
		// Logged as an edit of status, not as a delete.
		paramMap.put("operation", "edit");
		
		AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(fieldDiffArrayList, null, paramMap);

	
	}

	/**
	 * For history entries performed by the system user, adds the trimmed integration key
	 * with its middle portion hidden.
	*/
	@Override
	protected JSONObject transformHistoryJson(JSONObject historyJson, Row historyRowData) throws Exception {
		// Only history rows tied to a key id, whose JSON has a "by" user, are considered.
		Long integrationKeyID = historyRowData.getLong("INTEGRATIONKEYID");
		
		if ((integrationKeyID != null) && historyJson.has("by")) {
			Long userID = historyJson.getJSONObject("by").getLong("id");
			// Only entries made by the system user get the trimmed key from
			// getTrimmedIntegrationkeyForAPI; others pass to the superclass unchanged.
			if ((userID != null) && userID.equals(ServiceDeskUtil.getInstance().getSystemUser())) {
				historyJson.put("key", IntegrationKeyUtil.getInstance().getTrimmedIntegrationkeyForAPI(integrationKeyID));
			}
		}
		return super.transformHistoryJson(historyJson, historyRowData);
	}
}
