package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHSettings;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to populate history details of database action in module using EntityHandler
 */
public class AdminAuditHistoryUtil {

    private static AdminAuditHistoryUtil adminAuditHistoryUtil = null;

    private static final Logger LOGGER = Logger.getLogger(AdminAuditHistoryUtil.class.getName()); //No I18n

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static AdminAuditHistoryUtil getInstance() {
        if(adminAuditHistoryUtil == null) {
            adminAuditHistoryUtil = new AdminAuditHistoryUtil();
        }
        return adminAuditHistoryUtil;
    }

    /**
     *
     * @param newDo DataObject containing the new state of the entity
     * @param oldDo DataObject containing the existing(Old) state of the entity
     * @param paraMap The parameter map to be passed
     *                <ul>
     *                <li>&emsp;<b> module: module involved in the operation</b> [module,entityId and operation are required for the method to work properly]</li>
     *                <li>&emsp;<b> entityId: entityId for which the history has to be populated</b></li>
     *                <li>&emsp;<b> operation: operation performed on the entity</b></li>
     *                <li>&emsp;<b> currentValue(Optional): String value used to populate the current value in history for add row</b></li>
     *                <li>&emsp;<b> previousValue(Optional): String value used to populate the previous value in history for delete row</b></li>
     *                <li>&emsp;<b> userAuditParams(Optional) : Map which contains the user audit parameters required to populate the user audit history</b></li>
     *                <li>&emsp;<b> captureFullJsonValue(Optional): Boolean value used to populate the entire row as JsonObject in the history</b></li>
     *                </ul>
     * @throws Exception When any Exception occurs
     */
    public void populateAdminAuditHistory(DataObject newDo, DataObject oldDo, Map<String, Object> paraMap) throws Exception {

        try {
            Entity entity = Entity.getByName((String) paraMap.get("module"));
            DefaultEntityHandler defaultEntityHandler = (DefaultEntityHandler) entity.getHandlerInstance();
            List<FieldDiff> historyDiffValues = defaultEntityHandler.getFieldDifference(oldDo, newDo);

            EntityBeanObject entityJson = null;
            InputData inputData =  new InputData(entity, new ListInfo());
            try {
                // The request is placed in APIContext only for the handler.get calls. The finally
                // block clears it so it does not stay bound to the thread after this call, even
                // when get throws.
                APIRequest apiRequest = APIRequest.getInstance(inputData, null, true, EntityOperation.GET);
                APIContext.setAPIrequest(apiRequest);
                DefaultEntityHandler handler = (DefaultEntityHandler) entity.getHandlerInstance();
                // A missing flag counts as false. The cast unboxes, so the value must be a
                // Boolean.
                if(paraMap.get("captureFullJsonValue") != null && (boolean)paraMap.get("captureFullJsonValue")) {
                    if(((String) paraMap.get("operation")).contains("add")) {
                        entityJson = handler.get((Long) paraMap.get("entityId") , newDo);
                    } else {
                        entityJson = handler.get((Long) paraMap.get("entityId") , oldDo);
                    }
                }
            } finally {
                APIContext.removeAPIRequest();
            }

            // Any operation containing "add" records from newDo, since oldDo holds no row yet.
            // Every other operation records from oldDo.
            paraMap.put("dataObject", ((String) paraMap.get("operation")).contains("add") ? newDo : oldDo);
            paraMap.put("entity", entity);

            populateAdminAuditHistory(historyDiffValues, entityJson, paraMap);
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexpected error occurred in populating admin audit history", exception); // No I18N
            // Rethrown after logging, so the caller decides whether the outer operation fails.
            throw exception;
        }
    }

