/*
 * Applies a template's layout rules to an entity's fields when entity.doFieldsAuthorization() is
 * true. validate resolves the template, either the one the bean references or the default, which
 * is then written into the bean. It stores the layout's permitted fields and the templatable field
 * names on the request as transient values. doFieldAuthorizationCheck reads those values for each
 * field. It rejects templatable fields missing from the layout and fields the layout bars, fills
 * empty mandatory fields from template values on add, and rejects mandatory fields left empty. The
 * check does nothing unless validate has already stored both values.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.TemplateBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.utils.LayoutField;
import com.calvodex.servicedesk.v3api.utils.APICodes;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;
import com.calvodex.servicedesk.v3api.utils.TemplateUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplatingEntityValidator extends DefaultEntityValidator {

    /**
     * Resolved once at construction; its ref entity names the template entity used for both
     * fetching and defaults.
     */
    protected final Field templateField;

    public TemplatingEntityValidator(Entity entity) {
        super(entity);
        templateField = entity.getFieldByName("template");
    }

    @Override
    public boolean validate(Map<String, FieldDiff> diff, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
        if (entity.doFieldsAuthorization()) {
            Long templateID = null;
            APIRequest templateRequest = null;
            EntityBeanObject templateObj = currentBean.getEntityBeanObject(templateField);
            TemplateBean templateResultObj = null;
            if (templateObj != null) {
                templateID = templateObj.getId();
                // The template is fetched through the GET API of its ref entity, and the result is
                // read as a TemplateBean.
                templateRequest = SDPAPIUtil.invokeGetAPI(templateField.getRefEntityName(), templateID, null, apiRequest.userId, false, false, true, null);
                templateResultObj = (TemplateBean) templateRequest.er.getResultJSON(EntityOperation.GET).optJSONObject(templateField.getRefEntityName());
            } else {
                // With no template given, the default one is used, and the bean gets a reference
                // holding only its id, so the saved record points at it.
                templateResultObj = TemplateUtil.getDefaultTemplate(templateField.getRefEntity(), entity.getName());
                templateID = templateResultObj.getId();
                EntityBeanObject templateRef = EntityBeanObject.getNewBeanObject(templateField.getRefEntity(), new JSONObject().put("id", templateID));
                currentBean.put(templateField, templateRef);
            }
            // Layout and templatable fields come from the template's own module, which is looked
            // up by name.
            Entity templatingEntity = Entity.getByName(templateResultObj.getModuleName());
            Map<String, LayoutField> permittedFieldNameMap = TemplateUtil.getPermittedFieldMapFromLayout(templateResultObj, currentBean, apiRequest, apiRequest.operation, templatingEntity);
            // These transient values are the only link to doFieldAuthorizationCheck, which runs
            // later on the same request.
            apiRequest.setTransientValue("permitted_fields", permittedFieldNameMap);
            apiRequest.setTransientValue("templating_fields", TemplateUtil.getTemplatingFieldsForEntity(templatingEntity));
        }
        return super.validate(diff, currentBean, apiRequest);
    }


    protected boolean doFieldAuthorizationCheck(Field field, EntityOperation operation, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
        // If either transient value is missing, no rule applies and the field passes.
        if (entity.doFieldsAuthorization() && apiRequest.getTransientValue("permitted_fields") != null && apiRequest.getTransientValue("templating_fields") != null) {
            Map<String, LayoutField> permittedFieldNameMap = (Map<String, LayoutField>) apiRequest.getTransientValue("permitted_fields");
            List<String> templatableFields = (List<String>) apiRequest.getTransientValue("templating_fields");
            LayoutField layoutField = permittedFieldNameMap.get(field.getName());
            // A templatable field that the layout does not contain is refused with 4011 when the
            // user sent it.
            if (templatableFields.contains(field.getName()) && layoutField == null && currentBean.has(field.getName()) && currentBean.isUserGivenField(field.getName())) {
                throw new SDPAPIException(4011, field.getName());
            }
            if (layoutField != null && layoutField.isUserAllowed()) {
                //if there is a mandatory field which is not provided in payload then use template value for it
                if (layoutField.isMandatory() && layoutField.getTemplateValue() != null && (!field.isCollection() || !((JSONArray) layoutField.getTemplateValue()).isEmpty()) && (currentBean.isNull(field) || (field.isCollection() && currentBean.getJSONArray(field).isEmpty())) && apiRequest.operation == EntityOperation.ADD) {
                    currentBean.put(field, layoutField.getTemplateValue());
                } else if (layoutField.isMandatory() && (layoutField.getTemplateValue() == null || (field.isCollection() && ((JSONArray) layoutField.getTemplateValue()).isEmpty())) && (currentBean.isNull(field) || (field.isCollection() && currentBean.getJSONArray(field).isEmpty())) && apiRequest.operation == EntityOperation.ADD) {
                    //if any mandatory field does not have template value then throw exception
                    throw new SDPAPIException(4012, field.getName());
                } else if (layoutField.isMandatory() && (currentBean.isNull(field) || (field.isCollection() && currentBean.getJSONArray(field).isEmpty()))) { //mandatory field left empty in update api
                    throw new SDPAPIException(4012, field.getName());
                }
            } else if (layoutField != null && !layoutField.isUserAllowed()) {
                //Non allowed field is provided in payload then throw exception
                if (currentBean.has(field) && currentBean.isUserGivenField(field.getName())) {
                    throw new SDPAPIException(APICodes.CodeEnum.INVALID_METHOD.getCode(), field.getName());
                }
            } else if (layoutField == null && field.isDynamicField() && currentBean.has(field)) {
                String fieldName = field.getName();
                // A namespaced field is checked under its qualified key; namespace "ns" and field
                // "f" give "ns.f".
                if(currentBean.isNameSpaceNeeded(field)){
                    fieldName =  currentBean.getNameSpace(field);
                    fieldName=fieldName+"."+field.getName();
                }
                if (currentBean.isUserGivenField(fieldName)) {
                    throw new SDPAPIException(APICodes.CodeEnum.INVALID_METHOD.getCode(), field.getName());
                }
            }

        }
        // Failures are thrown as exceptions, so the return value is always true.
        return true;
    }
}
