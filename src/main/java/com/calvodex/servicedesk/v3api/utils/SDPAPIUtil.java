/*
 * Builds v3 API requests, runs them inside the server and shapes their results. Each invoke*
 * method builds an APIRequest through newRequest and hands it to invoke. invoke switches the
 * thread's API request and user id for the call, runs the entity's handler, and puts the old
 * values back in a finally block. Failures become an EntityOrRelationshipResponse through failure.
 * isAPICallSuccessfull and the getJSON* helpers read the outcome, and getHttpStatus with the
 * write* methods turns status codes into servlet responses.
 */
package com.calvodex.servicedesk.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.MSPThreadLocal;
import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the v3 API: texts, criteria, partial records of references, responses, and API operations
 * run in-process (the same flow as over HTTP, as an internal request, with the outer request restored).
 */
public class SDPAPIUtil {

    private static final Logger LOGGER = Logger.getLogger(SDPAPIUtil.class.getName());
    private static final SDPAPIUtil INSTANCE = new SDPAPIUtil();

    public static SDPAPIUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A new English bundle is built on each call, so the text does not follow the request's
     * locale.
     */
    public static String getI18NString(String key) {
        return new SDResourceBundle(Locale.ENGLISH).getString(key);
    }

    public static String getI18NString(String key, Object[] args) {
        return new SDResourceBundle(Locale.ENGLISH).getString(key, args);
    }

    /** The two criteria joined with AND; either may be null. */
    public static Criteria mergeCriteria(Criteria first, Criteria second) {
        return mergeCriteria(first, second, true);
    }

    /** The two criteria joined with AND (or OR when isAnd is false); either may be null. */
    public static Criteria mergeCriteria(Criteria first, Criteria second, boolean isAnd) {
        // When one side is null the other is returned as it is, and when both are null the result
        // is null; for example, mergeCriteria(null, c) gives c itself.
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return isAnd ? first.and(second) : first.or(second);
    }

    /** The referenced record as a bean of its entity holding its id and partial fields; null for a null id or no record. */
    public static EntityBeanObject getRefEntityPartialData(Entity entity, Long id) throws Exception {
        if (entity == null || id == null) {
            return null;
        }
        Field idField = entity.getIdentifierField();
        // Loads the rows whose identifier column equals id; getRow then takes the first row of the
        // entity's table, or null when none matched.
        DataObject dataObject = DataAccessUtil.getInstance().get(entity.getTableName(),
                new Criteria(Column.getColumn(entity.getTableName(), idField.getColumnName()), id, QueryConstants.EQUAL));
        Row row = dataObject.getRow(entity.getTableName());
        if (row == null) {
            return null;
        }
        EntityBeanObject bean = entity.getNewBeanObject();
        bean.put("id", String.valueOf(id));
        // Only partial fields stored in the entity's own table are copied, and the identifier is
        // skipped because id was already put as a string.
        for (Field field : EntityFields.getPartialFields(entity)) {
            if (!field.isIdentifier() && field.getColumnName() != null && field.getTableName().equalsIgnoreCase(entity.getTableName())) {
                Object value = row.get(field.getColumnName());
                if (field.getRefEntityName() != null && value != null) {
                    // A reference column holds the other record's id as a number, and it is
                    // replaced by that record's own partial bean, built by the same method. If the
                    // referenced record is gone or the field has no entity, the value becomes
                    // null.
                    value = getRefEntityPartialData(field.getRefEntity(), ((Number) value).longValue());
                }
                // A null becomes JSONObject.NULL, so the key is still present in the bean.
                bean.put(field.getName(), value == null ? JSONObject.NULL : value);
            }
        }
        return bean;
    }

    /** Runs the request through its entity's handler as an internal request; failures are kept in the request. */
    static APIRequest invoke(APIRequest request, Long userId) {
        // The thread's current API request and user are saved first, so they can be put back after
        // this nested call.
        APIRequest outer = APIContext.getAPIRequest();
        Long outerUser = MDHThreadLocal.getUserId();
        request.isInternalReq = true;
        // Calls made while an import request (marked by MDHFilter) is handled are imports.
        HttpServletRequest httpRequest = (HttpServletRequest) MSPThreadLocal.get().get(MSPThreadLocal.REQUEST);
        // With no HTTP request on the thread, isImport is false.
        request.requestPolicy.isImport = httpRequest != null && Boolean.TRUE.equals(httpRequest.getAttribute("IS_IMPORT_OPERATION"));
        // A null userId means the call runs as the outer user.
        request.userId = userId != null ? userId : outerUser;
        request.authInfo = new AuthInfo(request.userId, request.navigationInfo);
        // The thread's user and API request are switched before the handler runs, so code that
        // reads them from the thread during the call sees the inner request.
        MDHThreadLocal.setUserId(request.userId);
        APIContext.setAPIrequest(request);
        try {
            request.result = request.entity.getHandlerInstance().handleOperation(request);
            request.er = request.result.er;
        } catch (Exception e) {
            request.exception = e;
            request.er = failure(request.entity.getName(), e);
            request.result = new APIResult(request.er);
        } finally {
            // Runs in every case. With no outer request the slot is cleared instead of being left
            // holding this request.
            MDHThreadLocal.setUserId(outerUser);
            if (outer != null) {
                APIContext.setAPIrequest(outer);
            } else {
                APIContext.removeAPIRequest();
            }
        }
        return request;
    }

