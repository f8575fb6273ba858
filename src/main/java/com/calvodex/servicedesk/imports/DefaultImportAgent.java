package com.calvodex.servicedesk.imports;

import com.adventnet.ds.query.QueryConstants;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.rule.RuleParser;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The import agent of a module: turns the rows of an import file into v3 API input for the module and
 * the entities imported with it, finds the records that rows stand for, and says who may import. A
 * module with rules of its own names a subclass as the import_agent of its entity.
 */
public class DefaultImportAgent {

    protected final String module;

    /**
     * The client's input of the import: mappings (per entity, field name to column header), the parent
     * (parentEntity, parentEntityId) of the module's records, and options of the module's agent.
     */
    protected JSONObject inputFromClient = new JSONObject();

    /** The entity whose row input is being made. */
    protected Entity entity;

    public DefaultImportAgent(String module) {
        this.module = module;
    }

    /**
     * The input of one row for the entity: the cells of the mapped fields (a reference as its unique
     * field's value with the id of the record it names), and the id of the record the row stands for.
     */
    public JSONObject getInputData(String parentEntityName, Long parentEntityId, Entity entity, Properties mappings, Vector headers, Vector rowData, String reqPath) throws Exception {
        this.entity = entity;
        JSONObject inputData = new JSONObject();
        List<String> nonImportable = getNonImportableFieldsList(entity.getName());
        for (String fieldName : mappings.stringPropertyNames()) {
            Field field = EntityFields.getFieldByName(entity, fieldName);
            String value = ImportUtil.getInstance().getCellValueFromRow(headers, mappings.getProperty(fieldName), rowData);
            if (field == null || field.isReadOnly() || nonImportable.contains(fieldName) || value == null) {
                continue;
            }
            if (field.getRefEntityName() == null) {
                inputData.put(fieldName, value);
                continue;
            }
            String uniqueField = getReferEntityUniqueFieldMap().getOrDefault(field.getRefEntityName(), "name");
            JSONObject reference = new JSONObject().put(uniqueField, value);
            Long id = getRefEntityId(field.getRefEntity(), field, null, reference);
            inputData.put(fieldName, id == null ? reference : reference.put("id", id));
        }
        if (!inputData.isEmpty()) {
            Long id = getEntityId(entity, inputData, null);
            if (id != null) {
                inputData.put("id", id);
            }
        }
        return inputData;
    }

    /** The fields offered for mapping: name to display_name, type and mandatory. */
    public JSONObject getFields(String entityName, String parentEntity, Long parentEntityId) {
        JSONObject fields = new JSONObject();
        for (Field field : EntityFields.getFields(Entity.getByName(entityName))) {
            if (!field.isIdentifier() && !field.isReadOnly()) {
                fields.put(field.getName(), new JSONObject().put("display_name", field.getDefinition().optString("display_name", field.getName()))
                        .put("type", field.getType()).put("mandatory", field.isMandatory()));
            }
        }
        return fields;
    }

    /** The module's import is allowed when its licences are enabled and the user is authorised. */
    public boolean isAllowedToViewImportWizard(String module, String parentEntity, Long parentEntityId) throws Exception {
        String[] licensesToCheck = ImportUtil.getLicensesToCheck(module);
        for (int i = 0; licensesToCheck != null && i < licensesToCheck.length; i++) {
            if (!ServiceDeskUtil.getInstance().isModuleEnabled(licensesToCheck[i])) {
                return false;
            }
        }
        return isAuthorizedToViewImportWizard(parentEntity, parentEntityId);
    }

    /** Whether the user holds a role that the module's entity asks for adding records; none asked: everyone. */
    public Boolean isAuthorizedToViewImportWizard(String parentEntity, Long parentEntityId) {
        return ServiceDeskUtil.getInstance().isUserAllowedByRoles(Entity.getByName(module).getRoles(EntityOperation.ADD.name()));
    }

    /** The API path of a convenience operation on the entity's records. */
    public String getReqPathForConvenienceOperation(String entity, String parentEntity, Long parentEntityId, String convenienceOperationName) {
        return Entity.getByName(entity).getPluralName() + "/" + convenienceOperationName;
    }

    /** The criteria that find the record an input stands for: the first unique field the input holds; null when none. */
    public JSONObject getRuleToSearchEntity(Entity entity, JSONObject inputJSON) {
        for (Field field : EntityFields.getFields(entity)) {
            if (field.isUnique() && inputJSON.opt(field.getName()) instanceof String) {
                return RuleParser.getCriteriaObject(field.getName(), inputJSON.get(field.getName()), QueryConstants.EQUAL);
            }
        }
        return null;
    }

    /** The id of the record the input stands for, or null. */
    public Long getEntityId(Entity entity, JSONObject inputJSON, Long impHistoryId) {
        return findId(entity, getRuleToSearchEntity(entity, inputJSON));
    }

    /** The entities whose records are imported from each row after the module's, in order; none by default. */
    public ArrayList<String> getEntitiesToImportWith(ArrayList<String> entityList, String entityName, String module) throws Exception {
        return entityList;
    }

    /** The page on which the client maps the file's columns; the default agent has none. */
    public String getMappingUrl() {
        return null;
    }

    /** The fields never taken from the file: the entity's identifier. */
    public ArrayList<String> getNonImportableFieldsList(String entityName) {
        ArrayList<String> fields = new ArrayList<>();
        fields.add(Entity.getByName(entityName).getIdentifierField().getName());
        return fields;
    }

    /** The field by which the records of a referred entity are found, where it is not "name". */
    public Map<String, String> getReferEntityUniqueFieldMap() throws Exception {
        return new HashMap<>();
    }

    /** The fields the client may map for the entity. */
    public JSONObject getModuleFieldForImport(String entityName, String parentEntity, Long parentEntityId) {
        JSONObject fields = getFields(entityName, parentEntity, parentEntityId);
        for (String fieldName : getNonImportableFieldsList(entityName)) {
            fields.remove(fieldName);
        }
        return fields;
    }

    /** The id of the referred entity's record that the value ({unique field: value}) names, or null. */
    public Long getRefEntityId(Entity refEntity, Field refField, Long impHistoryId, JSONObject valueJson) throws Exception {
        if (valueJson.isEmpty()) {
            return null;
        }
        String uniqueField = valueJson.keys().next();
        return findId(refEntity, RuleParser.getCriteriaObject(uniqueField, valueJson.get(uniqueField), QueryConstants.EQUAL));
    }

    private static Long findId(Entity entity, JSONObject searchCriteria) {
        if (searchCriteria == null) {
            return null;
        }
        JSONArray found = SDPAPIUtil.getJSONArrayForEntity(entity.getName(),
                new JSONObject().put("row_count", 1).put("search_criteria", searchCriteria), null, false, false);
        return found == null || found.isEmpty() ? null : found.getJSONObject(0).getLong("id");
    }
}