    /**
     * used to anonymize the history values of the defined pii fields for the given entity
     * @param entity the entity whose pii fields should be anonymized in the history
     * @param id the id of the entity for which the Data should be anonymized
     * @param anonymousValue the value that replaces the existing history values
     * @throws Exception if any error occurs during business logic
     */
    public void anonymizePIIFields(Entity entity, Long id, String anonymousValue) throws Exception {
        List<Field> piiFields = EntityFields.getPIIFields(entity);
        // An entity without PII fields needs no query and no update.
        if(!piiFields.isEmpty()) {
            List<String> piiFieldNames = new ArrayList<>();
            for(Field field : piiFields) {
                piiFieldNames.add(field.getName());
            }

            SelectQuery historySelectQuery = new SelectQueryImpl(Table.getTable(entity.getHistoryTable()));
            // Diff rows are reached through HISTORYID, so only diffs of history rows matching the
            // criteria below are changed.
            Join join = new Join(entity.getHistoryTable(), entity.getHistoryDiffTable(), new String[]{"HISTORYID"}, new String[]{"HISTORYID"}, Join.LEFT_JOIN);			//No I18N
            historySelectQuery.addJoin(join);
            historySelectQuery.addSelectColumn(Column.getColumn(entity.getHistoryDiffTable(), "*"));
            Criteria entityIdCriteria = new Criteria(Column.getColumn(entity.getHistoryTable(), "ENTITYID"), id, QueryConstants.EQUAL);
            Criteria entityCriteria = new Criteria(Column.getColumn(entity.getHistoryTable(), "ENTITY"), entity.getName(), QueryConstants.EQUAL);
            Criteria piiFieldCriteria = new Criteria(Column.getColumn(entity.getHistoryDiffTable(), "COLUMNNAME"), piiFieldNames.toArray(), QueryConstants.IN);

            historySelectQuery.setCriteria(entityIdCriteria.and(entityCriteria).and(piiFieldCriteria));
            DataObject dataObject = DataAccessUtil.getInstance().get(historySelectQuery);
            Iterator iterator = dataObject.getRows(entity.getHistoryDiffTable());
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                // Only columns that already hold a value are replaced, so an empty side of a diff
                // stays empty instead of showing the anonymous value.
                if(row.get("PREV_VALUE") != null) {
                    row.set("PREV_VALUE", anonymousValue);
                }
                if(row.get("CURRENT_VALUE") != null) {
                    row.set("CURRENT_VALUE", anonymousValue);
                }
                if(row.get("PREV_ENCRYPTED_VALUE") != null) {
                    row.set("PREV_ENCRYPTED_VALUE", anonymousValue);
                }
                if(row.get("CURRENT_ENCRYPTED_VALUE") != null) {
                    row.set("CURRENT_ENCRYPTED_VALUE", anonymousValue);
                }
                // Rows are only marked here. The single update below writes them all in one call.
                dataObject.updateRow(row);
            }
            DataAccessUtil.getInstance().update(dataObject);
        }
    }

    /**
     *
     * @param historyDiffValues the difference values to be populated in the history
     * @param entityJson Object containing the entities in Json format
     * @param paraMap Map containing the required parameters for populating history
     * @throws Exception When any Exception occurs
     */
    public void populateAdminAuditHistory(List<FieldDiff> historyDiffValues, EntityBeanObject entityJson, Map<String, Object> paraMap) throws Exception {

        try {
            String module = (String) paraMap.get("module");
            DataObject dataObject = DataAccessUtil.getInstance().constructDataObject();
            Row historyRow = new Row("AdminAuditHistory");  // No I18N

            historyRow.set("OPERATION", paraMap.get("operation")); // No I18N
            // Owner precedence: an explicit userId in paraMap, then the current user, then 1 when
            // no user is known.
            historyRow.set("OPERATIONOWNERID", paraMap.get("userId") != null ? paraMap.get("userId") : ServiceDeskUtil.getInstance().getUserId() == null ? 1l : ServiceDeskUtil.getInstance().getUserId()); // No I18N
            historyRow.set("OPERATIONTIME", getCurrentDateTime()); // No I18N
            historyRow.set("ENTITY", module); // No I18N
            historyRow.set("ENTITYID", paraMap.get("entityId")); // No I18N
            historyRow.set("COMMENT", paraMap.get("comment")); // No I18N

            if (paraMap.containsKey("moduleName")) {
                historyRow.set("MODULE", paraMap.get("moduleName")); // No I18N
            }

            // There is no request on background threads, so IPADDRESS and USERAGENT stay unset
            // there.
            HttpServletRequest httpServletRequest = SecurityUtil.getCurrentRequest();
            if(httpServletRequest != null) {
                historyRow.set("IPADDRESS", httpServletRequest.getRemoteAddr()); //No I18N
                historyRow.set("USERAGENT", httpServletRequest.getHeader("USER-AGENT"));
            }

            dataObject.addRow(historyRow);

            if(historyDiffValues != null) {
                // The fourth argument is the audit DataObject that receives the diff rows, and the
                // sixth is the entity's own data (newDo for add, oldDo otherwise), which is read
                // only for the name field.
                this.fillHistoryDiffRow((Entity) paraMap.get("entity"), historyDiffValues, "AdminAuditHistoryDiff", dataObject, (DataObject) paraMap.get("dataObject"), historyRow, paraMap);
            }

            if(paraMap.get("captureFullJsonValue") != null && (boolean) paraMap.get("captureFullJsonValue") && entityJson != null) {
                Row historyJsonRow = new Row("AdminAuditHistoryJson"); // No I18N
                historyJsonRow.set("JSONVALUE", entityJson); // No I18N
                // The JSON snapshot is tied to the history row by the same HISTORYID.
                historyJsonRow.set("HISTORYID", historyRow.get("HISTORYID")); // No I18N
                dataObject.addRow(historyJsonRow);
            }

            Object isCommonNotification = MDHThreadLocal.getAdditionalInfo("isCommonNotification");   //No I18N
            // Common data goes to every helpdesk database through MDHSettings. Everything else is
            // added only to the current one.
            if ((isCommonNotification != null && isCommonNotification.equals("true")) || Boolean.TRUE.equals(paraMap.get("isCommonData"))) {   //No I18N

                // The integration key is applied before addAllHelpdeskData, so the copied rows
                // carry it.
                if (MDHThreadLocal.getIntegrationKey() != null) {//Apply the current integration key to the history rows
                    MDHSettings.getInstance().updateIntegrationKeyForHistoryOperation(dataObject,historyRow);
                }
                // Common data is added to all helpdesk databases
                MDHSettings.getInstance().addAllHelpdeskData(dataObject);

            } else {
                ResourcesUtil.getInstance().add(dataObject);
            }

            JSONObject userAuditObject = new JSONObject();
            userAuditObject.put("mode", "application");
            Map<String, Object> userAuditParams = (Map<String, Object>) paraMap.get("userAuditParams");

            // When userAuditParams is given, only its keys fill the user audit entry and paraMap
            // values are ignored. "mode" keeps "application" unless one of the maps overrides it.
            if(userAuditParams != null && !userAuditParams.isEmpty()) {
                if(userAuditParams.containsKey("module")) {
                    userAuditObject.put("module", userAuditParams.get("module"));
                }
                if(userAuditParams.containsKey("module_id")) {
                    userAuditObject.put("module_id", userAuditParams.get("module_id"));
                }
                if(userAuditParams.containsKey("sub_module")) {
                    userAuditObject.put("sub_module", userAuditParams.get("sub_module"));
                }
                if(userAuditParams.containsKey("name")) {
                    userAuditObject.put("name", userAuditParams.get("name"));
                }
                if(userAuditParams.containsKey("mode")) {
                    userAuditObject.put("mode", userAuditParams.get("mode"));
                }
            } else {
                userAuditObject.put("module", module);
                userAuditObject.put("module_id", paraMap.get("entityId"));
                if(paraMap.containsKey("mode")) {
                    userAuditObject.put("mode", paraMap.get("mode"));
                }
                if (paraMap.containsKey("subEntityModule")) {
                    userAuditObject.put("sub_module", paraMap.get("subEntityModule"));
                }
                if(paraMap.containsKey("name")) {
                    userAuditObject.put("name", paraMap.get("name"));
                }
            }

            String operation = (String) paraMap.get("operation");
            // The user audit entry reports "edit" and "put" as "update". Other operations pass
            // through unchanged.
            if("edit".equals(operation) || "put".equals(operation)){
                operation = "update";
            }
            userAuditObject.put("action", operation);

            if (paraMap.containsKey("isHelpDeskCreationInProcess")) {
                userAuditObject.put("isHelpDeskCreationInProcess", paraMap.get("isHelpDeskCreationInProcess"));
            }
            // The shared HISTORYID links the user audit entry to this admin history record.
            userAuditObject.put("historyId", historyRow.getLong("HISTORYID"));

            UserAuditUtil.getInstance().addUserAuditLogs(userAuditObject, null);

        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Unexpected error occurred in populating admin audit history", exception); // No I18N
            throw exception;
        }
    }

    public void fillHistoryDiffRow(Entity entity, List<FieldDiff> historyDiffValues, String hisDiff, DataObject historyDO, DataObject entityDO, Row historyRow, Map<String, Object> paraMap) throws Exception {
        String module = (String) historyRow.get("ENTITY");
        String operation = (String) historyRow.get("OPERATION");
        // A substring check, so any operation containing "edit" gets one row per field diff. All
        // other operations get a single summary row keyed by the module name.
        if (!operation.contains("edit")) {
            Row historyDiffRow = new Row(hisDiff);
            historyDiffRow.set("HISTORYID", historyRow.get("HISTORYID"));
            String nameFieldValue = null;
            if (entity != null) {
                Field nameField = EntityFields.getFieldByName(entity, "name");
                if (nameField != null) {
                    // The name is read from the entity data chosen by the caller, so a deleted
                    // entity still shows its name. paraMap values are used only when there is no
                    // name field or its value is null.
                    Row entityRow = entityDO.getRow(nameField.getTableName());
                    nameFieldValue = (String) entityRow.get(nameField.getColumnName());
                }
            }
            if (operation.contains("add")) {
                historyDiffRow.set("COLUMNNAME", module);
                historyDiffRow.set("CURRENT_VALUE", nameFieldValue != null ? nameFieldValue : paraMap.get("currentValue"));
            } else {
                String deletedColumnValue = (String) paraMap.get("deletedColumnName");
                if (deletedColumnValue == null) {
                    historyDiffRow.set("COLUMNNAME", module);
                    historyDiffRow.set("PREV_VALUE", nameFieldValue != null ? nameFieldValue : paraMap.get("previousValue"));
                } else {
                    historyDiffRow.set("COLUMNNAME", deletedColumnValue);
                    // With a deletedColumnName, the record is rewritten as an edit of that one
                    // column rather than a delete of the whole entity. The previous value then
                    // comes only from paraMap, never from the name field.
                    historyRow.set("OPERATION", "edit");
                    historyDiffRow.set("PREV_VALUE", paraMap.get("previousValue"));
                }
                historyDiffRow.set("CURRENT_VALUE", paraMap.get("currentValue"));
            }
            historyDO.addRow(historyDiffRow);
        } else if (historyDiffValues != null && !historyDiffValues.isEmpty()) {
            for (FieldDiff fieldDiff: historyDiffValues) {
                Row diffRow = new Row(hisDiff);
                Object oldVal = fieldDiff.getOldValue();
                Object newVal = fieldDiff.getNewValue();
                boolean isSCHARField = false;
                Field field = null;

                if(entity != null) {
                    field = EntityFields.getFieldByName(entity, fieldDiff.getFieldOrColName());
                    if(field != null) {
                        if(field.getType() != null && field.getType().equals("password")) {
                            // Password values are dropped on both sides, so the diff row records
                            // which field changed but not its values.
                            oldVal = newVal = null;
                        } else {
                            Column column = Column.getColumn(field.getTableName(),field.getColumnName());
                            // SCHAR columns are written to the encrypted value columns instead of
                            // the plain ones; anonymizePIIFields clears both pairs.
                            if("SCHAR".equals(column.getDataType())) {
                                isSCHARField = true;
                            }
                        }
                    }
                }

                if(oldVal != null) {
                    diffRow.set(isSCHARField ? "PREV_ENCRYPTED_VALUE" : "PREV_VALUE", oldVal);
                }
                if(newVal != null) {
                    diffRow.set(isSCHARField ? "CURRENT_ENCRYPTED_VALUE" : "CURRENT_VALUE", newVal);
                }
                diffRow.set("COLUMNNAME", fieldDiff.getFieldOrColName());
                diffRow.set("HISTORYID", historyRow.get("HISTORYID"));
                historyDO.addRow(diffRow);
            }
        }
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCurrentDateTime() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Returns the fieldDiffs obtained from the entity history of data object from columns.
     * @param oldDo - {@link DataObject} holding the old values of row.
     * @param newDo - {@link DataObject} holding the new values of row.
     * @param historyMapping - {@link JSONObject} containing table name and its field mapping details.
     * #Table name as key and value as JSON array of field details.
     * #Each field detail holds an optional "identifiers" JSON (column name and value used to pick the row)
     * #and a "targets" JSON mapping column name to its history field name.
     * #Sample JSON :
     * {"table":[{"identifiers":{"column":"value"},"targets":{"columnName_orig":"column_name_in_history"}}]}
     * @return ArrayList<FieldDiff> containing the list of history field diff.
     * @throws DataAccessException when the rows cannot be read
     */
    public static ArrayList<FieldDiff> getFieldDiffForNonEntities(DataObject oldDo, DataObject newDo,
                                                                  JSONObject historyMapping) throws DataAccessException {
        // Without old data, the whole newDo acts as the diff source, so every mapped column
        // present in it is treated as new.
        DataObject diffDo = oldDo!= null && !oldDo.isEmpty()? oldDo.diff(newDo) : newDo;
        ArrayList<FieldDiff> fieldDiffs = new ArrayList<>();
        for (String tableName : historyMapping.keySet()) {
            if (diffDo.containsTable(tableName)) {
                JSONArray fields = (JSONArray) historyMapping.get(tableName);
                for(Object obj : fields) {
                    JSONObject field = (JSONObject) obj;
                    JSONObject identifiers = field.optJSONObject("identifiers");
                    Criteria finalCriteria = null;
                    Row row;
                    if (identifiers != null) {
                        for (String columnName : identifiers.keySet()) {
                            Criteria criteria = new Criteria(Column.getColumn(tableName, columnName), identifiers.getString(columnName), QueryConstants.EQUAL);
                            if (finalCriteria == null) {
                                finalCriteria = criteria;
                            } else {
                                finalCriteria = finalCriteria.and(criteria);
                            }
                        }
                        // All identifier columns must match together. Values are compared as
                        // strings taken from the mapping.
                        row = diffDo.getRow(tableName, finalCriteria);
                    } else {
                        row = diffDo.getFirstRow(tableName);
                    }
                    if (row != null) {
                        JSONObject targets = field.getJSONObject("targets");
                        Row oldRow = oldDo != null && !oldDo.isEmpty() ? (finalCriteria != null ? oldDo.getRow(tableName, finalCriteria) : oldDo.getFirstRow(tableName)) : null;
                        for (String columnName : targets.keySet()) {
                            // String.valueOf turns a null column into the text "null", so a column
                            // that is null in both states gives no diff. With no old data, or a
                            // row added since (none in the old data), oldValue stays a real null:
                            // new value "x" gives FieldDiff(name, null, "x").
                            String oldValue = oldRow != null ? String.valueOf(oldRow.get(columnName)) : null;
                            // newDo must contain the row matched in diffDo. The lookup is not
                            // null-checked.
                            String newValue = String.valueOf(finalCriteria != null ? newDo.getRow(tableName, finalCriteria).get(columnName) : newDo.getFirstRow(tableName).get(columnName));
                            if (!Objects.equals(oldValue, newValue)) {
                                String historyFieldName = targets.getString(columnName);
                                fieldDiffs.add(new FieldDiff(historyFieldName, oldValue, newValue));
                            }
                        }
                    }
                }
            }
        }
        return fieldDiffs;
    }

    /**
     * gcFields maps a history field name to [category, parameter]. For example, {"f":["C","P"]}
     * gives
     * {"GlobalConfig":[{"identifiers":{"CATEGORY":"C","PARAMETER":"P"},"targets":{"PARAMVALUE":"f"}}]}.
     */
    public static JSONObject getJsonForGlobalConfig(JSONObject gcFields) {
        JSONObject historyMapping = new JSONObject();
        JSONArray fields = new JSONArray();
        for(String fieldName : gcFields.keySet()) {
            JSONObject field = new JSONObject();
            JSONObject identifiers = new JSONObject();
            identifiers.put("CATEGORY", ((JSONArray)gcFields.get(fieldName)).get(0));
            identifiers.put("PARAMETER", ((JSONArray)gcFields.get(fieldName)).get(1));
            field.put("identifiers",identifiers);
            JSONObject targets = new JSONObject();
            targets.put("PARAMVALUE", fieldName);
            field.put("targets",targets);
            fields.put(field);
        }
        historyMapping.put("GlobalConfig",fields);
        return historyMapping;
    }

    public static HashMap<String, Object> getParamMapForAdminAudit(String operation, String module, Long entityId, String current_value) {
        return getParamMapForAdminAudit(operation, module, entityId, current_value,null,null);
    }

    public static HashMap<String, Object> getParamMapForAdminAudit(String operation, String module, Long entityId, String current_value, String entity, Boolean isCommonData) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("entityId", entityId);
        // A null module is stored as an empty string.
        paramMap.put("module", module == null ? "" : module);
        paramMap.put("operation", operation);
        // currentValue is set only for operations containing "add". "name" is set whenever a value
        // is given, for any operation.
        if (operation.contains("add")) {
            paramMap.put("currentValue", current_value);
        }
        if (current_value != null) {
            paramMap.put("name", current_value);
        }
        if(entity != null) {
            Entity entityModule = Entity.getByName(entity);
            paramMap.put("entity", entityModule);
        }
        // Stored even when null. A null or false value keeps the history on the current helpdesk
        // only, unless the common notification flag is set.
        paramMap.put("isCommonData", isCommonData);
        return paramMap;
    }

    /**
     * Used for boolean data. This method removes the old value of diffs whose new value is true/false.
     * @param fieldDiffs ArrayList of FieldDiffs
     */
    public static void removeOldValuesForBooleanData(ArrayList<FieldDiff> fieldDiffs){
        // Each matching diff is replaced at the same index, so list order and size stay the same.
        // For example, ("f", "false", "true") becomes ("f", null, "true").
        for(int i=0 ; i< fieldDiffs.size() ; i++){
            if("true".equals(fieldDiffs.get(i).getNewValue()) || "false".equals(fieldDiffs.get(i).getNewValue())) {
                FieldDiff fieldDiff = fieldDiffs.remove(i);
                fieldDiffs.add(i, new FieldDiff(fieldDiff.getFieldOrColName(), null, fieldDiff.getNewValue()));
            }
        }
    }

}
