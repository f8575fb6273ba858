/*
 * Turns an entity's JSON metadata into persistence queries and row edits, so one generic handler
 * serves add, get, list, update, delete and the convenience GET operations. handleOperation
 * dispatches. Reads go through getBaseSelectQuery plus applyEntityScope and become beans in
 * get(id, DataObject), which resolves joined rows, mapping-table collections and output formats.
 * Writes build a bean, authorize it, check its references and run the validator; convertToDO then
 * turns the bean into rows, and the stored record is read back, logged and transformed. add and
 * update keep their failures on the request, and handleOperation rethrows them. Subclasses change
 * behaviour by overriding the protected hooks.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ErrorLogUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.common.util.SDModuleDetail;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicEntity;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldTypes;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Add, get, list, update and delete of an entity's records, from the entity metadata, through the
 * persistence layer: the identifier table's row, the tables joined to it ("joins": table, column of the
 * entity's table, ref_column), and the mapping tables of collection fields. Each operation checks the
 * licence and the roles, runs the validator on input and the transformer on output, and writes the
 * system log where the metadata names a log module. A field marked "auto" is set by the handler: the
 * current user ("current_user", on every write) or the current helpdesk ("current_helpdesk", on add;
 * none at organisation level).
 */
public class DefaultEntityHandler extends PreDefaultEntityHandler {

    public DefaultEntityHandler(Entity entity) {
        super(entity);
    }

    @Override
    public APIResult handleOperation(APIRequest apiRequest) throws Exception {
        // Licence limits are checked before any dispatch, so they also apply to the convenience
        // operations.
        checkLicenseRestrictions(apiRequest);
        // A named convenience operation takes over the whole request; the CRUD switch below is
        // never reached for it.
        if (apiRequest.convenienceOperationName != null) {
            return handleDefaultOperation(apiRequest);
        }
        switch (apiRequest.operation) {
            case ADD:
                add(apiRequest);
                break;
            case UPDATE:
                update(apiRequest);
                break;
            case DELETE:
                delete(apiRequest);
                break;
            default:
                // Any other operation is a read: without an id it lists, with an id it reads one
                // record.
                if (apiRequest.entityId == null) {
                    list(apiRequest);
                } else {
                    getOne(apiRequest);
                }
        }
        // add and update catch their own exceptions into apiRequest.exception instead of throwing,
        // so this rethrow is where their failures reach the caller.
        if (apiRequest.exception != null) {
            throw apiRequest.exception;
        }
        return apiRequest.result;
    }

    /** The built-in operations; any other name is not supported. */
    protected APIResult handleDefaultOperation(APIRequest apiRequest) throws Exception {
        DefaultOperations operation = DefaultOperations.getOperation(apiRequest.convenienceOperationName);
        // Only GET may run these operations; an unknown name and a write method both give 11002.
        if (operation == null || apiRequest.operation != EntityOperation.GET) {
            throw new SDPAPIException("mdh.unsupported.operation", 11002);
        }
        // Authorized against an empty bean, since these operations concern the entity and not a
        // stored record.
        authorize(apiRequest, entity.getNewBeanObject());
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(apiRequest.convenienceOperationName);
        switch (operation) {
            case METAINFO:
                er.setData(getMetaInfoFor(apiRequest));
                break;
            case ALLOWED_VALUES:
                er.setList(getAllowedValues(), null);
                break;
            case ALLOWED_VALUES_FOR_FIELDS:
                JSONObject values = new JSONObject();
                JSONArray fields = apiRequest.inputData.getInputJSON().optJSONArray("fields");
                // A request without a fields array yields an empty object.
                for (int i = 0; fields != null && i < fields.length(); i++) {
                    Field field = entity.getFieldByName(fields.getString(i));
                    // A UDF holder lists its dynamic fields; every other named field must be a
                    // reference, and an unknown or non-reference name gives 4001 naming that
                    // entry.
                    if (field != null && field.isUDFFieldHolder()) {
                        values.put(field.getName(), getAllowedDynamicFields(field));
                        continue;
                    }
                    if (field == null || field.getRefEntity() == null) {
                        throw new SDPAPIException(4001, fields.getString(i));
                    }
                    // The referenced entity's handler is cast to DefaultEntityHandler to reuse
                    // getAllowedValues, so that handler must be of this type or a subclass.
                    values.put(field.getName(), ((DefaultEntityHandler) field.getRefEntity().getHandlerInstance()).getAllowedValues());
                }
                er.setData(values);
                break;
            case HISTORY:
                // A null entityId, as on the collection URL, gives the history of every record of
                // the entity.
                er.setList(getHistory(apiRequest.entityId), null);
                break;
            default:
                throw new SDPAPIException("mdh.unsupported.operation", 11002);
        }
        er.addMessages(new EntityMessages());
        return setResult(apiRequest, er);
    }

    /**
     * Stores the response on the request as well as returning it, because handleOperation returns
     * apiRequest.result after the CRUD branches.
     */
    private APIResult setResult(APIRequest apiRequest, EntityOrRelationshipResponse er) {
        apiRequest.er = er;
        apiRequest.result = new APIResult(er);
        return apiRequest.result;
    }

