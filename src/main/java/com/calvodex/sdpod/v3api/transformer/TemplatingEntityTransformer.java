/*
 * Hides fields a user may not see according to the layout of the record's template, before the
 * default transformation runs. It loads the template through an internal GET and computes the
 * permitted layout fields and the template module's templating fields. Both are stored as
 * transient request values, which doFieldAuthorizationCheck reads while each field is checked and
 * removed from the bean. Metrics requests and entities without field authorization skip this step.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.TemplateBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.handlerimpl.UDFValueHandler;
import com.calvodex.servicedesk.utils.LayoutField;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import com.calvodex.servicedesk.v3api.utils.TemplateUtil;

import java.util.List;
import java.util.Map;

public class TemplatingEntityTransformer extends DefaultEntityTransformer {
	
	protected final Field templateField;
	
	public TemplatingEntityTransformer(Entity entity) {
		super(entity);
		// The template field is looked up once per transformer and is required; the template ID
		// and the referenced entity both come from it.
		this.templateField = entity.getFieldByName("template");
	}
	
	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		APIRequest apiRequest = APIContext.getAPIRequest();
		if(entity.doFieldsAuthorization() && !"metrics".equals(apiRequest.convenienceOperationName)) {
			// An internal update reads the template from the request's current bean object,
			// falling back to the output bean when that has none.
			EntityBeanObject templateObj = (apiRequest.isInternalReq && apiRequest.operation.equals(EntityOperation.UPDATE) ? apiRequest.inputData.getCurrentBeanObject() : entityJSON).getEntityBeanObject(templateField.getName());
			templateObj = templateObj == null ? entityJSON.getEntityBeanObject(templateField.getName()) : templateObj ;
			Long templateID = templateObj.getId();
			Entity refEntity = templateField.getRefEntity();
			APIRequest templateRequest = SDPAPIUtil.invokeGetAPI(refEntity.getName(), templateID, null, apiRequest.userId, false, false, true, null);
			TemplateBean templateResultObj = (TemplateBean) templateRequest.er.getResultJSON(EntityOperation.GET).optJSONObject(refEntity.getName());

			// Layout and templating fields come from the template's own module entity, which need
			// not be this transformer's entity.
			Entity templatingEntity = Entity.getByName(templateResultObj.getModuleName());
			Map<String, LayoutField> permittedFieldNameMap = TemplateUtil.getPermittedFieldMapFromLayout(templateResultObj, entityJSON, apiRequest, EntityOperation.GET,templatingEntity);
			apiRequest.setTransientValue("permitted_fields",permittedFieldNameMap);
			apiRequest.setTransientValue("templating_fields",TemplateUtil.getTemplatingFieldsForEntity(templatingEntity));
			// Pruning happens before the default transformation, so that step only sees permitted
			// fields.
			fieldPermissionValidation(entityJSON, apiRequest);
		}
		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);
	}

	protected void fieldPermissionValidation(EntityBeanObject entityJSON,APIRequest apiRequest) throws Exception {
		List<Field> fields = EntityFields.getFields(entity);
		for(Field field : fields) {
			// UDF holder fields are not checked themselves; each dynamic field under them is
			// checked and removed individually.
			if (field.isUDFFieldHolder()){
				Map<String, Field> udfFields = UDFValueHandler.getDynamicFields(field);
				for (Map.Entry<String, Field> entry : udfFields.entrySet()) {
					Field udfField = entry.getValue();
					if (!doFieldAuthorizationCheck(udfField, apiRequest.operation, entityJSON, apiRequest)) {
						entityJSON.remove(udfField);
					}
				}
			}
			else if(!doFieldAuthorizationCheck(field,apiRequest.operation,entityJSON,apiRequest)) {
				entityJSON.remove(field);
			}
		}
	}
	
	public boolean doFieldAuthorizationCheck(Field field,EntityOperation operation,EntityBeanObject entityJSON,APIRequest apiRequest) throws Exception {
		// Without both transient values every field is allowed.
		if(entity.doFieldsAuthorization() && apiRequest.getTransientValue("permitted_fields") != null && apiRequest.getTransientValue("templating_fields")	!= null){
			Map<String, LayoutField> permittedFieldNameMap = (Map<String, LayoutField>) apiRequest.getTransientValue("permitted_fields");
			LayoutField layoutField = permittedFieldNameMap.get(field.getName());
			List<String> templatableFields = (List<String>) apiRequest.getTransientValue("templating_fields") ;
			
			// A non-null value whose layout field exists but disallows the user is hidden.
			if(((!entityJSON.isNull(field)) && layoutField != null && !layoutField.isUserAllowed())) {
				return false;
			}
			else if(templatableFields.contains(field.getName()) && layoutField == null && entityJSON.has(field)) {
				return false;
			}
		}
		return true;
	}
}
