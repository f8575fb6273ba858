/*
 * Imports the options of one user-defined field, where the parent entity is that field and
 * parentEntityId is its id. Each method that needs the field's definition fetches it through
 * getUdfField. getFields and getInputData turn the field's additional-attribute config into extra
 * import columns and fill them from each row. isAllowedToViewImportWizard gates the wizard on
 * field type, status, module licences and then the roles check in isAuthorizedToViewImportWizard.
 * The remaining overrides build option URLs under the field, match an existing option by name
 * within that field, and switch to the field's own option entity when one exists.
 */
package com.calvodex.servicedesk.imports;

import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.AbstractEntityHandler;
import com.calvodex.sdpod.v3api.interfaces.ApiInterfaceUtil;
import com.calvodex.sdpod.v3api.rule.RuleParser;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldConstants;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;

import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UDFOptionImportAgent extends DefaultImportAgent {

	public UDFOptionImportAgent(String module) {
		super(module);
	}
	protected Logger logger = Logger.getLogger(UDFOptionImportAgent.class.getName());

    /**
     * Looks in the per-thread API context first, under "udf_field_<id>" (e.g. "udf_field_42"), and
     * loads the field from its entity only when nothing is cached there. A missing or empty field,
     * or any failure of the look-up, is logged and raises error 4001 to the caller.
     */
    private EntityBeanObject getUdfField(String entityName,long udfId) throws SDPAPIException {
        EntityBeanObject udfField = null;
        try {
                udfField = (EntityBeanObject) APIContext.getThreadLocal().get("udf_field_"+udfId);
                if(udfField == null){
                    	udfField = EntityBeanUtil.getTempObject(Entity.getByName(entityName), udfId);
                        if(udfField == null || udfField.isEmpty()) {
                            throw new SDPAPIException(4001);
                         }
                 }
        	
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Exception", e);
        	throw new SDPAPIException(4001);
        }
        return udfField;
    }
    
	@Override
	public JSONObject getInputData(String parentEntityName,Long parentEntityId,Entity entity,Properties mappings,Vector headers,Vector rowData,String reqPath) throws Exception {
		JSONObject input_data = super.getInputData(parentEntityName,parentEntityId,entity,mappings,headers,rowData,reqPath);
        // The field is fetched before any other check, so an unknown field id fails the row with
        // error 4001 even when nothing in it needs the field.
        EntityBeanObject udfField = getUdfField(parentEntityName, parentEntityId);
        Entity parentEntity = Entity.getByName(parentEntityName);
        // Only a row that already resolved to an existing option carries an id; that id is checked
        // against the parent field's "options" relationship before the row is accepted.
        if(!input_data.isNull("id")) {
            ((AbstractEntityHandler) parentEntity.getHandlerInstance()).validateRelationship(parentEntity,parentEntityId,EntityFields.getFieldByName(Entity.getByName("udf_field"),"options"),new Long[]{input_data.getLong("id")},null);
        }
        
        // Keys of this config are attribute names, and only those also present as keys in mappings
        // get a value, so an unmapped attribute is left out entirely.
        JSONObject additional_attribute = udfField.optJSONObject("options_additional_attribute_config");

        if (additional_attribute != null && !additional_attribute.isEmpty()) {

            JSONObject additional_attributes = new JSONObject();
                
            for(String keyStr : additional_attribute.keySet()) {
                if (mappings.containsKey(keyStr)) {
                	String importedFieldName = mappings.getProperty(keyStr);
                	String cellValue = ImportUtil.getInstance().getCellValueFromRow(headers, importedFieldName, rowData);
            		// A mapped attribute whose cell is missing is sent as an explicit JSON null
            		// rather than dropped; e.g. config {color, size} with both mapped and an empty
            		// size cell gives {"color":"red","size":null}.
            		if(cellValue == null) {
            			additional_attributes.put(keyStr, JSONObject.NULL);
            			continue;
            		}
            		additional_attributes.put(keyStr, cellValue);
            	}
            }
            // Added whenever the config is non-empty, even if no key was mapped and the object
            // stays empty.
            input_data.put("additional_attributes", additional_attributes);
        }
        return input_data;
	}
	
	@Override
	public JSONObject getFields(String entityName,String parentEntity, Long parentEntityId) {
		JSONObject fields = super.getFields(entityName,parentEntity, parentEntityId);
        // The option name becomes mandatory; getJSONObject throws if the base field list has no
        // "name" entry.
        JSONObject name = fields.getJSONObject("name");
        
        name.put("mandatory", true);
        EntityBeanObject udfField;
        try {
            udfField = getUdfField(parentEntity, parentEntityId);
        } catch (SDPAPIException e) {
            // getFields throws no checked exception, so the field's error goes up unchecked.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        JSONObject additionalAttributes = udfField.optJSONObject("options_additional_attribute_config");
        if (additionalAttributes != null && !additionalAttributes.isEmpty()) {

            // Each configured attribute becomes its own top-level column keyed by the attribute
            // name; getString throws if an entry has no "type", while a missing "mandatory"
            // defaults to false.
            for (String key : additionalAttributes.keySet()) {
                    JSONObject fieldConfig = new JSONObject();
                    fieldConfig.put("display_name", key);
                    fieldConfig.put("type", additionalAttributes.getJSONObject(key).getString("type"));
                    fieldConfig.put("mandatory", additionalAttributes.getJSONObject(key).optBoolean("mandatory"));
                    fields.put(key, fieldConfig);
            }
            // The generic additional_attributes column is dropped only when the per-attribute
            // columns above replace it.
            fields.remove("additional_attributes");
        }
        return fields;
	}
	
	@Override
	public boolean isAllowedToViewImportWizard(String module,String parentEntity, Long parentEntityId) throws Exception {
		EntityBeanObject udfField = getUdfField(parentEntity, parentEntityId);
		// The field's category name picks the module licences to check.
		String udfModule = udfField.optJSONObject("category").optString("name");
        // Fields whose type is not selectable, and retired fields, never show the wizard.
        if(!AdditionalFieldConstants.SELECTABLE_FIELD_TYPES.contains(udfField.optString("field_type")) || udfField.getEntityBeanObject("status").getString("internal_name").equals("retired")) {
        	return false;
        }
		String[] licensesToCheck = ImportUtil.getLicensesToCheck(udfModule);
		// A null list means no licence is needed; otherwise every listed module must be enabled.
		if(licensesToCheck != null) {
			for(int i=0; i< licensesToCheck.length; i++) {
				if(ServiceDeskUtil.getInstance().isModuleEnabled(licensesToCheck[i])== false)	{
					return false;
				}
			}
		}
		return isAuthorizedToViewImportWizard(parentEntity,parentEntityId);
	}
	
	@Override
	public Boolean isAuthorizedToViewImportWizard(String parentEntity, Long parentEntityId) {
		// Access is granted only if the user holds at least one role listed in the "roles" config
		// of the field's category; no such config means no access.
		boolean isAuthorized = false;
		try {
			EntityBeanObject udfField = getUdfField(parentEntity, parentEntityId);
			String category = udfField.getJSONObject("category").getString("name");
			JSONArray definedRoles = (JSONArray) AdditionalFieldUtil.getConfig(category, "roles");
			 if (definedRoles != null) {                
		            for (int i = 0; i < definedRoles.length(); i++) {
		            	String role = definedRoles.getString(i);
		                if (ServiceDeskUtil.getInstance().isUserContainsRole(role)) {
		                	isAuthorized = true;
		                    break;
		                }
		            }
		        }
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Unexpected error occurred in import auth check",e);
			// Any failure, including a field id that getUdfField rejects, denies access instead of
			// propagating.
			return false;
		}
		return isAuthorized;
	}
	@Override
	public String getReqPathForConvenienceOperation(String entity, String parentEntity, Long parentEntityId, String convenienceOperationName) {
        if(parentEntity == null) {
        	return super.getReqPathForConvenienceOperation(entity,parentEntity, parentEntityId, convenienceOperationName);
        }
        if("upload".equals(convenienceOperationName)) {
        	// For a parent with plural name P and id 42 this gives
        	// "P/42/options/upload?for=import"; any other operation N gives "P/42/options/N".
        	return Entity.getByName(parentEntity).getPluralName()+"/"+parentEntityId+"/options/upload?for=import";
        }
        return Entity.getByName(parentEntity).getPluralName()+"/"+parentEntityId+"/options/"+convenienceOperationName;
    }
	
	  @Override
    public JSONObject getRuleToSearchEntity(Entity entity, JSONObject inputJSON) {
        Field nameField = EntityFields.getFieldByName(entity, "name");
        Field udfField = EntityFields.getFieldByName(entity, "field");
        // The field id comes from the client's request input, not from the row, and the option is
        // matched by exact name within that field only, so the same name in another field is not
        // found.
        Long udfFieldId = inputFromClient.getLong("parentEntityId");
        String optionName = inputJSON.optString("name");
		JSONObject optionNameCriteria = RuleParser.getCriteriaObject(nameField.getName(),optionName, QueryConstants.EQUAL);

        JSONObject fieldCriteria = RuleParser.getCriteriaObject(udfField.getName(),udfFieldId, QueryConstants.EQUAL);

        return RuleParser.combine(optionNameCriteria, fieldCriteria,"and");
    }
    
    @Override
    public Long getEntityId(Entity entity, JSONObject inputJSON,Long impHistoryId) {
        long parentEntityId = inputFromClient.getLong("parentEntityId");
        // Uses the field's own option entity when the platform has one, else the entity passed in.
        Entity optionEntity = ApiInterfaceUtil.getApiInterfaceImpl().getOptionEntityByUDFFieldId(parentEntityId);
        if(optionEntity != null) {
            entity = optionEntity;
        }
        return super.getEntityId(entity, inputJSON,impHistoryId);
    }

}
