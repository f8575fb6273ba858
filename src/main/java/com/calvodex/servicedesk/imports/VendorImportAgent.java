/*
 * Imports vendors and, when the client ticks the matching boxes, also products and vendor services
 * together with the association records linking them to vendors. getEntitiesToImportWith adds
 * those entities to the import. For an association row, getInputData resolves each linked record
 * from its mapped column through appendAssociatedEntityInputData and stores it as a reference
 * carrying its id. getRuleToSearchEntity finds existing associations by the names of both linked
 * records, and the remaining overrides adjust the field list, the mapping page and the unique
 * field used to look up referenced records.
 */
package com.calvodex.servicedesk.imports;

import com.adventnet.ds.query.QueryConstants;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.rule.RuleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONObject;

public class VendorImportAgent extends DefaultImportAgent{

    /**
     * Maps each association entity to the names of the entities it links; getInputData reads it,
     * and an entity absent from it gets no linked-record data.
     */
    private static final HashMap<String, ArrayList<String>> ASSOCIATEDENTITIESMAP;
    static{
        ASSOCIATEDENTITIESMAP = new HashMap<String, ArrayList<String>>();
        ArrayList<String> productVendorAssociation = new ArrayList<String>();
        productVendorAssociation.add("vendor");
        productVendorAssociation.add("product");
        ASSOCIATEDENTITIESMAP.put("product_vendor_association",productVendorAssociation);
        
        ArrayList<String> vendorServiceAssociation = new ArrayList<String>();
        vendorServiceAssociation.add("vendor");
        vendorServiceAssociation.add("vendor_service");
        ASSOCIATEDENTITIESMAP.put("vendor_service_association",vendorServiceAssociation);
    }
    public VendorImportAgent(String module) {
		super(module);
	}
	@Override
    public JSONObject getRuleToSearchEntity(Entity entity, JSONObject inputJSON) {
		// An association has no field of its own to match on, so it is searched by the names of
		// both linked records. The join word is "AND" once trimmed. A linked record the input
		// holds no reference to is searched by an empty name, which matches no association.
		if(entity.getName().equals("product_vendor_association")) {
			JSONObject search = RuleParser.getCriteriaObject("vendor.name",inputJSON.optJSONObject("vendor", new JSONObject()).optString("name"), QueryConstants.EQUAL);
			RuleParser.combine(search,RuleParser.getCriteriaObject("product.name", inputJSON.optJSONObject("product", new JSONObject()).optString("name"), QueryConstants.EQUAL)," AND ".trim());			
			return search;
		}else if(entity.getName().equals("vendor_service_association")) {
			JSONObject search = RuleParser.getCriteriaObject("vendor.name",inputJSON.optJSONObject("vendor", new JSONObject()).optString("name"), QueryConstants.EQUAL);
			RuleParser.combine(search,RuleParser.getCriteriaObject("vendor_service.name", inputJSON.optJSONObject("vendor_service", new JSONObject()).optString("name"), QueryConstants.EQUAL)," AND ".trim());			
			return search;		
		}
        return super.getRuleToSearchEntity(entity,inputJSON);
    }
	@Override
    public ArrayList<String> getEntitiesToImportWith(ArrayList<String> entityList,String entityName, String module) throws Exception {
		// getBoolean throws if the client input lacks either flag. Entities are appended to the
		// caller's list, each linked entity ahead of its association.
		if(inputFromClient.getBoolean("checkBoxProduct"))
		{
	        entityList.add("product");    
	        entityList.add("product_vendor_association");    
		}
		if(inputFromClient.getBoolean("checkBoxService"))
		{
			entityList.add("vendor_service");    
	        entityList.add("vendor_service_association");    
		}
        return entityList;
    }   
    
    @Override
    public String getMappingUrl(){
        return "/import/VendorMapFields.jsp";
    } 
    
