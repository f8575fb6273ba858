/*
 * Handles API requests on throttle (rate limit) configurations. A config applies either to all
 * users across the organization or to integration keys of one helpdesk. Adding an all-users config
 * runs the base add in an org-admin context that is switched on and off through MDHThreadLocal.
 * Authorization limits access to org admins or SD admins of the config's helpdesk. List queries
 * are scoped to the current helpdesk. After an add or a relevant update, a readable system log
 * entry is written. It compares the new threshold with the previous value or with the security
 * filter's default.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.security.SecurityFilter;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ErrorLogUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.mdh.MDHUsers;
import com.calvodex.mdh.MDHUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.security.SecurityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThrottleConfigHandler extends DefaultEntityHandler{
	private static final Logger LOGGER = Logger.getLogger(ThrottleConfigHandler.class.getName());
	public ThrottleConfigHandler(Entity entity) {
		super(entity);
	}
	
	@Override
	public void add(APIRequest request) {
		JSONObject configObject = request.inputData.getInputJSON().getJSONObject("throttle_config");
		// The org-admin switch is used only when it is not already on. Otherwise the finally block
		// would clear a flag that an outer caller had set.
		boolean enableOrgAdminOp = configObject.has("all_users") && configObject.getBoolean("all_users") && MDHSettings.getInstance().isOrganizationAdmin() && !MDHThreadLocal.isOrgAdminOperationEnabled();
		Long helpdeskid=null;
		try {
			if (enableOrgAdminOp) {
				helpdeskid = MDHThreadLocal.getHelpdesk();
				MDHThreadLocal.setOrgAdminOperation(Boolean.TRUE);
				// The helpdesk is reloaded with a negative id, which marks the org-wide context.
				// Example: helpdesk 12 becomes -12 and is restored to 12 afterwards. Math.abs
				// keeps the value negative even if the id is already negative.
				MDHThreadLocal.loadHelpdeskDetails(-1 * Math.abs(helpdeskid));
			}
			super.add(request);
		} finally {
			if (enableOrgAdminOp) {
				MDHThreadLocal.setOrgAdminOperation(Boolean.FALSE);
				MDHThreadLocal.loadHelpdeskDetails(helpdeskid);
			}
		}
	}
	
	@Override
	public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception {
		boolean isAuthorized = super.isAuthorized(info, definedRoles, eob, apiRequest);
		if (isAuthorized) {
			// Beyond the base role check, the caller must be an org admin or hold the SDAdmin
			// role.
			if (!MDHSettings.getInstance().isOrganizationAdmin() && !MDHUsers.getInstance().isUserContainsRole("SDAdmin")) {
				return false;
			}else {
				boolean allUsers = false;
				Long helpdeskId = MDHThreadLocal.getHelpdesk();
				// For GET and UPDATE, the stored config decides the scope. If the cached row is
				// not found, the current helpdesk is used and the config is treated as a helpdesk
				// one.
				if (EntityOperation.GET.equals(apiRequest.operation) || EntityOperation.UPDATE.equals(apiRequest.operation)) {
					DataObject URLConfigCache = SecurityUtil.getInstance().getThrottleURLConfigs();
					Long entityId = apiRequest.entityId;
					Criteria cri = new Criteria(Column.getColumn("ThrottleURLConfig", "ID"), entityId, QueryConstants.EQUAL);
					Row row = URLConfigCache.getRow("ThrottleURLConfig", cri);
					if (row != null) {
						helpdeskId = row.getLong("HELPDESKID");
						if(helpdeskId == null) {
							// all users - Org admin
							allUsers = true;	
						}
					}
				}else if (EntityOperation.ADD.equals(apiRequest.operation)) {
					// For ADD, nothing is stored yet, so the scope comes from the request body's
					// all_users flag.
					allUsers = eob.has("all_users") && eob.getBoolean("all_users");
				}
				// All-users configs need an org admin. Any other config, including for operations
				// not handled above, needs the caller to be in the SD admin list of the resolved
				// helpdesk.
				return (allUsers ?  MDHSettings.getInstance().isOrganizationAdmin() : MDHUtil.getInstance().getSDAdminList(helpdeskId).keySet().contains(MDHThreadLocal.getUserId()));
			}
		}
		return isAuthorized;
	}
	
	@Override
	protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException
	{
		if(MDHSettings.getInstance().isMDHSetup())
		{
			// This replaces any criteria already on the query. A positive helpdesk id limits
			// results to that helpdesk. In the org-wide context, where the id is not positive, the
			// column is compared with null instead.
			sq.setCriteria(new Criteria(new Column("ThrottleURLConfig","HELPDESKID"),MDHThreadLocal.getHelpdesk().longValue() > 0 ? MDHThreadLocal.getHelpdesk() : null,QueryConstants.EQUAL));
		}
		return super.getFilterCriteria(sq, input, navigationInfo);
	}
	
	protected void populateSystemLog(EntityBeanObject resultJSON, EntityOperation operation, Map<String, FieldDiff> fieldDiff) {
        try {
        	// Only adds, and updates that changed the threshold or the integration keys, produce a
        	// log entry. Other updates are skipped.
        	if ((operation.equals(EntityOperation.UPDATE) && (fieldDiff.containsKey("threshold") || fieldDiff.containsKey("integ_keys"))) || operation.equals(EntityOperation.ADD)) {
        		
        		HashMap<String, String> sysLogInfo = getSysLogInfo(resultJSON, operation, fieldDiff);
        		
        		int action = 0;
        		String module = sysLogInfo.get("module");
        		String subModule = "Rate Limit"; 
        		String cause = sysLogInfo.get("cause");
        		int newThreshold = resultJSON.getInt("threshold");
        		String url = resultJSON.getString("url_pattern");
        		String method = resultJSON.getString("http_method");
        		// operation_value may be absent or JSON null. Both cases become a Java null, which
        		// the messages then print as null.
        		String operationvalue = (resultJSON.has("operation_value") && resultJSON.get("operation_value") != null && resultJSON.get("operation_value") != JSONObject.NULL) ? resultJSON.getString("operation_value") : null;
				String modifiedBy = resultJSON.getJSONObject("modified_by").getString("name");
				
				int oldThreshold = 0;
				boolean integKeyOnlyUpdate = true;
				StringBuilder message = new StringBuilder();
				JSONArray inegKeyNames = new JSONArray();
				// Integration key names are gathered only for helpdesk-scoped configs, since
				// all-users configs have no keys to list.
				if (!resultJSON.getBoolean("all_users")) {
					JSONArray integKeys = resultJSON.getJSONArray("integ_keys");
					int intKeysLength = integKeys.length();
					for (int i = 0; i < intKeysLength; i++) {					
						inegKeyNames.put(integKeys.getJSONObject(i).get("name"));
					}
				}
				
				// An update that changed only integ_keys leaves integKeyOnlyUpdate true and
				// produces a configured-as message. A threshold change records the old value from
				// the diff.
				if (operation.equals(EntityOperation.UPDATE)) {
					action = 2;
					if (fieldDiff.containsKey("threshold")) {
						integKeyOnlyUpdate = false;
						oldThreshold = Integer.parseInt(fieldDiff.get("threshold").getOldValue().toString());
					}
				}else {
					if (operation.equals(EntityOperation.ADD)) {
						integKeyOnlyUpdate = false;
						action = 1;
						// For an add, the old threshold is the default rule in the security
						// filter. To find it, the URL pattern is resolved through the cached
						// URLPatterns and ThrottleExceededURLS rows into the URL string that the
						// filter knows.
						Long urlPatternId = (Long)resultJSON.getLong("url_pattern_id");
						DataObject cache = SecurityUtil.getInstance().getThrottleURLConfigs();
						Criteria cri = new Criteria(Column.getColumn("URLPatterns", "ID"), urlPatternId, QueryConstants.EQUAL);
						Row row =  cache.getRow("URLPatterns", cri);	
						cri = new Criteria(Column.getColumn("ThrottleExceededURLS", "URL_PATTERN_ID"), urlPatternId, QueryConstants.EQUAL);
						cri = cri.and(Column.getColumn("ThrottleExceededURLS", "HTTP_METHOD"), row.get("HTTP_METHOD"), QueryConstants.EQUAL);
						cri = cri.and(Column.getColumn("ThrottleExceededURLS", "OPERATION_VALUE"), row.get("OPERATION_VALUE"), QueryConstants.EQUAL);
						String stringURL = cache.getRow("ThrottleExceededURLS", cri).getString("URL");
							
						// Only the first window's first throttles rule and its first throttle rule
						// are read. Their threshold is taken as the default.
						Map<ThrottlesRule.Windows, List<ThrottlesRule>> map = SecurityFilter.getInitParameters(com.adventnet.iam.security.SecurityUtil.getCurrentRequest()).getURLRule(stringURL).getActionRule(method,operationvalue).getThrottlesRuleMap();
						ThrottlesRule.Windows key = map.keySet().iterator().next();
						ThrottlesRule rule = map.get(key).get(0);
						oldThreshold = ((ThrottleRule) rule.getThrottleRuleMap().get(rule.getThrottleRuleMap().keySet().iterator().next())).getThreshold();
						// An add that keeps the default threshold is logged as configured rather
						// than modified. For all users it is logged at once to the common log. For
						// keys it falls through to the key-only message.
						if (oldThreshold == newThreshold) {
							if (resultJSON.getBoolean("all_users")) {
								message.append("The rate limit for the ").append(method).append(" URL '").append(url).append("' with Operation value '").append(operationvalue).append("' is configured as ").append(newThreshold).append(" by ").append(modifiedBy).append(" for all users.");
								ErrorLogUtil.getInstance().populateCommonSystemLog(module, subModule, message.toString(), cause, 2, action);
								return;
							}else {
								integKeyOnlyUpdate = true;
							}
						}
					}
				}
				
				if (integKeyOnlyUpdate) {
					message
					.append("The rate limit for the ").append(method).append(" URL '").append(url).append("' with Operation value '").append(operationvalue).append("' is configured as ").append(newThreshold).append(" by ").append(modifiedBy).append(" for the Integration Key(s) : ").append(inegKeyNames.toString());
					ErrorLogUtil.getInstance().populateSystemLog(module, subModule, message.toString(), cause, 2, action);
					return;
				}
				
				// Example: an add setting 50 where the default was 100, for keys A and B, logs:
				// modified from 100 to 50 by the modifier for the Integration Key(s): ["A","B"].
				message
				.append("The rate limit for the ").append(method).append(" URL '").append(url).append("' with Operation value '").append(operationvalue).append("' is modified from ")
				.append(oldThreshold).append(" to ").append(newThreshold).append(" by ").append(modifiedBy).append(" for ");
				
				// All-users changes go to the common system log, and key-scoped ones go to the
				// helpdesk system log.
				if (resultJSON.getBoolean("all_users")) {
					message.append("all users.");		
					ErrorLogUtil.getInstance().populateCommonSystemLog(module, subModule, message.toString(), cause, 2, action);
				}else {
					message.append("the Integration Key(s): "+inegKeyNames.toString());
					ErrorLogUtil.getInstance().populateSystemLog(module, subModule, message.toString(), cause, 2, action);
				}
        	}
           
        } catch (Exception e) {
            // Any failure while building or writing the log is logged and swallowed, so a logging
            // error does not fail the API request.
            LOGGER.log(Level.SEVERE, "Exception while trying to populate the System log.", e);
        }
    }
	
}