    /** The response of a failed operation. */
    public static EntityOrRelationshipResponse failure(String name, Exception e) {
        EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(name);
        // An SDPAPIException keeps its own status code, message and fields. Any other exception is
        // logged and reported with the generic code 5000.
        if (e instanceof SDPAPIException) {
            SDPAPIException ex = (SDPAPIException) e;
            er.addMessages(new EntityMessages(ex.getStatusCode(), ex.getMessage(), new JSONArray(ex.getFields())));
        } else {
            LOGGER.log(Level.SEVERE, "API operation failed", e);
            er.addMessages(new EntityMessages(5000, getI18NString("sdp.api.error.5000"), null));
        }
        return er;
    }

    private static APIRequest newRequest(String entityName, Long id, EntityOperation operation, JSONObject input, NavigationInfo navigationInfo) {
        Entity entity = Entity.getByName(entityName);
        APIRequest request = APIRequest.getInstance(new InputData(entity, input), navigationInfo, true, operation);
        request.entity = entity;
        request.entityId = id;
        // The path is the entity's path alone for a collection, or with "/id" added for a record:
        // entity path P with id 5 gives "P/5".
        request.reqPath = entity.getPath() + (id == null ? "" : "/" + id);
        return request;
    }

    public static APIRequest invokeGetAPI(String entityName, Long id, String path, Long userId, Boolean a, Boolean b, Boolean c, Object navigationInfo) {
        APIRequest request = newRequest(entityName, id, EntityOperation.GET, null, (NavigationInfo) navigationInfo);
        // A given path replaces the one newRequest built.
        if (path != null) {
            request.reqPath = path;
        }
        return invoke(request, userId);
    }

    public static APIRequest invokeListAPICall(String entityName, JSONObject listInfo, Object navigationInfo, Long userId, Boolean a, Boolean b) {
        // A null listInfo is sent as an empty list_info object, so the input always carries that
        // key.
        return invoke(newRequest(entityName, null, EntityOperation.GET, new JSONObject().put("list_info", listInfo == null ? new JSONObject() : listInfo),
                (NavigationInfo) navigationInfo), userId);
    }

    /** Runs an operation on a record; input holds the entity's fields. */
    public static APIRequest invokeAPICall(String entityName, Long id, EntityOperation operation, JSONObject input, Object navigationInfo, Object a, Object b,
                                           boolean c, boolean d, boolean e, Long userId, boolean f, Object g, boolean h) {
        // The fields are wrapped under the entity's name: input {"a":1} for entity x becomes
        // {"x":{"a":1}}. A null input stays null.
        JSONObject inputData = input == null ? null : new JSONObject().put(entityName, input);
        return invoke(newRequest(entityName, id, operation, inputData, (NavigationInfo) navigationInfo), userId);
    }

    /** Runs a convenience operation of an entity; input is the whole input_data. */
    public static APIRequest invokeConvenienceOperation(String entityName, Long id, Object navigationInfo, EntityOperation operation, JSONObject input,
                                                        Long userId, String operationName, Object a, boolean b, boolean c, boolean d, boolean e, Object f, boolean g) {
        APIRequest request = newRequest(entityName, id, operation, input, (NavigationInfo) navigationInfo);
        // The operation name is stored on the request, next to the generic operation type.
        request.convenienceOperationName = operationName;
        return invoke(request, userId);
    }

    /** The record as the API returns it, or null when the operation failed. */
    public static JSONObject getJSONObjectForEntity(String entityName, Long id, EntityOperation operation, Object a, Object b, boolean c, Object d) {
        // Runs as the thread's current user, since userId is null, and with no navigation info.
        APIRequest request = invoke(newRequest(entityName, id, operation, null, null), null);
        // The record is read under the entity's name in the result JSON; optJSONObject gives null
        // when that key is absent.
        return isAPICallSuccessfull(request) ? request.er.getResultJSON(operation).optJSONObject(entityName) : null;
    }

    /** The records of a list, or null when the operation failed. */
    public static JSONArray getJSONArrayForEntity(String entityName, JSONObject listInfo, Object navigationInfo, boolean a, boolean b) {
        APIRequest request = invokeListAPICall(entityName, listInfo, navigationInfo, null, a, b);
        // The records of a list sit under the entity's plural name.
        return isAPICallSuccessfull(request) ? request.er.getResultJSON(EntityOperation.GET).optJSONArray(request.entity.getPluralName()) : null;
    }

    public static boolean isAPICallSuccessfull(APIRequest request) {
        // Success needs all four: a request, no kept exception, a response, and a final status of
        // SUCCESS.
        return request != null && request.exception == null && request.er != null && request.er.getFinalStatus() == MessageType.SUCCESS;
    }

    /** The HTTP status for an API status code. */
    static int getHttpStatus(int statusCode) {
        // 4002 maps to 403 and 4007 to 404. Any code from 5000 to 5999 gives 500, and every other
        // code gives 400: for example, 5000 gives 500 and 4001 gives 400.
        if (statusCode == 4002) {
            return HttpServletResponse.SC_FORBIDDEN;
        }
        if (statusCode == 4007) {
            return HttpServletResponse.SC_NOT_FOUND;
        }
        return statusCode >= 5000 && statusCode < 6000 ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_BAD_REQUEST;
    }

    /** Writes a failed API response: response_status with the status code, the message and the fields at fault. */
    public static void writeFailureResponse(HttpServletResponse response, int statusCode, String message, JSONArray fields) throws IOException {
        // The body holds a single message inside a response_status array, and the HTTP status is
        // derived from the API code.
        JSONObject result = new JSONObject().put("response_status", new JSONArray().put(new EntityMessages(statusCode, message, fields).toJSON()));
        writeResponse(response, getHttpStatus(statusCode), result);
    }

    public static void writeResponse(HttpServletResponse response, int httpStatus, JSONObject result) throws IOException {
        // Status and content type are set before the writer is taken, because the servlet API does
        // not apply a charset given after getWriter; with this order the writer encodes UTF-8.
        response.setStatus(httpStatus);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(result.toString());
    }
}
