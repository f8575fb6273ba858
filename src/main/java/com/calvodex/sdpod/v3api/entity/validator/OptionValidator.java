/*
 * Validates the options of an additional field. Each check first loads the owning field bean,
 * taken from the parent info on normal requests or from a thread-local keyed "udf_field_" plus the
 * parent id during import. validateAndPreProcess rejects pictures and additional attributes that
 * the field does not allow and checks the option limit on single adds. It then runs the parent
 * steps and last validates the additional attributes against the field's config. validate checks
 * the option name length when an option is added or renamed.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldAgent;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;
import com.calvodex.servicedesk.v3api.utils.APICodes;

import java.util.Map;

public class OptionValidator extends DefaultEntityValidator {

    /**
     * Cached once at construction and passed to checkOptionLimit on every single add.
     */
    private final String identifierFieldTable;

    public OptionValidator(Entity entity) {
        super(entity);
        identifierFieldTable = entity.getIdentifierField().getTableName();
    }

    @Override
    public void validateAndPreProcess(EntityBeanObject oldBean, EntityBeanObject newBean) throws Exception {
        APIRequest apiRequest = APIContext.getAPIRequest();
        EntityBeanObject fieldObject = null;
        // During import the field bean is read from the thread-local, which must already hold it
        // under this key.
        if (!apiRequest.requestPolicy.isImport) {
            fieldObject = apiRequest.authInfo.parentInfo.getParentBean();
        } else {
            fieldObject =(EntityBeanObject) APIContext.getThreadLocal().get("udf_field_" + apiRequest.navigationInfo.getParentId());
        }
        String category = fieldObject.getEntityBeanObject("category").getString("name");
        // Pictures are refused only when the field has options_has_image false and the array is
        // non-empty; an empty array passes.
        if (!fieldObject.getBoolean("options_has_image") && !newBean.isNull("pictures") && newBean.optJSONArray("pictures").length() > 0) {
            throw new SDPAPIException(APICodes.CodeEnum.OPTIONS_IMAGE_NOT_ALLOWED.getCode());
        }
        // Additional attributes are allowed only when the field carries an
        // options_additional_attribute_config.
        if (fieldObject.optJSONObject("options_additional_attribute_config") == null && !newBean.isNull("additional_attributes")) {
            throw new SDPAPIException(APICodes.CodeEnum.OPTIONS_ADDITIONAL_ATTRIBUTES_NOT_ALLOWED.getCode());
        }
        AdditionalFieldAgent udfAgent = AdditionalFieldUtil.getCategoryInstance(category);
        // The limit is checked for one new option on single adds; bulk adds skip it here.
        if (apiRequest.operation.equals(EntityOperation.ADD) && !apiRequest.isBulkOperation()) {
            AdditionalFieldUtil.checkOptionLimit(category,fieldObject.getString("field_type"),fieldObject.getId(),identifierFieldTable,1);
        }
        // The parent steps run before the additional attributes are checked against the field's
        // config.
        super.validateAndPreProcess(oldBean, newBean);
        if (fieldObject.optJSONObject("options_additional_attribute_config") != null) {
            udfAgent.validateAdditionalAttributes(fieldObject.optJSONObject("options_additional_attribute_config"), newBean);
        }
    }

    @Override
    public boolean validate(Map<String, FieldDiff> diff, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
        // The length check runs only on add or when name is in the diff; an update with a null
        // diff skips it.
        if (EntityOperation.ADD == apiRequest.operation || (diff != null && diff.containsKey("name"))) {
            EntityBeanObject fieldObject = null;
            if (!apiRequest.requestPolicy.isImport) {
                fieldObject = apiRequest.authInfo.parentInfo.getParentBean();
            } else {
                fieldObject =(EntityBeanObject) APIContext.getThreadLocal().get("udf_field_" + apiRequest.navigationInfo.getParentId());
            }
            String category = fieldObject.getEntityBeanObject("category").getString("name");
            AdditionalFieldAgent agent = AdditionalFieldUtil.getCategoryInstance(category);
            if (!currentBean.isNull("name")) {
                agent.validateOptionNameLength(fieldObject, currentBean.getString("name"));
            }
        }
        return super.validate(diff, currentBean, apiRequest);
    }

    protected boolean doCombinedUniqueCheck(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
        // Delegates to EntityBeanUtil with this entity's combined unique fields and the current
        // diff.
        return EntityBeanUtil.checkCombinedUniqueFields(entity, currentBean, diff,entity.getCombinedUniqueFields(),true);
    }
}
