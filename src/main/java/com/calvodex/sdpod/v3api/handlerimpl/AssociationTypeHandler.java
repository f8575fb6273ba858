/*
 * Handler for association types built on the cached entity handler. It narrows allowed-values
 * lookups to id, name and inverse name, and puts a remote-server gate in front of the inherited
 * authorization check.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.bean.AssociationTypeBean;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

import org.json.JSONArray;

public class AssociationTypeHandler extends CachedEntityHandler {

	public AssociationTypeHandler(Entity entity) {
		super(entity);
	}

	@Override
	protected String[] getFieldsForAllowedValues() {
		return new String[]{AssociationTypeBean.AssociationTypeField.ID.getName(),AssociationTypeBean.AssociationTypeField.NAME.getName(), AssociationTypeBean.AssociationTypeField.INVERSE_NAME.getName()};
	}
	@Override
	public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception {
        // On a remote server every request is refused outright, so the inherited role checks are
        // never reached there.
        if(ServiceDeskUtil.getInstance().isRemoteServer()) {
            return false;
        }

        return super.isAuthorized(info, definedRoles, eob, apiRequest);
    }

}
