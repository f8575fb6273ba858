/*
 * Serves the rate-limit history records. Access is limited to org admins and SD admins. Queries
 * are scoped so that non-org-admins see only rows tied to an integration key. Listing is limited
 * to the current helpdesk.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.mdh.MDHUsers;
import com.calvodex.mdh.MDHUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThrottleHistoryHandler extends DefaultEntityHandler{
	public ThrottleHistoryHandler(Entity entity) {
		super(entity);
	}
	
	public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception {
		boolean isAuthorized = super.isAuthorized(info, definedRoles, eob, apiRequest);
		boolean isOrgAdmin = MDHSettings.getInstance().isOrganizationAdmin();
		if(isAuthorized) {
			if (!isOrgAdmin && !MDHUsers.getInstance().isUserContainsRole("SDAdmin")) {
				return false;
			}else {
				// A GET without an entity id is a list request. Every other request is checked
				// against the helpdesk of the record itself.
				boolean isGET_ALL = apiRequest.operation == EntityOperation.GET && apiRequest.entityId == null;
				if (!isGET_ALL) {
					Object helpdeskId = eob.get("helpdesk_id");
					// A record with no helpdesk id is org-wide and needs an org admin. Otherwise
					// the caller must be in that helpdesk's SD admin list.
					return (helpdeskId == null || helpdeskId == JSONObject.NULL) ? isOrgAdmin : MDHUtil.getInstance().getSDAdminList(eob.getLong("helpdesk_id")).keySet().contains(MDHThreadLocal.getUserId());
				}else {
					Long helpdeskId = MDHThreadLocal.getHelpdesk();
					// A negative current helpdesk id is the org-wide context, which needs an org
					// admin. Otherwise the SDAdmin role in the current helpdesk is enough.
					return (helpdeskId < 0) ? isOrgAdmin : ServiceDeskUtil.getInstance().isUserContainsRole("SDAdmin");
				}
			}
		}
		return isAuthorized;
	}
	@Override
	public SelectQuery getSelectQueryForEntityGet(Long id) throws Exception {
		SelectQuery query = super.getSelectQueryForEntityGet(id);
		if (!MDHSettings.getInstance().isOrganizationAdmin(MDHThreadLocal.getUserId())) {
			Criteria cri = query.getCriteria();
			// Non-org-admins see only history rows that have an integration key. Rows without one,
			// which belong to all-users configs, stay hidden.
			cri = cri.and(new Criteria(Column.getColumn("RateLimitHistory", "INTEG_KEY_ID") ,null,QueryConstants.NOT_EQUAL));
			query.setCriteria(cri);
		}
		return query;
	}
	
	@Override
	protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException
	{
		if(MDHSettings.getInstance().isMDHSetup())
		{
			// This replaces any existing criteria. A positive helpdesk id selects that helpdesk's
			// rows, and otherwise the helpdesk column is compared with null.
			sq.setCriteria(new Criteria(new Column("RateLimitHistory","HELPDESKID"),MDHThreadLocal.getHelpdesk().longValue() > 0 ? MDHThreadLocal.getHelpdesk() : null,QueryConstants.EQUAL));
		}
		return super.getFilterCriteria(sq, input, navigationInfo);
	}
}
