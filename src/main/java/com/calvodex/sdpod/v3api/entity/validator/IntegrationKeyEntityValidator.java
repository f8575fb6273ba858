/*
 * Fills in defaults for new integration keys, runs the base validation, and then enforces rules on
 * the roles assigned to the key. On an add, a missing key is generated as an encrypted upper-case
 * random UUID, and a missing technician_id is set to the current user. This happens before the
 * base validation runs, so the base checks see those values. Role rules run for adds and updates.
 * Updating a key whose stored status is "deleted" is rejected with error 11002, and this check
 * comes after the role checks.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.common.util.IntegrationKeyUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationKeyEntityValidator extends DefaultEntityValidator {

	public IntegrationKeyEntityValidator(Entity entity) {
		super(entity);
	}

	@Override
	public void validateAndPreProcess(EntityBeanObject oldBean, EntityBeanObject newBean) throws Exception {
		APIRequest req  = APIContext.getAPIRequest();
		// The operation is read from the request in the API context, not passed in.
		if(EntityOperation.ADD.equals(req.operation)) {
			if(!newBean.has("key")) {
				newBean.put("key", CryptoUtil.encrypt(UUID.randomUUID().toString().toUpperCase()));
			}
			if(!newBean.has("technician_id")) {
				newBean.put("technician_id", ServiceDeskUtil.getInstance().getUserId());
			}
		}
		super.validateAndPreProcess(oldBean, newBean);
		
		if(EntityOperation.ADD.equals(req.operation) || EntityOperation.UPDATE.equals(req.operation)) {
			validateAssociatedRoles(newBean.getJSONArray("roles"));
		}
		
		// Because this check comes after the base and role checks, their errors are reported first
		// when an update targets a deleted key.
		if(EntityOperation.UPDATE.equals(req.operation) && "deleted".equals(oldBean.getString("status"))) {
			throw new SDPAPIException("mdh.unsupported.operation", 11002);
		}
	}
	
	/**
	 * Every rule break raises 4001 on "roles". A null array skips all checks.
	 */
	private void validateAssociatedRoles(JSONArray associatedRoles) throws Exception {
		if(associatedRoles != null) {
			JSONObject roleObj = null;
			Long roleID = null;
			List<Long> roleIDs = new ArrayList<Long>();
			List<Long> adminRoleIDs = new ArrayList<Long>();
			Long adminRoleID = IntegrationKeyUtil.getInstance().getRoleId("SDAdmin");
			Long siteAdminRoleID = IntegrationKeyUtil.getInstance().getRoleId("SDSiteAdmin");
			Long ziaVerifierRoleID = IntegrationKeyUtil.getInstance().getRoleId("ZiaVerifier");
			// Roles that on their own do not make a valid key: the final count ignores them.
			List<Long> restrictedIDs = new ArrayList<>(Arrays.asList(IntegrationKeyUtil.getInstance().getRoleId("AERemoteControl"), IntegrationKeyUtil.getInstance().getRoleId("SDReport")));
			for(int i = 0; i < associatedRoles.length(); i++) {
				roleObj = associatedRoles.getJSONObject(i);
				roleID = roleObj.getLong("id");
				if(roleID != null) {
					// Listing the same role id twice is rejected.
					if(roleIDs.contains(roleID)) {
						throw new SDPAPIException(4001, "roles");
					}
					roleIDs.add(roleID);
					//max role validation
					if(adminRoleID.equals(roleID) || (ServiceDeskUtil.getInstance().isSiteEnabled() && (siteAdminRoleID != null && siteAdminRoleID.equals(roleID)))) {
						adminRoleIDs.add(roleID);
						if(adminRoleIDs.size() > 1) {
							throw new SDPAPIException(4001, "roles");
						}
					}
					// ZiaVerifier can never be assigned to a key.
					if(roleID.equals(ziaVerifierRoleID)) {
						throw new SDPAPIException(4001, "roles");
					}
				}
			}
			// At least one role outside the restricted pair is required. For example, roles
			// [AERemoteControl, SDReport] give count 0 and fail, and so does an empty array.
			Long count = roleIDs.stream().filter(id -> !restrictedIDs.contains(id)).count();
			if(count == 0) {
				throw new SDPAPIException(4001, "roles");
			}
		}
	}

}
