/*
 * Validates and prepares module relationship records, which link a source module to a destination
 * module under an association type, with singular and plural API names for each side. On an add,
 * validate checks that the four API names are distinct from each other and are not used in any
 * stored relationship. It then checks the per-pair limit, that both modules can associate and
 * share a category, and that no similar relationship exists. Filters are checked on adds and
 * updates, and a change to fields on update is refused when the relationship's fields are not
 * sharable. preProcess swaps source and destination on an inverse add. Each query goes straight to
 * the ModuleRelationship table.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship;
import com.calvodex.sdpod.v3api.bean.ModuleRelationship.ModuleRelationshipField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldType;
import com.calvodex.sdpod.v3api.utils.AssociationUtil;
import com.calvodex.sdpod.v3api.utils.DButilities;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleRelationshipValidator extends DefaultEntityValidator {

	private static final Logger LOGGER = Logger.getLogger(ModuleRelationshipValidator.class.getName());

	public ModuleRelationshipValidator(Entity entity) {
		super(entity);
	}

	@Override
	public boolean validate(Map<String, FieldDiff> diff, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
		super.validate(diff,currentBean,apiRequest);
		// The bean is cast straight to ModuleRelationship, so this validator expects relationship
		// beans only.
		ModuleRelationship moduleRelationship = (ModuleRelationship) currentBean;
		Long srcEntId = moduleRelationship.getSourceModuleID();
		Long destEntid = moduleRelationship.getDestinationModuleID();
		if (apiRequest.operation.equals(EntityOperation.ADD)) {
			// The limit comes from the MAX_ENTITY_ASSOCIATION value in the ASSOCIATION config
			// group and is parsed with Long.valueOf, which throws if the stored text is not a
			// number.
			Long maxAllowedAssociation = Long.valueOf(GlobalConfigUtil.getInstance().getGlobalConfigValue("MAX_ENTITY_ASSOCIATION","ASSOCIATION"));
			// The six checks from here cover every pair of the four API names (source name, source
			// plural, destination name, destination plural). Any clash raises 4008, naming one of
			// the two fields.
			if (moduleRelationship.getSourceApiName().equals(moduleRelationship.getSourceApiPluralName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("source.module.api.plural.name"),4008,ModuleRelationshipField.SOURCE_API_PLURAL_NAME.getName());
			}
			if (moduleRelationship.getDestinationApiName().equals(moduleRelationship.getDestinationApiPluralName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("associated.module.api.plural.name"),4008,ModuleRelationshipField.DESTINATION_API_PLURAL_NAME.getName());
			}
			if (moduleRelationship.getSourceApiName().equals(moduleRelationship.getDestinationApiName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("associated.module.api.name"),4008,ModuleRelationshipField.DESTINATION_API_NAME.getName());
			}
			if (moduleRelationship.getSourceApiName().equals(moduleRelationship.getDestinationApiPluralName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("associated.module.api.plural.name"),4008,ModuleRelationshipField.DESTINATION_API_PLURAL_NAME.getName());
			}
			if (moduleRelationship.getSourceApiPluralName().equals(moduleRelationship.getDestinationApiName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("associated.module.api.name"),4008,ModuleRelationshipField.DESTINATION_API_NAME.getName());
			}
			if (moduleRelationship.getSourceApiPluralName().equals(moduleRelationship.getDestinationApiPluralName())) {
				throw new SDPAPIException("api.not.unique", SDPAPIUtil.getI18NString("associated.module.api.plural.name"),4008,ModuleRelationshipField.DESTINATION_API_PLURAL_NAME.getName());
			}
			// Each name is then tested against every stored relationship's four name columns, in
			// any module, so a name stays unique across all relationships.
			if (isFieldNameAlreadyPresent(moduleRelationship.getSourceApiName())) {
				throw new SDPAPIException(4008, ModuleRelationshipField.SOURCE_API_NAME.getName());
			}
			if (isFieldNameAlreadyPresent(moduleRelationship.getSourceApiPluralName())) {
				throw new SDPAPIException(4008, ModuleRelationshipField.SOURCE_API_PLURAL_NAME.getName());
			}
			if (isFieldNameAlreadyPresent(moduleRelationship.getDestinationApiName())) {
				throw new SDPAPIException(4008, ModuleRelationshipField.DESTINATION_API_NAME.getName());
			}
			if (isFieldNameAlreadyPresent(moduleRelationship.getDestinationApiPluralName())) {
				throw new SDPAPIException(4008, ModuleRelationshipField.DESTINATION_API_PLURAL_NAME.getName());
			}
			// The count covers both directions, so the order of the arguments does not change the
			// result. An add is blocked once the existing count reaches the configured
			// MAX_ENTITY_ASSOCIATION.
			if (getNumberOfModuleRelationship(destEntid,srcEntId) >= maxAllowedAssociation) {
				throw new SDPAPIException("association.max.limit.exception", 4018);
			}
			// Both modules must allow associations, and the error names the side that fails.
			if (!CustomModuleUtil.getModuleDetails(srcEntId).canAssociate()) {
				throw new SDPAPIException(4001, ModuleRelationshipField.SOURCE_MODULE.getName());
			}
			if (!CustomModuleUtil.getModuleDetails(destEntid).canAssociate()) {
				throw new SDPAPIException(4001, ModuleRelationshipField.DESTINATION_MODULE.getName());
			}
			// Modules in different categories cannot be linked.
			if (!CustomModuleUtil.getModuleDetails(srcEntId).getCategoryId().equals(CustomModuleUtil.getModuleDetails(destEntid).getCategoryId())) {
				throw new SDPAPIException("association.same.category.exception", 4001);
			}
			validateRelationshipUniqueness(moduleRelationship);
		}
		// Filters are checked against each side's own module: the source filter against srcEntId
		// and the destination filter against destEntid.
		if(apiRequest.operation.equals(EntityOperation.ADD) || apiRequest.operation.equals(EntityOperation.UPDATE)){
			validateFilter(moduleRelationship.getSourceFilter(),srcEntId,ModuleRelationshipField.SOURCE_FILTER.getName());
			validateFilter(moduleRelationship.getDestinationFilter(),destEntid,ModuleRelationshipField.DESTINATION_FILTER.getName());
		}
		if(apiRequest.operation==EntityOperation.UPDATE)
		{
			// On update, any diff entry for fields is refused unless AssociationUtil reports the
			// relationship's fields as sharable.
			Boolean isFieldSharable = AssociationUtil.getInstance().isFieldSharable(moduleRelationship);
			if(!isFieldSharable && diff.containsKey(ModuleRelationshipField.FIELDS.getName())){
				throw new SDPAPIException(4001, ModuleRelationshipField.FIELDS.getName());
			}
		}
		return true;
	}

	/**
	 * A filter is a JSON array of objects whose name must be a field of the module's entity. That
	 * field must be a referred field, refer to an allowed entity, and be shown as "Pick List";
	 * anything else raises 4001 on the filter field. For example, a pick-list field referring to
	 * status passes, while one referring to asset with another display type fails. Null or blank
	 * filters are accepted.
	 */
	private void validateFilter(String filter, Long entId,String filterFieldName) throws Exception {
		HashSet<String> allowedRefEntities = new HashSet<>(Arrays.asList("user", "technician", "status","site", "department", "vendor", "asset"));
		// The account entity becomes allowed only on MSP or SCP setups.
		if(ServiceDeskUtil.isMSPOrSCP()) {
			allowedRefEntities.add("account");
		}
		if(filter == null || filter.trim().isEmpty()){
			return;
		}
		JSONArray filterArray = new JSONArray(filter);
		Entity currEntity = Entity.getByName(CustomModuleUtil.getEntityName(entId));
		for(int i=0;i<filterArray.length();i++){
			JSONObject filterObj = filterArray.getJSONObject(i);
			String fieldName = filterObj.optString("name");
			Field field = EntityFields.getFieldByName(currEntity,fieldName);
			if( field == null || !FieldType.REFERED_FIELD.equals(field.getFieldType()) || !allowedRefEntities.contains(field.getRefEntity().getName()) || !"Pick List".equals(field.getDisplayType())){
				throw new SDPAPIException(4001,filterFieldName);
			}
		}
	}

	/**
	 * Counts rows where the pair matches in either direction, (source, dest) OR (dest, source).
	 * The count therefore includes relationships created the other way round.
	 */
	private Long getNumberOfModuleRelationship(Long sourceEntId, Long destEntId) throws Exception {
		Criteria srcCriteria = new Criteria(Column.getColumn("ModuleRelationship", "SOURCE_MODULEID"), sourceEntId, QueryConstants.EQUAL);
		srcCriteria = srcCriteria.and(new Criteria(Column.getColumn("ModuleRelationship", "DESTINATION_MODULEID"), destEntId, QueryConstants.EQUAL));

		Criteria destCriteria = new Criteria(Column.getColumn("ModuleRelationship", "SOURCE_MODULEID"), destEntId, QueryConstants.EQUAL);
		destCriteria = destCriteria.and(new Criteria(Column.getColumn("ModuleRelationship", "DESTINATION_MODULEID"), sourceEntId, QueryConstants.EQUAL));

		Criteria criteria = srcCriteria.or(destCriteria);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ModuleRelationship"));
		selectQuery.addSelectColumn(Column.getColumn("ModuleRelationship", "ENTITY_ID").count());
		selectQuery.setCriteria(criteria);
		return DButilities.getInstance().executeAndGetCountFromDB(selectQuery, 1);
	}

	@Override
	public void preProcess(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
		ModuleRelationship moduleRelationship = (ModuleRelationship) currentBean;
		if (APIContext.getAPIRequest().operation == EntityOperation.ADD  &&
				moduleRelationship.getIsInverse()) {
			AssociationUtil.getInstance().swapSourceAndDestinationFields(moduleRelationship);
		}
	}

	/**
	 * Returns true if any stored relationship uses the given name in any of its four API name
	 * columns.
	 */
	private Boolean isFieldNameAlreadyPresent(String apiName) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("ModuleRelationship", "SOURCE_API_NAME"), apiName, QueryConstants.EQUAL);
		criteria = criteria.or(new Criteria(Column.getColumn("ModuleRelationship", "SOURCE_API_PLURAL_NAME"), apiName, QueryConstants.EQUAL));
		criteria = criteria.or(new Criteria(Column.getColumn("ModuleRelationship", "DESTINATION_API_NAME"), apiName, QueryConstants.EQUAL));
		criteria = criteria.or(new Criteria(Column.getColumn("ModuleRelationship", "DESTINATION_API_PLURAL_NAME"), apiName, QueryConstants.EQUAL));

		DataObject dataObject = DataAccessUtil.getInstance().get("ModuleRelationship", criteria);
		return !dataObject.isEmpty();
	}

	/**
	 * Looks for an existing relationship of the same association type whose source is in the
	 * source module's parent-and-child list and whose destination is in the destination's list.
	 * Only this direction is searched; the reverse pair is counted only by the limit check. Any
	 * match raises 4008 naming source module, destination module and association type.
	 */
	private void validateRelationshipUniqueness(ModuleRelationship bean) throws Exception {
		List<Long> srcModuleIds = AssociationUtil.getInstance().getParentAndChildModules(bean.getSourceModuleID());
		List<Long> destModuleIds = AssociationUtil.getInstance().getParentAndChildModules(bean.getDestinationModuleID());
		Long associationTypeId = bean.getAssociationTypeID();

		Criteria criteria = new Criteria(Column.getColumn("ModuleRelationship", "SOURCE_MODULEID"), srcModuleIds.toArray(), QueryConstants.IN);
		criteria = criteria.and(new Criteria(Column.getColumn("ModuleRelationship", "DESTINATION_MODULEID"), destModuleIds.toArray(), QueryConstants.IN));
		criteria = criteria.and(new Criteria(Column.getColumn("ModuleRelationship", "ASSOCIATION_TYPEID"), associationTypeId, QueryConstants.EQUAL));
		DataObject dataObject = DataAccessUtil.getInstance().get("ModuleRelationship",criteria);
		if(!dataObject.isEmpty()){
			throw new SDPAPIException(4008, Arrays.asList(ModuleRelationship.ModuleRelationshipField.SOURCE_MODULE,ModuleRelationship.ModuleRelationshipField.DESTINATION_MODULE, ModuleRelationship.ModuleRelationshipField.ASSOCIATION_TYPE));
		}

	}
}