    /** The fields a UDF holder may hold: those of the entity's modules in the new UDF flow, else the holder's own. */
    private JSONArray getAllowedDynamicFields(Field udfHolder) throws Exception {
        List<Field> dynamicFields = new ArrayList<>();
        // isNewUDFFlow is false in this class, so the base handler takes the holder's own fields.
        // A subclass that turns it on gets the fields of the entity's modules, with an empty
        // module list when the entity is not a DynamicEntity.
        if (isNewUDFFlow()) {
            List<Long> moduleIds = entity instanceof DynamicEntity ? ((DynamicEntity) entity).getModuleIds() : new ArrayList<>();
            for (LinkedHashMap<String, Field> moduleFields : getDynamicFields(udfHolder, moduleIds).values()) {
                dynamicFields.addAll(moduleFields.values());
            }
        } else {
            dynamicFields.addAll(UDFValueHandler.getDynamicFields(udfHolder).values());
        }
        JSONArray allowed = new JSONArray();
        for (Field field : dynamicFields) {
            // A reference reports the type "refer" here, as the metainfo does, rather than its
            // stored type.
            allowed.put(new JSONObject().put("name", field.getName()).put("display_name", field.getDisplayValue())
                    .put("type", field.getRefEntityName() != null ? "refer" : field.getType()));
        }
        return allowed;
    }

    /** Whether the UDF holder holds the fields of the entity's modules, through getDynamicFields. */
    protected boolean isNewUDFFlow() {
        return false;
    }

    /** The fields of the UDF holder that each of the modules holds, by module id. */
    protected Map<String, LinkedHashMap<String, Field>> getDynamicFields(Field udfHolder, List<Long> moduleIds) throws Exception {
        return UDFValueHandler.getDynamicFields(udfHolder, moduleIds);
    }

    /** The fields of the UDF holder that the modules of the category hold, by module id. */
    protected Map<String, LinkedHashMap<String, Field>> getDynamicFields(Field udfHolder, Long categoryId) throws Exception {
        List<Long> moduleIds = new ArrayList<>();
        // A null category matches no module, so the lookup then runs with an empty id list.
        for (SDModuleDetail module : CustomModuleUtil.getModuleListByPredicate(m -> categoryId != null && categoryId.equals(m.getCategoryId()))) {
            moduleIds.add(module.getId());
        }
        return UDFValueHandler.getDynamicFields(udfHolder, moduleIds);
    }

    /** The records as allowed values of a reference: only the fields of getFieldsForAllowedValues. */
    public JSONArray getAllowedValues() throws Exception {
        JSONArray values = new JSONArray();
        SelectQuery query = getBaseSelectQuery();
        // Scoped but neither filtered nor paged: every record the scope allows becomes one value.
        applyEntityScope(query);
        DataObject dataObject = DataAccessUtil.getInstance().get(query);
        for (Iterator<Row> it = dataObject.getRows(entity.getTableName()); it.hasNext(); ) {
            EntityBeanObject bean = get(getId(it.next()), dataObject);
            JSONObject value = new JSONObject();
            // Each value holds only the listed fields; a field the bean lacks is left out, because
            // JSONObject.put with a null value stores nothing.
            for (String name : getFieldsForAllowedValues()) {
                value.put(name, bean.opt(name));
            }
            values.put(value);
        }
        return values;
    }

    /** The fields of the entity with their type, display name and flags. */
    protected JSONObject getMetaInfoFor(APIRequest apiRequest) throws Exception {
        JSONObject fields = new JSONObject();
        for (Field field : entity.getFields()) {
            JSONObject info = new JSONObject().put("name", field.getName()).put("display_name", field.getDisplayValue())
                    .put("type", field.getRefEntityName() != null ? "refer" : field.getType())
                    .put("mandatory", field.isMandatory()).put("read_only", field.isReadOnly() || field.isIdentifier());
            if (field.getRefEntityName() != null) {
                info.put("ref_entity", field.getRefEntityName());
            }
            fields.put(field.getName(), info);
        }
        return new JSONObject().put("fields", fields).put("name", entity.getName()).put("plural_name", entity.getPluralName());
    }

    protected void authorize(APIRequest apiRequest, EntityBeanObject bean) throws Exception {
        // The roles come from the metadata under the operation's name; callers pass the record
        // when there is one, else an empty bean. A refusal is 4002.
        if (!isAuthorized(apiRequest.authInfo, entity.getRoles(apiRequest.operation.name()), bean, apiRequest)) {
            throw new SDPAPIException(4002);
        }
    }

    private Field idField() {
        return entity.getIdentifierField();
    }

    private Long getId(Row row) {
        return row.getLong(idField().getColumnName());
    }

    private Criteria idCriteria(Long id) {
        return new Criteria(Column.getColumn(entity.getTableName(), idField().getColumnName()), id, QueryConstants.EQUAL);
    }

    /** The entity's table with the tables the metadata joins to it, all columns. */
    public SelectQuery getBaseSelectQuery() {
        SelectQuery query = new SelectQueryImpl(Table.getTable(entity.getTableName()));
        // Selecting every column of each table lets get(id, DataObject) build the bean from this
        // one DataObject, apart from mapping collections, which are read separately.
        query.addSelectColumn(Column.getColumn(entity.getTableName(), "*"));
        JSONArray joins = entity.getDefinition().optJSONArray("joins");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            JSONObject join = joins.getJSONObject(i);
            // A left join from the entity table's column to the joined table's ref_column, so a
            // record without a joined row is still returned and its joined fields come out null.
            query.addJoin(new Join(entity.getTableName(), join.getString("table"), new String[]{join.getString("column")},
                    new String[]{join.getString("ref_column")}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(join.getString("table"), "*"));
        }
        return query;
    }

