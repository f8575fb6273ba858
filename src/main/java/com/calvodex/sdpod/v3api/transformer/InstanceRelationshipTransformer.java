/*
 * Rewrites a relationship instance so it reads from the side of the record it was navigated from.
 * It works out the direction, swaps source and destination when needed, and labels
 * association_type with the name or the inverse name. It then drops source and attaches the
 * related module's partial data to destination. Internal requests and requests without navigation
 * info keep the default output. History requests get source and destination values untransformed.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.AssociationTypeBean;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.AssociationUtil;

import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InstanceRelationshipTransformer extends DefaultEntityTransformer {
	
	private static final Logger LOGGER = Logger.getLogger(InstanceRelationshipTransformer.class.getName());


	public InstanceRelationshipTransformer(Entity entityObj) {
		super(entityObj);
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);

		APIRequest apiRequest = APIContext.getAPIRequest();

		if(apiRequest.isInternalReq) {
			return;
		}
		
		if (navInfo != null) {
			ModuleRelationship bean = AssociationUtil.getInstance().getModuleRelationshipBeanFromRefField(navInfo.getRefField());
			Long moduleID = null;
			AssociationTypeBean associationTypeBean = null;
			// An explicit relationship_type with an id overrides the bean's association type and
			// is removed from the output, since association_type replaces it below.
			if(entityJSON.has("relationship_type") && entityJSON.optJSONObject("relationship_type") != null && entityJSON.optJSONObject("relationship_type").has("id") ) {
				associationTypeBean = (AssociationTypeBean) entityJSON.optJSONObject("relationship_type");
				entityJSON.remove("relationship_type");
			}
			else {
				associationTypeBean = bean.getAssociationType();
			}
			Boolean fromSource = AssociationUtil.getInstance().isSource(bean, navInfo.getRefField());
			// For custom associations, a non-zero source id that differs from the navigation
			// parent means the parent is on the destination side. For example, parent 10 with
			// source id 20 sets fromSource to false.
			if (AssociationUtil.getInstance().isCustomAssociation(bean)) {
				Long sourceInstanceID = navInfo.getParentId();
				if (entityJSON.optJSONObject("source") != null && (entityJSON.optJSONObject("source").optLong("id")) != 0) {
					if (!sourceInstanceID.equals(entityJSON.optJSONObject("source").optLong("id"))) {
						fromSource = false;
					}
				}
			}
			// After the swap the new destination holds the old source, so its module is the source
			// module and the inverse name describes the link.
			if (!fromSource) {
				JSONObject temp = entityJSON.getJSONObject("source");
				entityJSON.put("source", entityJSON.getJSONObject("destination"));
				entityJSON.put("destination", temp);

				moduleID = bean.getSourceModuleID();
				entityJSON.put("association_type", new JSONObject().put("name", associationTypeBean.getInverseName()).put("id",associationTypeBean.getId()));
			}
			else {
				moduleID = bean.getDestinationModuleID();
				entityJSON.put("association_type", new JSONObject().put("name", associationTypeBean.getName()).put("id",associationTypeBean.getId()));
			}
			// Only destination remains in the output, carrying the module partial data under
			// entity.
			JSONObject partialModuleData = getRefEntityPartialData(Entity.getByName("module"), moduleID);
			// putting partial module data of entity
			entityJSON.remove("source");
			entityJSON.getJSONObject("destination").put("entity", partialModuleData);
		}

	}
	
	@Override
	public Object getTransformedValue(Field field, Object value, ListInfo listInfo) throws Exception {
		APIRequest apiRequest = APIContext.getAPIRequest();
		// History output keeps raw source and destination values instead of passing them through
		// the default transformation.
		if(apiRequest != null && "history".equals(apiRequest.convenienceOperationName) && ("source".equals(field.getName()) || "destination".equals(field.getName()))) {
			return value;
		}
		return super.getTransformedValue(field, value, listInfo);
	}
	
}