    @Override
    public ArrayList<String> getNonImportableFieldsList(String entityName){
    	 // created_time and deleted are excluded on top of whatever the base agent already
    	 // excludes.
    	 ArrayList<String> arrList= super.getNonImportableFieldsList(entityName);;
    	 arrList.add("created_time");
    	 arrList.add("deleted");
    	 return arrList;
    }  
	  
    @Override
    public JSONObject getInputData(String parentEntityName,Long parentEntityId,Entity entity,Properties mappings,Vector headers,Vector rowData,String reqPath) throws Exception {
        JSONObject input_data = super.getInputData(parentEntityName,parentEntityId,entity,mappings,headers,rowData,reqPath);
        
        // For a product_vendor_association row this resolves "vendor" and then "product", each
        // through its own mapping.
        List<String> associatedEntitiesList = ASSOCIATEDENTITIESMAP.get(entity.getName());
        if(associatedEntitiesList != null) {
            for(int i=0;i<associatedEntitiesList.size();i++) {
            	String associatedEntity = associatedEntitiesList.get(i);
                input_data = appendAssociatedEntityInputData(headers,rowData,associatedEntity,input_data);
            }
        }
        return input_data;
    }
    
    protected JSONObject appendAssociatedEntityInputData(Vector headers,Vector rowData,String entityName,JSONObject inputData) throws Exception{
    	
        // Linked records are looked up by display_name for all_product_type and by name for every
        // other entity.
        String uniqueFieldName = getReferEntityUniqueFieldMap().get(entityName) != null ? getReferEntityUniqueFieldMap().get(entityName) : "name";  
        // Client mappings are nested as mappings, then entity name, then unique field, giving the
        // column name; with no mapping for this entity the input is returned unchanged.
        JSONObject associatedEntityMapping=  inputFromClient.optJSONObject("mappings").optJSONObject(entityName);
        if(associatedEntityMapping != null) {
            String columnName=  associatedEntityMapping.optString(uniqueFieldName);
            String entityFieldValueFromMapping = ImportUtil.getInstance().getCellValueFromRow(headers,columnName,rowData);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(uniqueFieldName, entityFieldValueFromMapping);
            List<Field> refEntityFields = EntityFields.getRefEntityFields(entity);
            Long entityId=null;
            String referFieldName="";
            // Only the first reference field pointing at entityName is used.
            for(Field refField : refEntityFields) {
            	if(refField.getRefEntityName().equals(entityName)) {
                    entityId = getRefEntityId(Entity.getByName(entityName),refField, null,jsonObj);
                    referFieldName=refField.getName();
                    break;     
            	}
            }
            // The reference is written only when the value resolved to an id; e.g. a vendor column
            // holding "Acme" that resolves to 7 stores {"name":"Acme","id":7} under that reference
            // field's name.
            if(entityId != null) {
                jsonObj.put("id",entityId);
                inputData.put(referFieldName,jsonObj);
            }
            return inputData;
        }
        return inputData;
    }
    
    @Override
    public Map<String, String> getReferEntityUniqueFieldMap() throws Exception {
        // A new map is built on every call, so callers may modify it without affecting later
        // calls.
        HashMap uniqueFieldMap = new HashMap<String,String>();
        uniqueFieldMap.put("all_product_type","display_name");
        return uniqueFieldMap;
    }
    
    
    
    
    @Override
    public JSONObject getModuleFieldForImport(String entityName, String parentEntity, Long parentEntityId) {
    	JSONObject allFields= getFields(entityName, parentEntity, parentEntityId);
        JSONObject fieldsForClient = super.getModuleFieldForImport(entityName, parentEntity,parentEntityId);
        // For vendors the client also gets the vendor's user-defined fields, read from the full
        // field list under vendor_udf_fields.fields; getJSONObject throws if that entry is absent.
        if(entityName.equals("vendor")){
        	JSONObject udfFields=allFields.getJSONObject("vendor_udf_fields").getJSONObject("fields");
        	fieldsForClient.put("udf_fields", udfFields);
        	return fieldsForClient;
        }
    	
    	return fieldsForClient;
    }
    
    
}