    /** The query for one record, with its id criteria. */
    public SelectQuery getSelectQueryForEntityGet(Long id) throws Exception {
        SelectQuery query = getBaseSelectQuery();
        // setCriteria replaces any criteria; the scope is merged in afterwards by getDataObject.
        query.setCriteria(idCriteria(id));
        return query;
    }

    protected DataObject getDataObject(Long id) throws Exception {
        SelectQuery query = getSelectQueryForEntityGet(id);
        // Applied after the id criteria, so an override that merges with existing criteria, as
        // CommentHandler does, keeps both; a record outside the scope then reads as missing.
        applyEntityScope(query);
        return DataAccessUtil.getInstance().get(query);
    }

    @Override
    public EntityBeanObject get(Long id) throws Exception {
        DataObject dataObject = getDataObject(id);
        return dataObject.getRow(entity.getTableName(), idCriteria(id)) == null ? null : get(id, dataObject);
    }

    /** The record of the id as a bean, from the rows of the DataObject; null when it holds none. */
    public EntityBeanObject get(Long id, DataObject dataObject) throws Exception {
        Row row = dataObject.getRow(entity.getTableName(), idCriteria(id));
        if (row == null) {
            return null;
        }
        EntityBeanObject bean = entity.getNewBeanObject();
        for (Field field : entity.getFields()) {
            Object value;
            // Three kinds of field: a mapped collection is read by its own query, a field without
            // a column is left off the bean, and a column field comes from the main row or from
            // its joined table's row.
            if (field.getMapping() != null) {
                value = getCollection(field, id);
            } else if (field.getColumnName() == null) {
                continue;
            } else {
                // The table names are compared case-insensitively, so a field's table in another
                // case still counts as the main table.
                Row source = field.getTableName().equalsIgnoreCase(entity.getTableName()) ? row : getJoinedRow(field.getTableName(), row, dataObject);
                // When a left join found no row, the field is null instead of raising an error.
                value = source == null ? null : toOutput(field, source.get(field.getColumnName()));
            }
            bean.put(field, value);
        }
        return bean;
    }

    private Row getJoinedRow(String table, Row row, DataObject dataObject) {
        JSONArray joins = entity.getDefinition().optJSONArray("joins");
        for (int i = 0; joins != null && i < joins.length(); i++) {
            JSONObject join = joins.getJSONObject(i);
            if (join.getString("table").equalsIgnoreCase(table)) {
                // Finds the joined row whose ref_column equals this row's value of the join
                // column; the first join naming the table is used, and a table named in no join
                // gives null.
                return dataObject.getRow(table, new Criteria(Column.getColumn(table, join.getString("ref_column")), row.get(join.getString("column")), QueryConstants.EQUAL));
            }
        }
        return null;
    }

