/*
 * Checks the new bean of an add or an update before it is written. An entity gets a fresh instance
 * from Entity.getValidatorInstance. validateAndPreProcess computes the field diff for an update,
 * passes it to preProcess (a hook that is empty here), then to validate. validate runs
 * doFieldValidation and then doCombinedUniqueCheck. Most failed checks throw a specific code; a
 * false result from validate becomes the generic 4000.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldTypes;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Checks the input of an add (old bean null) or an update before it is written: preProcess, then
 * validate, which runs the per-field checks (authorisation, type, length, mandatory, unique) and the
 * combined unique checks. A failed check throws an SDPAPIException naming the field.
 */
public class DefaultEntityValidator {

    protected Entity entity;

    public DefaultEntityValidator(Entity entity) {
        this.entity = entity;
    }

    public void validateAndPreProcess(EntityBeanObject oldBean, EntityBeanObject newBean) throws Exception {
        APIRequest apiRequest = APIContext.getAPIRequest();
        // A null diff marks an add. It decides the operation when there is no request and limits
        // an update to the changed fields.
        Map<String, FieldDiff> diff = oldBean == null ? null : DefaultEntityHandler.getFieldDiff(entity, oldBean, newBean);
        preProcess(diff, newBean);
        // validate is false only when the authorisation hook or the combined unique check returns
        // false; the other checks throw their own codes.
        if (!validate(diff, newBean, apiRequest)) {
            throw new SDPAPIException(4000);
        }
    }

    public void preProcess(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
    }

    public boolean validate(Map<String, FieldDiff> diff, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
        return doFieldValidation(diff, apiRequest, currentBean) && doCombinedUniqueCheck(diff, currentBean);
    }

    /** Checks each field the operation writes; on an update only the changed ones. */
    public boolean doFieldValidation(Map<String, FieldDiff> diff, APIRequest apiRequest, EntityBeanObject currentBean) throws Exception {
        // The request's operation wins. Without a request, a null diff gives ADD and a map gives
        // UPDATE.
        EntityOperation operation = apiRequest != null ? apiRequest.operation : (diff == null ? EntityOperation.ADD : EntityOperation.UPDATE);
        for (Field field : entity.getFields()) {
            // On an update, a field missing from the diff is skipped, so an unchanged mandatory
            // field is not checked again.
            if (field.isIdentifier() || field.isReadOnly() || (diff != null && !diff.containsKey(field.getName()))) {
                continue;
            }
            if (!doFieldAuthorizationCheck(field, operation, currentBean, apiRequest)) {
                return false;
            }
            Object value = currentBean.opt(field);
            // Null, JSON null, "" and an empty array all count as empty. An empty mandatory field
            // fails with 4012; an empty optional field skips every later check.
            boolean empty = value == null || value == JSONObject.NULL || "".equals(value)
                    || (value instanceof JSONArray && ((JSONArray) value).isEmpty());
            if (empty) {
                if (field.isMandatory()) {
                    throw new SDPAPIException(4012, field.getName());
                }
                continue;
            }
            Object typed;
            try {
                // An array is passed as null, so collections skip type conversion. A conversion
                // error, such as "abc" for a long field, becomes 4001.
                typed = FieldTypes.valueOf(field, value instanceof JSONArray ? null : value);
            } catch (RuntimeException e) {
                throw new SDPAPIException(4001, field.getName());
            }
            // Applies only to string results; with max_length 5, "abcdef" fails with 4001.
            if (field.getMaxLen() != null && typed instanceof String && ((String) typed).length() > Integer.parseInt(field.getMaxLen())) {
                throw new SDPAPIException(4001, field.getName());
            }
            // FieldTypes gives a Long for every reference field, so the cast holds; the referenced
            // record must be found by its entity's handler.
            if (field.getRefEntity() != null && !(value instanceof JSONArray)
                    && field.getRefEntity().getHandlerInstance().get((Long) typed) == null) {
                throw new SDPAPIException(4001, field.getName());
            }
            if (field.isUnique() && !doIndividualUniqueCheck(field, operation, diff, currentBean)) {
                throw new SDPAPIException(4008, field.getName());
            }
        }
        return true;
    }

    protected boolean doIndividualUniqueCheck(Field field, EntityOperation operation, Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
        return EntityBeanUtil.doIndividualUniqueCheck(entity, currentBean.getId(), field, currentBean, diff);
    }

    protected boolean doCombinedUniqueCheck(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
        return EntityBeanUtil.checkCombinedUniqueFields(entity, currentBean, diff, entity.getCombinedUniqueFields(), false);
    }

    /** Whether the user may set the field; yes by default. */
    protected boolean doFieldAuthorizationCheck(Field field, EntityOperation operation, EntityBeanObject currentBean, APIRequest apiRequest) throws Exception {
        // Allows every field here. A subclass that returns false makes validate false, and
        // validateAndPreProcess then throws 4000.
        return true;
    }
}
