/*
 * Validates a module definition before it is saved. For a non-default module, doFieldValidation
 * first adds the category prefix to name and api_plural_name when a prefix is given. It then
 * checks the name pair and the display-name pair for case-insensitive clashes with other records.
 * When the category's field_shareable config is false, it rejects custom fields already mapped to
 * other modules, and it finishes with the parent validation. doIndividualUniqueCheck returns true
 * for the four name fields, so only the batch check covers them. Subclasses switch prefixing and
 * display-name scoping on through the two hook methods, which here return null and false.
 */
package com.calvodex.sdpod.v3api.entity.validator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldTypes;
import com.calvodex.sdpod.v3api.handlerimpl.PreDefaultEntityHandler;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleValidator extends DefaultEntityValidator {

    public static final String NAME = "name";
    public static final String API_PLURAL_NAME = "api_plural_name";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DISPLAY_PLURAL_NAME = "display_plural_name";

    public ModuleValidator(Entity entity) {
        super(entity);
    }

    /**
     * Returning null turns prefixing off in doFieldValidation; a subclass returning "cm" would
     * turn the name "asset" into "cm_asset".
     */
    public String getPrefixForCategory() {
        return null;
    }

    /**
     * When true, the display-name clash query is narrowed by the entity handler's
     * applyEntityScope, so display names need only be distinct within that scope.
     */
    protected boolean isDisplayNameUniqueInCategory(EntityBeanObject currentBean) {
        return false;
    }

    @Override
    public boolean doFieldValidation(Map<String, FieldDiff> diff, APIRequest apiRequest, EntityBeanObject currentBean) throws Exception {
        // The category name is read up front because it picks the field_shareable config below.
        String category = currentBean.getEntityBeanObject("category").getString("name");
        // Default modules keep their names exactly as given.
        if (!currentBean.optBoolean("is_default")) {
            String prefix = getPrefixForCategory();
            // The startsWith test keeps an update from prefixing twice: with prefix "cm", "asset"
            // becomes "cm_asset" while "cm_asset" stays as is. Any name already starting with the
            // prefix, even without the underscore, is left alone.
            if (prefix != null && !currentBean.isNull(NAME) && !currentBean.getString(NAME).startsWith(prefix)) {
                currentBean.put(NAME, prefix + "_" + currentBean.getString(NAME));
            }
            if (prefix != null && !currentBean.isNull(API_PLURAL_NAME) && !currentBean.getString(API_PLURAL_NAME).startsWith(prefix)) {
                currentBean.put(API_PLURAL_NAME, prefix + "_" + currentBean.getString(API_PLURAL_NAME));
            }
        }
        // Prefixing has to happen first so that this clash check sees the names as they will be
        // stored; names are checked without entity scoping.
        doBatchUniqueCheck(this.entity, currentBean.getId(), Arrays.asList(this.entity.getFieldByName(NAME), this.entity.getFieldByName(API_PLURAL_NAME)), currentBean, diff, false);
        doBatchUniqueCheck(this.entity, currentBean.getId(), Arrays.asList(this.entity.getFieldByName(DISPLAY_NAME), this.entity.getFieldByName(DISPLAY_PLURAL_NAME)), currentBean, diff,isDisplayNameUniqueInCategory(currentBean));

        // A missing config (null) puts no limit on sharing fields; only an explicit false runs the
        // check below.
        Boolean isFieldSharable = (Boolean)AdditionalFieldUtil.getConfig(category, "field_shareable");
        JSONArray fieldArray = currentBean.isNull("fields") ? null : currentBean.getJSONArray("fields");
        if (isFieldSharable != null && !isFieldSharable && fieldArray != null && !fieldArray.isEmpty()) {
            List<Long> fieldIds = new ArrayList<>();
            for (int i = 0; i < fieldArray.length(); i++) {
                JSONObject fieldJSON = fieldArray.getJSONObject(i);
                fieldIds.add(fieldJSON.getLong("id"));
            }
            List<Long> existingFieldIds = new ArrayList<>();
            Criteria fieldIdCrit = new Criteria(Column.getColumn("EntityFieldMapping", "FIELD_ID"), fieldIds.toArray(), QueryConstants.IN);
            // On update, mappings to this module and to its parent modules are left out, so fields
            // it already owns or inherits do not count as taken.
            if (apiRequest.operation.equals(EntityOperation.UPDATE)) {
                Long entityId = currentBean.getId();
                List<Long> parentIds = CustomModuleUtil.getParentModules(entityId);
                // The module's own id joins the excluded ids, so fields already mapped to it pass.
                parentIds.add(entityId);
                fieldIdCrit = fieldIdCrit.and(new Criteria(Column.getColumn("EntityFieldMapping", "ENTITY_ID"), parentIds.toArray(), QueryConstants.NOT_IN));
            }
            Iterator<Row> rows = DataAccessUtil.getInstance().get("EntityFieldMapping", fieldIdCrit).getRows("EntityFieldMapping");
            rows.forEachRemaining(row -> existingFieldIds.add(row.getLong("FIELD_ID")));
            if (!existingFieldIds.isEmpty()) {
                // Fields mapped elsewhere that are non-UDF column aliases are system fields and
                // may be shared, so they are dropped from the offending list.
                fieldIdCrit = new Criteria(Column.getColumn("ColumnAliases", "COLUMNALIASESID"), existingFieldIds.toArray(), QueryConstants.IN);
                fieldIdCrit = fieldIdCrit.and(new Criteria(Column.getColumn("ColumnAliases", "IS_UDF"), false, QueryConstants.EQUAL));
                List<Long> duplicateFieldIds = new ArrayList<>();
                rows = DataAccessUtil.getInstance().get("ColumnAliases", fieldIdCrit).getRows("ColumnAliases");
                rows.forEachRemaining(row -> duplicateFieldIds.add(row.getLong("COLUMNALIASESID")));
                existingFieldIds.removeAll(duplicateFieldIds);
                if (!existingFieldIds.isEmpty()) {
                    // Example: fields 10, 11 and 12 are sent, 11 and 12 are mapped to another
                    // module, and 12 is non-UDF, so the error lists [11].
                    throw new SDPAPIException("field ids: " + existingFieldIds.toString(), 4001,"fields");
                }
            }
        }
        return super.doFieldValidation(diff, apiRequest, currentBean);
    }

    /**
     * Builds one query from an equality criterion per field and rejects the input when any other
     * row matches one of its values. Only fields with a non-null value, and, when a diff is given,
     * only fields present in the diff are checked. An update that leaves the names unchanged
     * therefore runs no query.
     */
    private void doBatchUniqueCheck(Entity entity, Long entityID, List<Field> fieldsToCheck, EntityBeanObject inputJSON, Map<String, FieldDiff> diff, boolean applyEntityScoping) throws DataAccessException, Exception {
        Field identifierField = EntityFields.getIdentifierField(entity);
        List<Field> fieldsToProcess = new ArrayList<>();
        for (Field field : fieldsToCheck) {
            Object fieldValue = FieldTypes.valueOf(field, inputJSON.opt(field));
            if (fieldValue != null && fieldValue != JSONObject.NULL && (diff == null || diff.containsKey(field.getName()))) {
                fieldsToProcess.add(field);
            }
        }
        // With nothing to check, no query is run.
        if (fieldsToProcess.isEmpty()) {
            return;
        }
        Criteria combinedCriteria = null;
        for (Field field : fieldsToProcess) {
            Object fieldValue = FieldTypes.valueOf(field, inputJSON.opt(field));
            Column col = Column.getColumn(field.getTableName(), field.getColumnName());
            Criteria fieldCriteria = new Criteria(col, fieldValue, QueryConstants.EQUAL, false);
            combinedCriteria = APIFrameworkUtil.mergeCriteria(combinedCriteria, fieldCriteria, false);
        }
        // The query is built on the first field's table, so all fields passed in one call are
        // expected to live in that table.
        SelectQuery sq = QueryConstructor.get(fieldsToProcess.get(0).getTableName(), combinedCriteria);
        if (applyEntityScoping) {
            ((PreDefaultEntityHandler) entity.getHandlerInstance()).applyEntityScope(sq);
        }
        DataObject dobj = DataAccessUtil.getInstance().get(sq);
        if (!dobj.isEmpty()) {
            Iterator<Row> rowIter = dobj.getRows(identifierField.getTableName());
            while (rowIter.hasNext()) {
                Row row = rowIter.next();
                // The record being updated does not clash with itself, e.g. when only the case of
                // its name changes.
                if (entityID != null && entityID.equals(row.get(identifierField.getColumnName()))) {
                    continue;
                }
                JSONObject jsonObject = row.getAsJSON();

                for (Field field : fieldsToProcess) {
                    // Row JSON keys are the lower-cased column names, so the column name is
                    // lower-cased before lookup.
                    Object fieldValue = jsonObject.opt(field.getColumnName().toLowerCase());
                    fieldValue = FieldTypes.valueOf(field, fieldValue);
                    // Values are compared per field, ignoring case as the query does, so the error
                    // names the exact field that clashes, not just the row.
                    if (fieldValue != null && String.valueOf(fieldValue).equalsIgnoreCase(String.valueOf(inputJSON.opt(field))) ) {
                        throw new SDPAPIException(4008, field.getName());
                    }
                }

            }
        }
    }

    @Override
    protected boolean doIndividualUniqueCheck(Field field, EntityOperation oper, Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {
        // These four are already covered by doBatchUniqueCheck in doFieldValidation.
        if (Arrays.asList(NAME,API_PLURAL_NAME,DISPLAY_NAME,DISPLAY_PLURAL_NAME).contains(field.getName())) {
            return true;
        }
        return super.doIndividualUniqueCheck(field, oper, diff, currentBean);
    }

    /**
     * The body is empty and does not call super, so the parent's preprocessing never runs for
     * modules.
     */
    @Override
    public void preProcess(Map<String, FieldDiff> diff, EntityBeanObject currentBean) throws Exception {

    }
}
