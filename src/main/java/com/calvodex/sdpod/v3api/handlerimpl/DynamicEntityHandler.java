/*
 * Entity handler for custom modules and their sub modules, layered on the default handler. Each
 * record is tied to a module: writes stamp the module id into the identifier table's column that
 * references EntityDefinition, and reads are narrowed with an IN criteria over that module and its
 * child modules. The sub-module id is used for this when present, otherwise the module id.
 * Metadata GET requests are answered here by combining the module's own details, its meta info,
 * its parent chain and the default layout sections of each ancestor and the module, renumbered
 * into one run of rows. getInstancePKColumn is shared by the write and scoping paths; when it
 * returns null, neither the stamp nor the module criteria is produced.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.DynamicEntity;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.AssociationUtil;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicEntityHandler extends DefaultEntityHandler {

	public DynamicEntityHandler(Entity entity) {
		super(entity);
	}
	
	public Entity getModuleEntity() {
		return Entity.getByName("module");
	}
	
	@Override
	protected DataObject convertToDO(APIRequest apiRequest) throws Exception{
		// The cast relies on this handler being bound to DynamicEntity instances. The sub-module
		// id wins, so subModuleId 12 with moduleId 5 stamps 12.
		DynamicEntity dynEntity = (DynamicEntity) entity;
		
		Long moduleId = dynEntity.getSubModuleId()!= null ? dynEntity.getSubModuleId() : dynEntity.getModuleId();

		DataObject dob = super.convertToDO(apiRequest);
		
		//adding the moduleId to the correct identifierColumn
		if(getInstancePKColumn() != null) {
			// The inherited conversion must run first so the row is already in the data object
			// before the module column is set on it.
			dob.set(dynEntity.getIdentifierField().getTableName(), getInstancePKColumn(), moduleId);
		}
		return dob;
	}
	
	@Override
	protected Map<String, LinkedHashMap<String, Field>> getDynamicFields(Field udfHolder, List<Long> moduleIds) throws Exception{
		// The request comes from the thread context, so a call outside a request has no context
		// parameter or operation name and falls through to the inherited lookup.
		APIRequest apiRequest = APIContext.getAPIRequest();
		String contextParam = apiRequest != null ? apiRequest.inputData.getContextParam() : null;
		
		String convenienceOperationName = apiRequest != null ? apiRequest.convenienceOperationName : null;
		
		// The module entity's handler supplies the category name, from which both the category id
		// and the field_shareable setting are read.
		ModuleHandler moduleHandler = (ModuleHandler) getModuleEntity().getHandlerInstance();
		
		String categoryName = moduleHandler.getCategoryName();
		Long categoryId = CustomModuleUtil.getCategoryId(categoryName);
		
		Boolean isFieldSharable = (Boolean) AdditionalFieldUtil.getConfig(categoryName, "field_shareable"); 
		
		// Category-level fields are used only for the allowed-values operation with context
		// all_fields when the category allows field sharing. Because all_fields is already
		// required, the last clause reduces to the sharing flag.
		if( PreDefaultEntityHandler.DefaultOperations.ALLOWED_VALUES_FOR_FIELDS.equals(PreDefaultEntityHandler.DefaultOperations.getOperation(convenienceOperationName)) 
				&& "all_fields".equals(contextParam) 
				&& (!"all_fields".equals(contextParam) || isFieldSharable)) {
			return getDynamicFields(udfHolder, categoryId);
		}
		return super.getDynamicFields(udfHolder, moduleIds);
	}
	
	@Override
	public void applyEntityScope(SelectQuery query){
		// The module criteria is combined with the query's existing criteria through mergeCriteria
		// and set back on the query.
		Criteria crit = hierarchyScopingCriteria();
		Criteria baseCrit = query.getCriteria();
		crit = SDPAPIUtil.mergeCriteria(baseCrit, crit);
		query.setCriteria(crit);
	}
	
	protected Criteria hierarchyScopingCriteria() {
		// Entities that are not dynamic get no module scope.
		if(! entity.isDynamicEntity() ) return null;
		DynamicEntity dynEntity = (DynamicEntity) entity;
		
		Long subModuleId = dynEntity.getSubModuleId();
		//get all the childModuleIds
		//add the current module which is sub to other module
		//filter all records from the table which have any of these modules' Id
		Long moduleId = subModuleId != null ? subModuleId : dynEntity.getModuleId();
		ArrayList<Long> childrensList = CustomModuleUtil.getChildModules(moduleId);
		
		// The current module is added after its children, so module 5 with children 7 and 9 gives
		// the IN list 7, 9, 5.
		childrensList.add(moduleId);
		
		Field idField = EntityFields.getIdentifierField(dynEntity);
		
		String pkColumn = getInstancePKColumn();
		
		// Without a module column there is nothing to filter on, so no criteria is built even
		// though the id list was gathered.
		if(pkColumn == null) return null;
		
		Criteria hierarchyCriteria = new Criteria(Column.getColumn(idField.getTableName(), pkColumn), childrensList.toArray(), QueryConstants.IN);

		return hierarchyCriteria;

	}
	
	
	/**
	 * Looks up a foreign key from the identifier table to EntityDefinition and returns its first
	 * column. A lookup error falls back to ENTITY_ID. A table with no such key yields null, which
	 * the callers treat as having no module column.
	 */
	private String getInstancePKColumn() {
		
		String idTableName = EntityFields.getIdentifierField(entity).getTableName();
		
		ForeignKeyDefinition fkDef = null;
		try {
			fkDef = QueryConstructor.getSuitableFK("EntityDefinition", idTableName);
		} catch (DataAccessException e) {
			//fall back to the default entity column
			return "ENTITY_ID";
		}
		return fkDef != null ?  (String) fkDef.getFkColumns().get(0) : null;
	}
	
	@Override
	protected JSONObject getMetaInfoFor(APIRequest apiRequest) throws Exception {
		JSONObject metaInfo = super.getMetaInfoFor(apiRequest);		
		//sub modules carry their parent hierarchy and display names
		Long subModuleId = entity instanceof DynamicEntity ? ((DynamicEntity) entity).getSubModuleId() : null;



		// Only sub modules get the extra keys. For a sub form, title and description are also
		// dropped from the fields map of the inherited meta info.
		if(subModuleId != null) {
			SDModuleDetail moduleDetail = CustomModuleUtil.getModuleDetails(subModuleId);
			ArrayList<Long> parentModuleList = CustomModuleUtil.getParentModules(subModuleId);
			metaInfo.put("parents", getParentModuleHierarchy(getModuleEntity(), parentModuleList));
			metaInfo.put("display_name",  moduleDetail.getDisplaySingularName());
			metaInfo.put("display_name_plural",  moduleDetail.getDisplayPluralName());
			// The null check on the entity type comes first so a module without one is treated as
			// not a sub form.
			if(moduleDetail.getEntityType()!=null && moduleDetail.getEntityType().equals("sub_form")){
				metaInfo.getJSONObject("fields").remove("title");
				metaInfo.getJSONObject("fields").remove("description");
			}
		}

		return metaInfo;
	}
	/**
	 * Builds a nested chain from an ordered id list. The first id is the root and each later id is
	 * put under child of the one before it, so [1, 4, 9] gives {1, child: {4, child: {9}}}. An
	 * empty list returns null.
	 */
	private JSONObject getParentModuleHierarchy(Entity moduleEntity, List<Long> parentModuleList) throws Exception {
		JSONObject parentModules = null;			
		JSONObject currModule = null;


		for (Long moduleId : parentModuleList) {                
			if (parentModules == null) {
				parentModules = SDPAPIUtil.getRefEntityPartialData(moduleEntity, moduleId);
				currModule = parentModules;
                    	   
			}else{               		    
				currModule.put("child", SDPAPIUtil.getRefEntityPartialData(moduleEntity, moduleId));
				currModule = currModule.getJSONObject("child");
			}
		}
		return parentModules;
	}
	
	@Override
	protected Object getNameForReferEntity(Object value, Field field) throws Exception {
		/*
		 * Only non-standalone attachment references are resolved to names
		 */
		if(field.getRefEntity().equals(Entity.getByName("attachment")) && !field.isStandaloneCRUD()) {
			return super.getNameForReferEntity(value, field);
		}
		return value;
	}
	public String getParentNameForGivenModule(SDModuleDetail module){
	       return null;
	}
	
	public boolean fetchFieldsFromDB(SDModuleDetail module) {
		return false;
	}
	
	/**
	 * Declared final, so every subclass stays on the new UDF flow.
	 */
	@Override
	protected final boolean isNewUDFFlow() {
		return true;
	}

	@Override
	public APIResult handleOperation(APIRequest apiRequest) throws SDPAPIException, Exception {
		// Only a GET whose convenience operation is metadata is answered here. The built metadata
		// is wrapped in a response with a new EntityMessages, and every other request goes to the
		// inherited handling.
		if("metadata".equals(apiRequest.convenienceOperationName) && apiRequest.operation == EntityOperation.GET ) {
			JSONObject metadata = getMetaDataFor(apiRequest);
			EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(apiRequest.convenienceOperationName);

			er.setData(metadata);
			er.addMessages(new EntityMessages());

			return new APIResult(er);
		}
		
		return super.handleOperation(apiRequest);
	}
	
	protected JSONObject getMetaDataFor(APIRequest apiRequest) throws Exception {
		JSONObject metadataJson = new JSONObject();

		DynamicEntity dynamicEntity = (DynamicEntity) entity;
		
		Long moduleId = dynamicEntity.getSubModuleId() != null ? dynamicEntity.getSubModuleId() : dynamicEntity.getModuleId();
		Entity moduleEntity = getModuleEntity();
		// The ancestors are read before the module itself is appended below, so hierarchy lists
		// only parents.
		ArrayList<Long> parentModuleList = CustomModuleUtil.getParentModules(moduleId);
		
	    // The module's own record is fetched through an internal GET. If that call fails,
	    // module_details is simply left out of the result.
	    APIRequest req = SDPAPIUtil.invokeGetAPI(moduleEntity.getName(), moduleId, moduleEntity.getPath()+ "/" +moduleId, null, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, null );

		if (SDPAPIUtil.isAPICallSuccessfull(req)) {
			JSONObject moduleDetails = req.result.getResultJSON(EntityOperation.GET).getJSONObject(moduleEntity.getName());
			// Layouts and fields are removed from the module details because the combined layout
			// is built separately below.
			moduleDetails.remove("layouts");
			moduleDetails.remove("fields");
			metadataJson.put("module_details", moduleDetails);
		}
		
        metadataJson.put("metainfo", getMetaInfoFor(apiRequest));
		metadataJson.put("hierarchy", getParentModuleHierarchy(moduleEntity,parentModuleList));

		JSONArray sections = new JSONArray();
		int sectionRow = 1;
		// Appending the module after its ancestors places its own sections after all parent
		// sections.
		parentModuleList.add(moduleId);
		for (Long parentId : parentModuleList ) {
			JSONObject parentLayout = CustomModuleUtil.getDefaultLayout(moduleEntity, parentId);
			// A missing layout, or one without sections, adds nothing and leaves the row counter
			// unchanged.
			if (parentLayout != null && !parentLayout.isNull("sections")) {
				JSONArray sectionsArr = parentLayout.getJSONArray("sections");
				List<JSONObject> jsonObjects = new ArrayList<>();
				for (int i = 0; i < sectionsArr.length(); i++) {
					jsonObjects.add(sectionsArr.getJSONObject(i));
				}
				// Each layout's sections are sorted by their stored row and then renumbered with a
				// counter that runs across layouts. For example, a parent with rows 2 and 1
				// followed by a child with row 1 gives rows 1, 2 and 3. The renumbering writes
				// into the layout's own section objects.
				jsonObjects.sort(Comparator.comparingInt((JSONObject o2)-> o2.getJSONObject("position").getInt("row")));
				for (JSONObject section : jsonObjects){
					section.getJSONObject("position").put("row" , sectionRow++ );
					sections.put(section);
				}
			}
		}

		metadataJson.put("layout" , new JSONObject().put("sections" , sections));
		return metadataJson;
	}
	
	@Override
	public void validateRelationship(Entity parentEntity, Long parentEntityId, Field refField,
			Long[] childEntityIds, NavigationInfo navigationInfo) throws Exception {
		
		// Only reference fields whose name starts with assoc_ are validated, through
		// AssociationUtil. Other relationships pass without any check here.
		if(refField.getName().startsWith("assoc_")) {//no i18n
			AssociationUtil.getInstance().validateAssociationField(parentEntity, parentEntityId, refField, childEntityIds, navigationInfo);
		}
	}
    
}
