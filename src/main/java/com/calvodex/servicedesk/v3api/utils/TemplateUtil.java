package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.TemplateBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.utils.Layout;
import com.calvodex.servicedesk.utils.LayoutField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of templates (the entities named <module>_template, which hold the templates of a module).
 */
public class TemplateUtil {

    /** The id of the module whose templates the template entity holds, or null. */
    public static Long getTemplatingEntityId(String templateEntityName) {
        String moduleName = templateEntityName.endsWith("_template") ? templateEntityName.substring(0, templateEntityName.length() - "_template".length()) : templateEntityName;
        List<SDModuleDetail> modules = CustomModuleUtil.getModuleListByPredicate(m -> moduleName.equals(m.getApiSingularName()));
        return modules.isEmpty() ? null : modules.get(0).getId();
    }

    /** The template marked is_default among the templates of the template entity, or null. */
    public static TemplateBean getDefaultTemplate(Entity templateEntity, String entityName) throws Exception {
        Field isDefault = templateEntity.getFieldByName("is_default");
        String table = templateEntity.getTableName();
        Row row = DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, isDefault.getColumnName()), true, QueryConstants.EQUAL)).getFirstRow(table);
        return row == null ? null : (TemplateBean) templateEntity.getHandlerInstance().get(row.getLong(templateEntity.getIdentifierField().getColumnName()));
    }

    /** The fields of the template's layout ({"sections": [{"fields": [...]}]}) by name. */
    public static Map<String, LayoutField> getPermittedFieldMapFromLayout(TemplateBean template, EntityBeanObject entityJSON, APIRequest apiRequest,
                                                                         EntityOperation operation, Entity templatingEntity) {
        Map<String, LayoutField> fields = new LinkedHashMap<>();
        for (LayoutField field : Layout.parse(template.optJSONObject("layout")).getFields()) {
            fields.put(field.getName(), field);
        }
        return fields;
    }

    /** The fields of the entity that a template's layout places: all but the identifier, the read-only fields and the template. */
    public static List<String> getTemplatingFieldsForEntity(Entity templatingEntity) {
        List<String> fields = new ArrayList<>();
        for (Field field : templatingEntity.getFields()) {
            if (!field.isIdentifier() && !field.isReadOnly() && !field.isUDFFieldHolder() && !"template".equals(field.getName())) {
                fields.add(field.getName());
            }
        }
        return fields;
    }
}
