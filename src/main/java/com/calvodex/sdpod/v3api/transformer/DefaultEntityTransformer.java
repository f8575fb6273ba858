/*
 * Reshapes an entity's record JSON field by field. transformEntityJSON goes through the entity's
 * fields and passes each value that is present to getTransformedValue, which here returns it
 * unchanged. A subclass changes the output by overriding getTransformedValue. The JSON is written
 * only when the returned object differs from the value read.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * The default shaping: each field's value goes through getTransformedValue.
 */
public class DefaultEntityTransformer extends EntityTransformer {

    public DefaultEntityTransformer(Entity entity) {
        super(entity);
    }

    @Override
    public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navigationInfo) throws Exception {
        for (Field field : entity.getFields()) {
            // Fields missing from the JSON are skipped, so a transformation never adds a key.
            if (entityJSON.has(field.getName())) {
                Object value = entityJSON.get(field.getName());
                Object transformed = getTransformedValue(field, value, listInfo);
                // The comparison is by identity, so returning the same object leaves the JSON
                // untouched.
                if (transformed != value) {
                    // Null is stored as JSONObject.NULL because org.json's put with null would
                    // remove the key instead of keeping it as JSON null.
                    entityJSON.put(field.getName(), transformed == null ? JSONObject.NULL : transformed);
                }
            }
        }
    }

    public Object getTransformedValue(Field field, Object value, ListInfo listInfo) throws Exception {
        return value;
    }

    /** The entity that a criteria field's conditions are written against: the entity itself. */
    protected Entity getEntityForCriteriaTransformation(Field field, EntityBeanObject entityJSON) throws SDPAPIException {
        return entity;
    }

    public JSONObject getRefEntityPartialData(Entity refEntity, Long id) throws Exception {
        // The partial data of the referenced record comes straight from SDPAPIUtil.
        return SDPAPIUtil.getRefEntityPartialData(refEntity, id);
    }
}
