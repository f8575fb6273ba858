/*
 * Enriches module relationship definitions for API output. Under a parent module it finds which
 * side the parent or one of its ancestors lies on, and marks self associations. It swaps source
 * and destination fields when the parent is on the destination side, then sets created_in and
 * is_custom. Stored source and destination filters are expanded from JSON strings into arrays
 * annotated with field display names. Criteria fields are resolved against the source or
 * destination module's entity.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.AssociationUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleRelationshipTransformer extends DefaultEntityTransformer {
	
	private static final Logger LOGGER = Logger.getLogger(ModuleRelationshipTransformer.class.getName());

	public ModuleRelationshipTransformer(Entity entityObj) {
		super(entityObj);
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);
		putRelatedModuleAndIsInverseInJSON((ModuleRelationship) entityJSON, listInfo, navInfo);
	}

	private void putRelatedModuleAndIsInverseInJSON(ModuleRelationship moduleRelationshipBean, ListInfo listInfo, NavigationInfo navInfo) throws Exception {
		// Internal requests skip all enrichment, including the filter expansion below.
		if(APIContext.getAPIRequest().isInternalReq) {
			return;
		}
		
		if (navInfo != null) {
			if (navInfo.getParentId() != null) {
				Long parentId = navInfo.getParentId();
				Long createdInModuleId = null;
				Boolean isInverse = false;
				Long sourceId = moduleRelationshipBean.getSourceModuleID();
				Long destinationId = moduleRelationshipBean.getDestinationModuleID();
				// Each child list includes the module itself, so the later contains checks cover
				// the module and its descendants.
				ArrayList<Long> sourceModuleChildren = CustomModuleUtil.getChildModules(sourceId);
				sourceModuleChildren.add(sourceId);
				ArrayList<Long> destinationModuleChildren = CustomModuleUtil.getChildModules(destinationId);
				destinationModuleChildren.add(destinationId);
				Entity moduleEntity = Entity.getByName("module");

				// Finds on which side of the relationship the parent module or one of its ancestors lies
				ArrayList<Long> parentModules = CustomModuleUtil.getParentModules(parentId);
				parentModules.add(parentId);

				// createdInModuleId takes the last matching module in list order. isInverse is
				// never reset, so any destination match keeps it true.
				for (Long moduleId : parentModules) {
					if (moduleId.equals(sourceId)) {
						createdInModuleId = sourceId;
					} else if (moduleId.equals(destinationId)) {
						createdInModuleId = destinationId;
						isInverse = true;
					}
				}

				boolean canSwap = isInverse;
				// A parent inside both the source and destination subtrees is treated as a
				// self-association candidate, and the swap is suppressed whatever isInverse says.
				if(sourceModuleChildren.contains(parentId) && destinationModuleChildren.contains(parentId)) {
					moduleRelationshipBean.put("is_self_association", AssociationUtil.getInstance().isSelfAssociation(moduleRelationshipBean));
					canSwap = false;
				} else {
					moduleRelationshipBean.put("is_self_association", false);
				}
				if(canSwap) {
					AssociationUtil.getInstance().swapSourceAndDestinationFields(moduleRelationshipBean);
				}

				moduleRelationshipBean.setCreatedIn(getRefEntityPartialData(moduleEntity, createdInModuleId));

				moduleRelationshipBean.put("is_custom", AssociationUtil.getInstance().isCustomAssociation(moduleRelationshipBean));
			}
		}

		// Filter expansion runs whether or not navigation info is present, and each filter is
		// resolved against its own side's module entity.
		if (moduleRelationshipBean.getSourceFilter() != null) {
			moduleRelationshipBean.put("source_filter", transformFilterField(moduleRelationshipBean.getSourceFilter(), moduleRelationshipBean.getSourceModule().getString("name")));
		}
		if (moduleRelationshipBean.getDestinationFilter() != null) {
			moduleRelationshipBean.put("destination_filter", transformFilterField(moduleRelationshipBean.getDestinationFilter(), moduleRelationshipBean.getDestinationModule().getString("name")));
		}

	}
	
	private JSONArray transformFilterField(String filtervalue, String entityName) throws Exception {
		Entity entity = Entity.getByName(entityName);
		// filtervalue must hold a JSON array of objects that each have a name. Each object is
		// annotated in place, so the returned array carries the changes.
		JSONArray filterArray = new JSONArray(filtervalue);
		filterArray.forEach(filter -> {
			JSONObject filterObj = (JSONObject) filter;
			String fieldName =filterObj.getString("name");
			Field field = EntityFields.getFieldByName(entity, fieldName);
			// Names with no matching field are left without a display_name rather than failing the
			// whole array.
			if(field == null) {
				return;
			}
			String displayName = field.getDisplayValue();
			filterObj.put("display_name", displayName);
		});
		return filterArray;
	}
	
	@Override
	protected Entity getEntityForCriteriaTransformation(Field field, EntityBeanObject entityJSON) throws SDPAPIException {
		ModuleRelationship moduleRelationship = (ModuleRelationship)entityJSON;
		// Source criteria are resolved against the source module's entity and destination criteria
		// against the destination's; other fields use the default lookup.
		if(ModuleRelationship.ModuleRelationshipField.SOURCE_CRITERIA.getName().equals(field.getName())) {
			String sourceModuleName = moduleRelationship.getSourceModule().getString("name");
			return Entity.getByName(sourceModuleName);
		}else if(ModuleRelationship.ModuleRelationshipField.DESTINATION_CRITERIA.getName().equals(field.getName())) {
			String destinationModuleName = moduleRelationship.getDestinationModule().getString("name");
			return Entity.getByName(destinationModuleName);
		}
		return super.getEntityForCriteriaTransformation(field, entityJSON);
	}
	
}