    private JSONArray getCollection(Field field, Long id) throws Exception {
        JSONObject mapping = field.getMapping();
        String table = mapping.getString("table");
        // Read with its own query per record and field, not from the DataObject the record came
        // from.
        DataObject rows = DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, mapping.getString("parent_column")), id, QueryConstants.EQUAL));
        JSONArray values = new JSONArray();
        for (Iterator<Row> it = rows.getRows(table); it.hasNext(); ) {
            Object value = toOutput(field, it.next().get(mapping.getString("column")));
            // Null items are kept as JSONObject.NULL, so the array has one entry per mapping row.
            values.put(value == null ? JSONObject.NULL : value);
        }
        return values;
    }

    /** The stored value as the API shows it: ids as strings, references as partial records, dates with their display value. */
    protected Object toOutput(Field field, Object value) throws Exception {
        if (value == null) {
            return null;
        }
        // The order of the checks decides the output: a reference is resolved first, so an
        // identifier that is also a reference becomes a partial record and not a plain string.
        if (field.getRefEntityName() != null) {
            return getNameForReferEntity(new JSONObject().put("id", value.toString()), field);
        }
        if (field.isIdentifier()) {
            return value.toString();
        }
        if ("jsonobject".equals(field.getType())) {
            return new JSONObject(value.toString());
        }
        if ("jsonarray".equals(field.getType())) {
            return new JSONArray(value.toString());
        }
        if ("date".equals(field.getType()) || "datetime".equals(field.getType())) {
            // The display uses the JVM's default zone and locale. For example, a datetime of 0 in
            // a UTC zone gives {"value": "0", "display_value": "01/01/1970 12:00 AM"}, since hh is
            // the 12-hour clock.
            long time = ((Number) value).longValue();
            String pattern = "date".equals(field.getType()) ? "dd/MM/yyyy" : "dd/MM/yyyy hh:mm a";
            return new JSONObject().put("value", String.valueOf(time)).put("display_value", new SimpleDateFormat(pattern).format(new Date(time)));
        }
        return value;
    }

    /** A reference, given unresolved as {"id": ..}, as the partial record of the referenced entity. */
    protected Object getNameForReferEntity(Object value, Field field) throws Exception {
        // getLong also parses the string id that toOutput puts into the wrapper.
        return SDPAPIUtil.getRefEntityPartialData(field.getRefEntity(), ((JSONObject) value).getLong("id"));
    }

    protected void getOne(APIRequest apiRequest) throws Exception {
        // A missing record gives 4007 naming id; authorization then sees the real stored record.
        EntityBeanObject bean = get(apiRequest.entityId);
        if (bean == null) {
            throw new SDPAPIException(4007, "id");
        }
        authorize(apiRequest, bean);
        transform(apiRequest, bean);
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(entity.getName());
        er.setData(bean);
        er.addMessages(new EntityMessages());
        setResult(apiRequest, er);
    }

    private void transform(APIRequest apiRequest, EntityBeanObject bean) throws Exception {
        // A request without input data is transformed with a default ListInfo.
        entity.getTransformerInstance().transformEntityJSON(bean, apiRequest.inputData == null ? new ListInfo() : apiRequest.inputData.listInfoObj,
                getAdditionalInfo(apiRequest, bean), apiRequest.navigationInfo);
    }

    /** What the transformer gets besides the record (e.g. records that belong to it); none by default. */
    protected Map<String, Object> getAdditionalInfo(APIRequest apiRequest, EntityBeanObject bean) throws Exception {
        return null;
    }

    /**
     * The criteria of a list: the search_criteria of list_info (field, condition, value,
     * logical_operator, children) and, for a sub-entity, its parent.
     */
    protected Criteria getFilterCriteria(SelectQuery query, ListInfo listInfo, NavigationInfo navigationInfo) throws SDPAPIException {
        Criteria criteria = null;
        // search_criteria may be one object or an array of objects; any other value sets no search
        // filter.
        Object search = listInfo == null ? null : listInfo.getListInfo().opt("search_criteria");
        if (search instanceof JSONObject) {
            criteria = toCriteria((JSONObject) search);
        } else if (search instanceof JSONArray) {
            for (Object item : (JSONArray) search) {
                JSONObject json = (JSONObject) item;
                Criteria c = toCriteria(json);
                // Array items chain from left to right: each item's logical_operator joins it to
                // everything before it, and the first item's operator is ignored. For example, [A,
                // B with "or", C] gives (A or B) and C.
                criteria = criteria == null ? c : "or".equalsIgnoreCase(json.optString("logical_operator")) ? criteria.or(c) : criteria.and(c);
            }
        }
        if (navigationInfo != null && navigationInfo.getParentEntity() != null) {
            // A sub-entity list is limited to the parent's children through the field that relates
            // this entity to the parent; if there is no such field or it has no column, the parent
            // does not limit the list.
            Field parentField = com.calvodex.sdpod.v3api.entity.EntityFields.getRelationshipField(entity, navigationInfo.getParentEntity());
            if (parentField != null && parentField.getColumnName() != null) {
                criteria = SDPAPIUtil.mergeCriteria(criteria,
                        new Criteria(Column.getColumn(parentField.getTableName(), parentField.getColumnName()), navigationInfo.getParentId(), QueryConstants.EQUAL));
            }
        }
        return criteria;
    }

    private Criteria toCriteria(JSONObject search) throws SDPAPIException {
        String fieldName = search.optString("field");
        int dot = fieldName.indexOf('.');
        Field field = entity.getFieldByName(dot < 0 ? fieldName : fieldName.substring(0, dot));
        // "<reference>.<field>": a field of the referred record.
        Field valueField = dot < 0 || field == null || field.getRefEntity() == null ? field : field.getRefEntity().getFieldByName(fieldName.substring(dot + 1));
        // An unknown field, a field without a column, or an unknown or columnless referred field
        // all give 4001 naming the full field string.
        if (field == null || field.getColumnName() == null || valueField == null || valueField.getColumnName() == null) {
            throw new SDPAPIException(4001, fieldName);
        }
        String condition = search.optString("condition", "is").toLowerCase();
        // "values" wins over "value". An array becomes a list of typed items, and any conversion
        // failure becomes 4001 naming the field.
        Object value = search.opt("values") != null ? search.get("values") : search.opt("value");
        Object typed;
        try {
            if (value instanceof JSONArray) {
                List<Object> values = new ArrayList<>();
                for (Object item : (JSONArray) value) {
                    values.add(FieldTypes.valueOf(valueField, item));
                }
                typed = values;
            } else {
                typed = FieldTypes.valueOf(valueField, value);
            }
        } catch (RuntimeException e) {
            throw new SDPAPIException(4001, fieldName);
        }
        // The condition is lowercased first, so "IS" works as well. is and = become IN for a list,
        // is not and != become NOT IN; greater than takes the typed value as it is, and any other
        // condition gives 4001 naming condition.
        int comparator;
        switch (condition) {
            case "=":
            case "is":
                comparator = typed instanceof List ? QueryConstants.IN : QueryConstants.EQUAL;
                break;
            case "!=":
            case "is not":
                comparator = typed instanceof List ? QueryConstants.NOT_IN : QueryConstants.NOT_EQUAL;
                break;
            case "greater than":
                comparator = QueryConstants.GREATER_THAN;
                break;
            default:
                throw new SDPAPIException(4001, "condition");
        }
        Criteria criteria = new Criteria(Column.getColumn(valueField.getTableName(), valueField.getColumnName()), typed, comparator, !(typed instanceof String));
        // For a dotted field, the match runs on the referred table as a subquery of its ids, and
        // this entity's reference column must be IN that subquery.
        if (valueField != field) {
            Entity refEntity = field.getRefEntity();
            SelectQuery referred = new SelectQueryImpl(Table.getTable(refEntity.getTableName()));
            referred.addSelectColumn(Column.getColumn(refEntity.getTableName(), refEntity.getIdentifierField().getColumnName()));
            referred.setCriteria(criteria);
            criteria = new Criteria(Column.getColumn(field.getTableName(), field.getColumnName()), new DerivedColumn(field.getName(), referred), QueryConstants.IN);
        }
        // Each child is built recursively and joined to the criteria built so far, by its own
        // logical_operator, with and as the default.
        JSONArray children = search.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            Criteria c = toCriteria(child);
            criteria = "or".equalsIgnoreCase(child.optString("logical_operator")) ? criteria.or(c) : criteria.and(c);
        }
        return criteria;
    }

    protected void list(APIRequest apiRequest) throws Exception {
        // A list is authorized against an empty bean, since no single record is involved yet.
        authorize(apiRequest, entity.getNewBeanObject());
        ListInfo listInfo = apiRequest.inputData.listInfoObj;
        SelectQuery query = getBaseSelectQuery();
        Criteria filter = getFilterCriteria(query, listInfo, apiRequest.navigationInfo);
        query.setCriteria(SDPAPIUtil.mergeCriteria(query.getCriteria(), filter));
        // The scope is applied after the filter so that it narrows the filter and does not replace
        // it.
        applyEntityScope(query);
        JSONObject info = listInfo.getListInfo();
        // Sorting defaults to the identifier field's name; a name that is unknown or has no column
        // gives 4001 naming sort_field, and any sort_order other than desc sorts ascending.
        String sortField = info.optString("sort_field", idField().getName());
        Field sort = entity.getFieldByName(sortField);
        if (sort == null || sort.getColumnName() == null) {
            throw new SDPAPIException(4001, "sort_field");
        }
        boolean ascending = !"desc".equalsIgnoreCase(info.optString("sort_order", "asc"));
        query.addSortColumn(new SortColumn(Column.getColumn(sort.getTableName(), sort.getColumnName()), ascending));
        // The id is added as a second sort column, so rows that share a sort value keep one fixed
        // order between pages.
        if (sort != idField()) {
            query.addSortColumn(new SortColumn(Column.getColumn(entity.getTableName(), idField().getColumnName()), true));
        }
        int rowCount = listInfo.getRowCount();
        int startIndex = listInfo.getStartIndex();
        // One row beyond the page is fetched only to learn whether more exist. For example, with
        // row_count 10 the query asks for 11 rows; if 11 come back, the 11th is dropped and
        // has_more_rows is true.
        query.setRange(new Range(startIndex, rowCount + 1));
        DataObject dataObject = DataAccessUtil.getInstance().get(query);
        List<Long> ids = new ArrayList<>();
        Map<Long, Object[]> rows = new LinkedHashMap<>();
        for (Iterator<Row> it = dataObject.getRows(entity.getTableName()); it.hasNext(); ) {
            Row row = it.next();
            ids.add(getId(row));
            // A LinkedHashMap keeps the rows in list order for initListRendering; each value wraps
            // the main row.
            rows.put(getId(row), new Object[]{row});
        }
        boolean hasMoreRows = ids.size() > rowCount;
        if (hasMoreRows) {
            rows.remove(ids.remove(ids.size() - 1));
        }
        EntityTransformer transformer = entity.getTransformerInstance();
        // Called once, before any bean is transformed, with the rows of the returned page only.
        transformer.initListRendering(apiRequest, rows);
        List<String> required = listInfo.getRequiredFields();
        JSONArray list = new JSONArray();
        for (Long id : ids) {
            EntityBeanObject bean = get(id, dataObject);
            transformer.transformEntityJSON(bean, listInfo, getAdditionalInfo(apiRequest, bean), apiRequest.navigationInfo);
            // With required fields set, every other key except id is removed only after
            // transforming, so the transformer still sees the full record.
            if (required != null) {
                for (String key : new ArrayList<>(bean.keySet())) {
                    if (!required.contains(key) && !"id".equals(key)) {
                        bean.remove(key);
                    }
                }
            }
            list.put(bean);
        }
        // row_count reports how many records were returned, not how many were asked for.
        JSONObject listInfoOut = new JSONObject().put("row_count", ids.size()).put("start_index", startIndex)
                .put("has_more_rows", hasMoreRows).put("sort_field", sortField).put("sort_order", ascending ? "asc" : "desc");
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(entity.getPluralName());
        er.setList(list, listInfoOut);
        er.addMessages(new EntityMessages());
        setResult(apiRequest, er);
    }

    /** The input of the entity, or 4012 naming the entity when the request has none. */
    private JSONObject getEntityInput(APIRequest apiRequest) throws SDPAPIException {
        JSONObject input = apiRequest.inputData == null ? null : apiRequest.inputData.getEntityInput();
        if (input == null) {
            throw new SDPAPIException(4012, entity.getName());
        }
        return input;
    }

    /** Adds the record of the input; a failure is kept in the request (apiRequest.exception). */
    public void add(APIRequest apiRequest) {
        try {
            EntityBeanObject bean = EntityBeanObject.getNewBeanObject(entity, getEntityInput(apiRequest), apiRequest.navigationInfo);
            NavigationInfo nav = apiRequest.navigationInfo;
            Field parentField = nav == null ? null : com.calvodex.sdpod.v3api.entity.EntityFields.getRelationshipField(entity, nav.getParentEntity());
            // For a sub-entity add, the parent reference is set from the URL as {"id": "<parent
            // id>"}, overriding whatever the input gave for that field.
            if (parentField != null) {
                bean.put(parentField, new JSONObject().put("id", String.valueOf(nav.getParentId())));
            }
            // Set before authorization and validation so that they, convertToDO and the
            // transformer all read this same bean from the request.
            apiRequest.inputData.setCurrentBeanObject(bean);
            authorize(apiRequest, bean);
            // The order is authorize, reference checks, validator, conversion; a failure at any of
            // these steps happens before the add, so nothing is written.
            validateRelationships(apiRequest, bean, null);
            entity.getValidatorInstance().validateAndPreProcess(null, bean);
            DataObject dataObject = convertToDO(apiRequest);
            DataAccessUtil.getInstance().add(dataObject);
            // The id is read back from the main row after the add and stored on the request for
            // the later steps.
            apiRequest.entityId = getId(dataObject.getRow(entity.getTableName()));
            apiRequest.inputData.setCurrentEntityID(apiRequest.entityId);
            // The record is read again so the log and the response show the stored values,
            // formatted by toOutput.
            EntityBeanObject result = get(apiRequest.entityId);
            populateSystemLog(result, EntityOperation.ADD, null);
            transform(apiRequest, result);
            setEntityResult(apiRequest, result);
        } catch (Exception e) {
            apiRequest.exception = e;
        }
    }

    private void setEntityResult(APIRequest apiRequest, EntityBeanObject bean) {
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(entity.getName());
        er.setData(bean);
        er.addMessages(new EntityMessages());
        setResult(apiRequest, er);
    }

    /** Runs validateRelationship on the records that the bean's reference fields name (on update, the changed ones). */
    private void validateRelationships(APIRequest apiRequest, EntityBeanObject bean, Map<String, FieldDiff> diff) throws Exception {
        for (Field field : entity.getFields()) {
            // Only writable reference fields with a value are checked, and on update only those
            // whose names appear in the diff.
            if (field.getRefEntity() == null || field.isReadOnly() || bean.isNull(field) || (diff != null && !diff.containsKey(field.getName()))) {
                continue;
            }
            Object value = bean.opt(field);
            List<Long> ids = new ArrayList<>();
            try {
                // A single value is wrapped in an array so single and multiple references share
                // one loop; items that convert to null are dropped.
                for (Object item : value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value)) {
                    Object id = FieldTypes.valueOf(field, item);
                    if (id != null) {
                        ids.add((Long) id);
                    }
                }
            } catch (RuntimeException e) {
                // A value that is no id is refused by the validator.
                continue;
            }
            // Runs even when no id remains, and then validateRelationship has nothing to check.
            validateRelationship(entity, apiRequest.entityId, field, ids.toArray(new Long[0]), apiRequest.navigationInfo);
        }
    }

    /** The fields the user gave whose values differ between the two beans, by field name. */
    public static Map<String, FieldDiff> getFieldDiff(Entity entity, EntityBeanObject oldBean, EntityBeanObject newBean) {
        Map<String, FieldDiff> diff = new LinkedHashMap<>();
        for (Field field : entity.getFields()) {
            // A field is compared when the user gave it or when the new bean holds it; on update
            // the bean is a clone of the stored record, so its stored fields are compared as well.
            if (!newBean.isUserGivenField(field.getName()) && !newBean.has(field)) {
                continue;
            }
            Object oldValue = normalize(field, oldBean.opt(field));
            Object newValue = normalize(field, newBean.opt(field));
            // Both sides are normalized first, so values held in different forms compare by their
            // typed value; a null on both sides is no change.
            if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                diff.put(field.getName(), new FieldDiff(field.getName(), oldValue, newValue));
            }
        }
        return diff;
    }

    private static Object normalize(Field field, Object value) {
        // Arrays become lists so that equals compares their typed items one by one.
        if (value instanceof JSONArray) {
            List<Object> values = new ArrayList<>();
            for (Object item : (JSONArray) value) {
                values.add(FieldTypes.valueOf(field, item));
            }
            return values;
        }
        try {
            return FieldTypes.valueOf(field, value);
        } catch (RuntimeException e) {
            // A value the field type cannot convert is compared as it is.
            return value;
        }
    }

    public void update(APIRequest apiRequest) throws Exception {
        try {
            EntityBeanObject oldBean = get(apiRequest.entityId);
            if (oldBean == null) {
                throw new SDPAPIException(4007, "id");
            }
            JSONObject input = getEntityInput(apiRequest);
            // The input is applied to a clone, so oldBean keeps the stored values for the diff,
            // the validator and the log.
            EntityBeanObject bean = oldBean.clone();
            for (String key : input.keySet()) {
                bean.putInput(key, input.get(key));
            }
            // The input's keys mark the user-given fields, which getFieldDiff and the collection
            // rule of convertToDO read.
            bean.setUserGivenFields(input.keySet());
            apiRequest.inputData.setCurrentBeanObject(bean);
            apiRequest.inputData.setCurrentEntityID(apiRequest.entityId);
            // The diff is taken before the validator runs, so any change the validator makes to
            // the bean is not in it or in the log message.
            Map<String, FieldDiff> diff = getFieldDiff(entity, oldBean, bean);
            authorize(apiRequest, bean);
            validateRelationships(apiRequest, bean, diff);
            entity.getValidatorInstance().validateAndPreProcess(oldBean, bean);
            // convertToDO reads the stored row again and sets the bean's values on it.
            DataAccessUtil.getInstance().update(convertToDO(apiRequest));
            EntityBeanObject result = get(apiRequest.entityId);
            populateSystemLog(result, EntityOperation.UPDATE, diff);
            transform(apiRequest, result);
            setEntityResult(apiRequest, result);
        } catch (Exception e) {
            apiRequest.exception = e;
        }
    }

    /** The rows of the current bean: a new row on add, the stored row with the bean's values on update, and the mapping rows of collections. */
    protected DataObject convertToDO(APIRequest apiRequest) throws Exception {
        EntityBeanObject bean = apiRequest.inputData.getCurrentBeanObject();
        boolean isAdd = apiRequest.operation == EntityOperation.ADD;
        DataObject dataObject;
        Row row;
        if (isAdd) {
            dataObject = DataAccessUtil.getInstance().constructDataObject();
            row = new Row(entity.getTableName());
            dataObject.addRow(row);
        } else {
            // On update only the main table's row is read; the bean's values are set onto it.
            dataObject = DataAccessUtil.getInstance().get(entity.getTableName(), idCriteria(apiRequest.entityId));
            row = dataObject.getRow(entity.getTableName());
        }
        for (Field field : entity.getFields()) {
            // Identifier, read-only, absent, columnless and joined-table fields are not written to
            // the main row; among these, only mapped collections are handled, below.
            if (field.isIdentifier() || field.isReadOnly() || !bean.has(field) || field.getColumnName() == null
                    || !field.getTableName().equalsIgnoreCase(entity.getTableName())) {
                // A collection is written on add, and on update only when the user gave it, so an
                // unchanged collection copied from the stored record is not rewritten.
                if (field.getMapping() != null && bean.has(field) && (isAdd || bean.isUserGivenField(field.getName()))) {
                    setCollection(dataObject, field, row, bean.opt(field), isAdd);
                }
                continue;
            }
            row.set(field.getColumnName(), FieldTypes.valueOf(field, bean.opt(field)));
        }
        // Auto fields are set after the input, so they override any given value. The current user
        // is set on every write; the helpdesk only on add, and a missing or non-positive helpdesk
        // is stored as null.
        for (Field field : entity.getFields()) {
            String auto = field.getDefinition().optString("auto");
            if ("current_user".equals(auto)) {
                row.set(field.getColumnName(), MDHThreadLocal.getUserId());
            } else if ("current_helpdesk".equals(auto) && isAdd) {
                Long helpdeskId = MDHThreadLocal.getHelpdesk();
                row.set(field.getColumnName(), helpdeskId != null && helpdeskId > 0 ? helpdeskId : null);
            }
        }
        return dataObject;
    }

    private void setCollection(DataObject dataObject, Field field, Row row, Object value, boolean isAdd) throws Exception {
        JSONObject mapping = field.getMapping();
        String table = mapping.getString("table");
        // The mapping rows point to the record through parent_column, holding the main row's id.
        Object parentId = row.get(idField().getColumnName());
        // On update the stored mapping rows are merged in and marked deleted before the given
        // items are added, so the collection is replaced, not appended to.
        if (!isAdd) {
            DataObject old = DataAccessUtil.getInstance().get(table, new Criteria(Column.getColumn(table, mapping.getString("parent_column")), parentId, QueryConstants.EQUAL));
            dataObject.merge(old);
            dataObject.deleteRows(table, null);
        }
        // A value that is not an array adds no rows; on update the old rows are already marked
        // deleted, so the collection ends up empty.
        if (!(value instanceof JSONArray)) {
            return;
        }
        for (Object item : (JSONArray) value) {
            Row mappingRow = new Row(table);
            mappingRow.set(mapping.getString("parent_column"), parentId);
            mappingRow.set(mapping.getString("column"), FieldTypes.valueOf(field, item));
            dataObject.addRow(mappingRow);
        }
    }

    protected void delete(APIRequest apiRequest) throws Exception {
        // One read serves both the bean for the checks and the rows to delete.
        DataObject dataObject = getDataObject(apiRequest.entityId);
        EntityBeanObject bean = get(apiRequest.entityId, dataObject);
        if (bean == null) {
            throw new SDPAPIException(4007, "id");
        }
        authorize(apiRequest, bean);
        // A delete may come without input data, so the entity id is recorded only when there is
        // some.
        if (apiRequest.inputData != null) {
            apiRequest.inputData.setCurrentEntityID(apiRequest.entityId);
        }
        handleDelete(dataObject, apiRequest, bean);
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(entity.getName());
        er.addMessages(new EntityMessages());
        setResult(apiRequest, er);
    }

    /** Deletes the record's rows (mapping rows of its collections first) and writes the system log. */
    protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
        // The mapping rows are deleted first with direct deletes; then the main row is marked
        // deleted in the DataObject and the update applies it.
        for (Field field : entity.getFields()) {
            JSONObject mapping = field.getMapping();
            if (mapping != null) {
                DataAccessUtil.getInstance().delete(new Criteria(Column.getColumn(mapping.getString("table"), mapping.getString("parent_column")), apiRequest.entityId, QueryConstants.EQUAL));
            }
        }
        entityDO.deleteRows(entity.getTableName(), idCriteria(apiRequest.entityId));
        DataAccessUtil.getInstance().update(entityDO);
        populateSystemLog(entityJSON, EntityOperation.DELETE);
    }

    protected void populateSystemLog(EntityBeanObject entityJSON, EntityOperation operation) {
        populateSystemLog(entityJSON, operation, null);
    }

    /** Writes a system-log row for the change when the metadata names a log module ("log_module"). */
    protected void populateSystemLog(EntityBeanObject entityJSON, EntityOperation operation, Map<String, FieldDiff> fieldDiff) {
        if (!entity.getDefinition().has("log_module")) {
            return;
        }
        HashMap<String, String> info = getSysLogInfo(entityJSON, operation, fieldDiff);
        // The record is named by its name, or by its id when it has no name.
        String name = entityJSON.optString("name", entityJSON.optString("id"));
        String user = ServiceDeskUtil.getInstance().getUserName(ServiceDeskUtil.getInstance().getUserId());
        // The verb comes from the operation name: add takes "ed", the others "d", giving added,
        // updated or deleted. For example, an update with a diff gives "<entity> '<name>' updated
        // by <user>: " followed by the diff values.
        String message = entity.getName() + " '" + name + "' " + operation.name().toLowerCase() + (operation == EntityOperation.ADD ? "ed" : "d")
                + " by " + user + (fieldDiff == null || fieldDiff.isEmpty() ? "" : ": " + fieldDiff.values());
        // The sub-module defaults to the entity's name, and the last argument is 1 for add, 2 for
        // update and 3 for any other operation.
        ErrorLogUtil.getInstance().populateSystemLog(info.get("module"), entity.getDefinition().optString("log_sub_module", entity.getName()),
                message, info.get("cause"), 2, operation == EntityOperation.ADD ? 1 : operation == EntityOperation.UPDATE ? 2 : 3);
    }

    /** The module and cause of the system-log row. */
    protected HashMap<String, String> getSysLogInfo(EntityBeanObject entityJSON, EntityOperation operation, Map<String, FieldDiff> fieldDiff) {
        HashMap<String, String> info = new HashMap<>();
        // Overridable by subclasses that need another module or a cause; the base cause is empty.
        info.put("module", entity.getDefinition().optString("log_module", "Admin"));
        info.put("cause", "");
        return info;
    }

    /** The fields whose values differ between the entity's record in the two DataObjects (either may be null or empty). */
    public List<FieldDiff> getFieldDifference(DataObject oldDO, DataObject newDO) throws Exception {
        // A null or empty DataObject counts as an empty bean, so a record that exists on one side
        // only is compared against empty values.
        EntityBeanObject oldBean = getFirstBean(oldDO);
        EntityBeanObject newBean = getFirstBean(newDO);
        return new ArrayList<>(getFieldDiff(entity, oldBean == null ? entity.getNewBeanObject() : oldBean,
                newBean == null ? entity.getNewBeanObject() : newBean).values());
    }

    private EntityBeanObject getFirstBean(DataObject dataObject) throws Exception {
        Row row = dataObject == null ? null : dataObject.getFirstRow(entity.getTableName());
        // Only the first row of the entity's table is used.
        return row == null ? null : get(getId(row), dataObject);
    }

    /**
     * The entries of the history table (history_table, with the diff rows of history_diff_table) about the
     * record, or about every record of the entity without an id, oldest first; each as transformHistoryJson
     * makes it: id, operation, by (the user), time, comment and the changed fields (name, previous and current value).
     */
    protected JSONArray getHistory(Long id) throws Exception {
        String historyTable = entity.getHistoryTable();
        String diffTable = entity.getHistoryDiffTable();
        // An entity without a history table does not support history: 11002.
        if (historyTable == null) {
            throw new SDPAPIException("mdh.unsupported.operation", 11002);
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(historyTable));
        query.addSelectColumn(Column.getColumn(historyTable, "*"));
        if (diffTable != null) {
            // A left join, so entries without diff rows still appear, each with an empty fields
            // array.
            query.addJoin(new Join(historyTable, diffTable, new String[]{"HISTORYID"}, new String[]{"HISTORYID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(diffTable, "*"));
        }
        Criteria criteria = new Criteria(Column.getColumn(historyTable, "ENTITY"), entity.getName(), QueryConstants.EQUAL);
        if (id != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(historyTable, "ENTITYID"), id, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(Column.getColumn(historyTable, "HISTORYID"), true));
        DataObject history = DataAccessUtil.getInstance().get(query);
        Entity user = Entity.getByName("user");
        // A throwaway datetime field lets toOutput format the operation time the same way as
        // record dates.
        Field time = new Field(new JSONObject().put("name", "time").put("type", "datetime"));
        JSONArray entries = new JSONArray();
        for (Iterator<Row> it = history.getRows(historyTable); it.hasNext(); ) {
            Row row = it.next();
            Long ownerId = row.getLong("OPERATIONOWNERID");
            JSONObject entry = new JSONObject().put("id", String.valueOf(row.getLong("HISTORYID"))).put("operation", row.get("OPERATION"))
                    .put("by", ownerId == null ? null : SDPAPIUtil.getRefEntityPartialData(user, ownerId))
                    .put("time", toOutput(time, row.get("OPERATIONTIME")))
                    .put("comment", row.get("COMMENT"));
            JSONArray fields = new JSONArray();
            if (diffTable != null) {
                // The diff rows of each entry are picked out of the same DataObject by its history
                // id, with no further query.
                for (Iterator<Row> diffs = history.getRows(diffTable,
                        new Criteria(Column.getColumn(diffTable, "HISTORYID"), row.get("HISTORYID"), QueryConstants.EQUAL)); diffs.hasNext(); ) {
                    Row diff = diffs.next();
                    fields.put(new JSONObject().put("name", diff.get("COLUMNNAME")).put("previous_value", diff.get("PREV_VALUE"))
                            .put("current_value", diff.get("CURRENT_VALUE")));
                }
            }
            entry.put("fields", fields);
            // The hook runs last on each entry, after its fields are filled in.
            entries.put(transformHistoryJson(entry, row));
        }
        return entries;
    }

    /** One entry of a record's history; as it was stored by default. */
    protected JSONObject transformHistoryJson(JSONObject historyJson, Row historyRowData) throws Exception {
        return historyJson;
    }
}
