/*
 * Adds layout-driven checks on top of the default field validation for dynamic entities. Once the
 * base checks pass, it resolves the module (sub-module first), reads that module's record to learn
 * its entity_type, and gathers the default layouts to apply: the parent modules' layouts plus its
 * own for standard modules, and only its own for custom ones. Each layout field that maps to a
 * field of this entity is then checked: the primary value may be copied into name, and mandatory
 * and unique rules are enforced. A missing value raises error 4012 and a duplicate raises 4008,
 * both naming the field.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicEntity;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handlerimpl.DynamicEntityHandler;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.utils.Layout;
import com.calvodex.servicedesk.utils.LayoutField;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DynamicEntityValidator extends DefaultEntityValidator {

    public DynamicEntityValidator(Entity entity)
    {
        super(entity);
    }

    /**
     * Layout checks run only when the base validation returned true. The layout method returns
     * true or throws, so the result matches the base result unless an exception is raised.
     */
    @Override
    public boolean doFieldValidation(Map<String, FieldDiff> diff, APIRequest apiRequest, EntityBeanObject currentBean) throws Exception {
        boolean isValid = super.doFieldValidation(diff, apiRequest, currentBean);
        if(isValid)
        {
            isValid = doLayoutFieldValidation(diff, apiRequest, currentBean);
        }
        return isValid;
    }

    /**
     * Returns true without doing anything for entities that are not dynamic. Otherwise it returns
     * true only if no check threw.
     */
    protected boolean doLayoutFieldValidation(Map<String, FieldDiff> diff, APIRequest apiRequest, EntityBeanObject currentBean) throws Exception {
        if(this.entity.isDynamicEntity()) {
            DynamicEntity dynamicEntity = (DynamicEntity) this.entity;
            // The sub-module id wins when present. For example, with sub-module 12 under module 5,
            // both the layouts and the module details are looked up for 12.
            Long moduleId = dynamicEntity.getSubModuleId()!= null ? dynamicEntity.getSubModuleId() : dynamicEntity.getModuleId();
            Entity moduleEntity = ((DynamicEntityHandler)this.entity.getHandlerInstance()).getModuleEntity();
            //Module bean, used to check whether this is a configuration module
			EntityBeanObject moduleBean= (EntityBeanObject) SDPAPIUtil.getJSONObjectForEntity(moduleEntity.getName(), moduleId, EntityOperation.GET,
					null, null, false, null);
			
            SDModuleDetail sdModuleDetail = CustomModuleUtil.getModuleDetails(moduleId);
            List<Long> moduleIds = new ArrayList<>();
            if(!sdModuleDetail.isCustomModule()) //  standard modules also use the layouts of their parent modules
            {
                // Parent ids are added before the module's own id, so parent layouts are checked
                // first. The loop below can meet the same field in several layouts and will check
                // it once for each layout.
                moduleIds.addAll(CustomModuleUtil.getParentModules(moduleId));
            }
            moduleIds.add(moduleId);
            for(Long parentId : moduleIds) {
                JSONObject layoutJSON = CustomModuleUtil.getDefaultLayout(moduleEntity, parentId);

                Layout layout = Layout.parse(layoutJSON);

                List<LayoutField> fields = layout.getFields();

                for (LayoutField layoutField : fields) {
                    // Layout fields with no matching field on this entity are skipped silently.
                    Field field = EntityFields.getFieldByName(this.entity, layoutField.getName());

                    if (field != null) {
					if(layoutField.isPrimary())//Check if field is primary field
		                {
		                   	// This copy runs before the diff filter below. So on configuration
		                   	// modules, name is kept equal to the primary field even when only
		                   	// other fields changed, provided the entity has a name field and the
		                   	// primary value is not null.
		                   	if("configuration".equals(moduleBean.optString("entity_type")) && EntityFields.getFieldByName(this.entity,"name")!=null && !currentBean.isNull(field))//Particular to configuration modules
		                 {
				      //sync the primary field value into the name field
				     currentBean.put("name",currentBean.optString(field));
				  }
		                 }
                	
                        // A null diff means every layout field is checked. Otherwise only fields
                        // whose layout name is a key in the diff are checked, so untouched
                        // mandatory fields are not re-validated on update.
                        if(diff == null || diff.containsKey(layoutField.getName())) {
                        	
                            if (layoutField.isMandatory()) {
                                // The mandatory tests run in order: null, empty collection, a date
                                // whose value is missing or 0 (optLong gives 0, e.g. {"value":0}),
                                // then blank text. Each raises 4012.
                                if (currentBean.isNull(field))
                                    throw new SDPAPIException(4012, field.getName());
                                //collection field must not be empty
                                if (field.isCollection() && currentBean.getJSONArray(field).isEmpty()) {
                                    throw new SDPAPIException(4012, field.getName());
                                }
                                //date fields must carry a value
                                if (("date".equals(field.getType()) || "datetime".equals(field.getType())) && currentBean.optJSONObject(field).optLong("value") == 0) {
                                    throw new SDPAPIException(4012, field.getName());
                                }
                                //blank values count as missing
                                Object value = currentBean.opt(field);
                                // Whitespace-only values count as missing: "  " trims to "" and is
                                // rejected.
                                if (value.toString().trim().isEmpty()) {
                                    throw new SDPAPIException(4012, field.getName());
                                }
                            }
                            // The unique check is separate from the mandatory one and gets the
                            // bean id and the diff. Any false result raises 4008.
                            if (layoutField.isUnique()) {
                                if (!EntityBeanUtil.doIndividualUniqueCheck(this.entity, currentBean.getId(), field, currentBean, diff)) {
                                    throw new SDPAPIException(4008, field.getName());
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }
}
