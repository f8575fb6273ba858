/*
 * Static helpers that read parts of the API request held by APIContext: its operation, entity,
 * input data, list info and its filter_by block, navigation info, parent sub-request chain,
 * transient values, user id and result data. Most helpers come as layered overloads. The
 * no-argument form fetches the context request and passes it to the APIRequest form, which steps
 * down to the InputData, ListInfo or NavigationInfo form. Each layer returns null when its input
 * is null, so a missing request yields null instead of an exception. Parent lookups try the parent
 * sub-request first and then fall back to navigation info.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CommonAPIRequestUtil {
	private static final Logger LOGGER = Logger.getLogger(CommonAPIRequestUtil.class.getName());

	/**
	 * Singleton holder, set lazily by getInstance; every helper is static, so the instance carries
	 * no request state.
	 */
	private static CommonAPIRequestUtil util = null;

	/**
	 * The whole method is synchronized, so concurrent first calls create one instance. If
	 * construction throws, the error is logged and util stays null, so that call returns null and
	 * a later call tries again.
	 */
	public static synchronized CommonAPIRequestUtil getInstance() {
		if (util == null) {
			try {
				if (util == null) {
					util = new CommonAPIRequestUtil();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		return util;
	}

	/**
	 * Every no-argument overload below starts from this request, so they all see whatever
	 * APIContext holds at the moment of the call.
	 */
	public static APIRequest getAPIRequest() {
		return APIContext.getAPIRequest();
	}

	/**
	 * Returns a three-valued Boolean, where null means there is no request. Unboxing that null
	 * into a primitive boolean throws NullPointerException.
	 */
	public static Boolean isInternal(APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.isInternalCall();
		}
		return null;
	}

	public static Boolean isInternal() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return isInternal(apiRequest);
	}

	public static String getConvenienceOperationName(APIRequest apiRequest) {
		return apiRequest == null ? null : apiRequest.convenienceOperationName;
	}

	public static EntityOperation getOperation(APIRequest apiRequest) {
		return apiRequest == null ? null : apiRequest.operation;
	}

	public static String getOperationName(EntityOperation entityOperation) {
		return entityOperation == null ? null : entityOperation.name();
	}

	/**
	 * The result is whatever CommonUtil.isEqual gives for ADD against the argument. The GET,
	 * UPDATE and DELETE families repeat this pattern, each with operation, request and context
	 * overloads.
	 */
	public static Boolean isAddOperation(EntityOperation entityOperation) {
		return CommonUtil.isEqual(EntityOperation.ADD, entityOperation);
	}

	public static Boolean isAddOperation(APIRequest apiRequest) {
		EntityOperation entityOperation = getOperation(apiRequest);
		return isAddOperation(entityOperation);
	}

	public static Boolean isAddOperation() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return isAddOperation(apiRequest);
	}

	public static Boolean isGetOperation(EntityOperation entityOperation) {
		return CommonUtil.isEqual(EntityOperation.GET, entityOperation);
	}

	public static Boolean isGetOperation(APIRequest apiRequest) {
		EntityOperation entityOperation = getOperation(apiRequest);
		return isGetOperation(entityOperation);
	}

	public static Boolean isGetOperation() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return isGetOperation(apiRequest);
	}

	public static Boolean isUpdateOperation(EntityOperation entityOperation) {
		return CommonUtil.isEqual(EntityOperation.UPDATE, entityOperation);
	}

	public static Boolean isUpdateOperation(APIRequest apiRequest) {
		EntityOperation entityOperation = getOperation(apiRequest);
		return isUpdateOperation(entityOperation);
	}

	public static Boolean isUpdateOperation() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return isUpdateOperation(apiRequest);
	}

	public static Boolean isDeleteOperation(EntityOperation entityOperation) {
		return CommonUtil.isEqual(EntityOperation.DELETE, entityOperation);
	}

	public static Boolean isDeleteOperation(APIRequest apiRequest) {
		EntityOperation entityOperation = getOperation(apiRequest);
		return isDeleteOperation(entityOperation);
	}

	public static Boolean isDeleteOperation() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return isDeleteOperation(apiRequest);
	}

	public static Entity getEntity(APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.entity;
		}
		return null;
	}

	/**
	 * Reads the request's own entityId. getParentEntityID applies this same read to the parent
	 * sub-request.
	 */
	public static Long getEntityID(APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.entityId;
		}
		return null;
	}

	/**
	 * Uses the request's entity-or-relationship name, which can differ from the Entity.getName
	 * value returned by the Entity overload further down.
	 */
	public static String getEntityName(APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.getEntityOrRelationshipName();
		}
		return null;
	}

	public static String getEntityName() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return getEntityName(apiRequest);
	}

	public static InputData getInputData(APIRequest apiRequest) {
		return apiRequest == null ? null : apiRequest.inputData;
	}

	public static InputData getInputData() {
		return getInputData(getAPIRequest());
	}

	public static String getContextParam(InputData inputData) {
		return inputData == null ? null : inputData.getContextParam();
	}

	public static String getContextParam(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getContextParam(inputData);
	}

	public static String getContextParam() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return getContextParam(apiRequest);
	}
	
	
	
	/**
	 * Reads the bean object that the input data holds as current; null when there is no request or
	 * no input data.
	 */
	public static EntityBeanObject getCurrentBeanObject(InputData inputData) {
		return inputData == null ? null : inputData.getCurrentBeanObject();
	}
	
	public static EntityBeanObject getCurrentBeanObject(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getCurrentBeanObject(inputData);
	}
	
	public static EntityBeanObject getCurrentBeanObject() {
		APIRequest apiRequest = APIContext.getAPIRequest();
		return getCurrentBeanObject(apiRequest);
	}

	/**
	 * Returns the ListInfo wrapper field. getListInfoObject below unwraps it into its JSONObject.
	 */
	public static ListInfo getListInfo(InputData inputData) {
		return inputData == null ? null : inputData.listInfoObj;
	}

	public static ListInfo getListInfo(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getListInfo(inputData);
	}

	public static ListInfo getListInfo() {
		return getListInfo(getAPIRequest());
	}

	public static JSONObject getListInfoObject(ListInfo listInfo) {
		return listInfo == null ? null : listInfo.getListInfo();
	}

	public static JSONObject getListInfoObject(InputData inputData) {
		ListInfo listInfo = getListInfo(inputData);
		return getListInfoObject(listInfo);
	}

	public static JSONObject getListInfoObject(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getListInfoObject(inputData);
	}

	public static JSONObject getListInfoObject() {
		return getListInfoObject(getAPIRequest());
	}

	/**
	 * The required-field list comes straight from ListInfo.getRequiredFields; null whenever any
	 * link in request, input data or list info is missing.
	 */
	public static List<String> getRequiredFields(ListInfo listInfo) {
		return listInfo == null ? null : listInfo.getRequiredFields();
	}

	public static List<String> getRequiredFields(InputData inputData) {
		ListInfo listInfo = getListInfo(inputData);
		return getRequiredFields(listInfo);
	}

	public static List<String> getRequiredFields(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getRequiredFields(inputData);
	}

	public static List<String> getRequiredFields() {
		return getRequiredFields(getAPIRequest());
	}

	/**
	 * Yields the nested "filter_by" object only when CommonUtil.isValidJSONObject accepts the list
	 * info. org.json's optJSONObject gives null when the key is absent or is not an object.
	 * Example: {"filter_by":{"name":"open","id":5}} yields {"name":"open","id":5}.
	 */
	public static JSONObject getFilterByFromListInfo(JSONObject listInfoObject) {
		JSONObject filterBy = null;
		if (CommonUtil.isValidJSONObject(listInfoObject)) {
			filterBy = listInfoObject.optJSONObject("filter_by");
		}
		return filterBy;
	}

	public static JSONObject getFilterBy(ListInfo listInfo) {
		JSONObject listInfoObject = getListInfoObject(listInfo);
		return getFilterByFromListInfo(listInfoObject);
	}

	public static JSONObject getFilterBy(InputData inputData) {
		ListInfo listInfo = getListInfo(inputData);
		return getFilterBy(listInfo);
	}

	public static JSONObject getFilterBy(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getFilterBy(inputData);
	}

	public static JSONObject getFilterBy() {
		return getFilterBy(getAPIRequest());
	}

	/**
	 * org.json's optString returns an empty string when "name" is absent. A valid filter_by
	 * without a name therefore gives "", and null comes only when the object fails validation.
	 */
	public static String getFilterByName(JSONObject filterByObject) {
		String filterByName = null;
		if (CommonUtil.isValidJSONObject(filterByObject)) {
			filterByName = filterByObject.optString("name");
		}
		return filterByName;
	}

	/**
	 * Reads "filter_by" directly instead of calling getFilterByFromListInfo, but gets the same
	 * object. A missing filter_by then reaches getFilterByName as null and ends as null.
	 */
	public static String getFilterByNameFromListInfo(JSONObject listInfoObject) {
		String filterByName = null;
		if (CommonUtil.isValidJSONObject(listInfoObject)) {
			JSONObject filterByObject = listInfoObject.optJSONObject("filter_by");
			filterByName = getFilterByName(filterByObject);
		}
		return filterByName;
	}

	public static String getFilterByName(ListInfo listInfo) {
		JSONObject listInfoObject = getListInfoObject(listInfo);
		return getFilterByNameFromListInfo(listInfoObject);
	}

	public static String getFilterByName(InputData inputData) {
		ListInfo listInfo = getListInfo(inputData);
		return getFilterByName(listInfo);
	}

	public static String getFilterByName(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getFilterByName(inputData);
	}

	public static String getFilterByName() {
		return getFilterByName(getAPIRequest());
	}

	/**
	 * optLong returns 0 when "id" is absent or not numeric. For example, {"name":"open"} gives 0L,
	 * while null appears only when the object fails validation.
	 */
	public static Long getFilterByID(JSONObject filterByObject) {
		Long filterByID = null;
		if (CommonUtil.isValidJSONObject(filterByObject)) {
			filterByID = filterByObject.optLong("id");
		}
		return filterByID;
	}

	/**
	 * Unlike the name variant, this one goes through getFilterByFromListInfo, so the list info
	 * object is validated twice along the way.
	 */
	public static Long getFilterByIDFromListInfo(JSONObject listInfoObject) {
		Long filterByID = null;
		if (CommonUtil.isValidJSONObject(listInfoObject)) {
			JSONObject filterByObject = getFilterByFromListInfo(listInfoObject);
			filterByID = getFilterByID(filterByObject);
		}
		return filterByID;
	}

	public static Long getFilterByID(ListInfo listInfo) {
		JSONObject listInfoObject = getListInfoObject(listInfo);
		return getFilterByIDFromListInfo(listInfoObject);
	}

	public static Long getFilterByID(InputData inputData) {
		ListInfo listInfo = getListInfo(inputData);
		return getFilterByID(listInfo);
	}

	public static Long getFilterByID(APIRequest apiRequest) {
		InputData inputData = getInputData(apiRequest);
		return getFilterByID(inputData);
	}

	public static NavigationInfo getNavigationInfo(APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.navigationInfo;
		}
		return null;
	}

	public static NavigationInfo getNavigationInfo() {
		APIRequest apiRequest = getAPIRequest();
		return getNavigationInfo(apiRequest);
	}

	/**
	 * Parent ID as recorded in navigation info. It is independent of getParentEntityID, which
	 * reads the parent sub-request instead.
	 */
	public static Long getParentID(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getParentId();
		}
		return null;
	}

	public static Long getParentID(APIRequest apiRequest) {
		NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
		return getParentID(navigationInfo);
	}

	public static Long getParentID() {
		APIRequest apiRequest = getAPIRequest();
		return getParentID(apiRequest);
	}

	public static Field getParentField(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getRefField();
		}
		return null;
	}

	/**
	 * Chosen when the caller's static type is APIRequest.SubApiRequest. isSubRequest is called
	 * before any null check, so the argument must be non-null, and there is no navigation-info
	 * fallback.
	 */
	public static Field getParentField(APIRequest.SubApiRequest apiRequest) {
		if (apiRequest.isSubRequest() && apiRequest instanceof APIRequest.SubApiRequest) {
			return apiRequest.parentField;
		}
		return null;
	}
	
	/**
	 * Resolution is by static type: a caller holding an APIRequest.SubApiRequest reference gets
	 * the other overload, which has no navigation-info fallback. A null request gives null.
	 */
	public static Field getParentField(APIRequest  apiRequest) {
		Field parentField = null;
		// The cast relies on isSubRequest being true only for SubApiRequest instances; any other
		// class reporting true would throw ClassCastException here.
		if(apiRequest != null && apiRequest.isSubRequest()) {
			parentField = ((APIRequest.SubApiRequest) apiRequest).parentField;
		}
		// Falls back to the referring field of the navigation info
		if(!CommonUtil.isValid(parentField)) {
			// When the request is null, getNavigationInfo yields null, and
			// getParentField(NavigationInfo) then returns null as well.
			NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
			parentField = getParentField(navigationInfo);
		}
		return parentField;
	}

	public static Field getParentField() {
		APIRequest apiRequest = getAPIRequest();
		return getParentField(apiRequest);
	}

	public static EntityBeanObject getParentBean(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getParentBean();
		}
		return null;
	}

	public static EntityBeanObject getParentBean(APIRequest apiRequest) {
		NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
		return getParentBean(navigationInfo);
	}

	public static EntityBeanObject getParentBean() {
		APIRequest apiRequest = getAPIRequest();
		return getParentBean(apiRequest);
	}

	public static Entity getParentEntity(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getParentEntity();
		}
		return null;
	}

	/**
	 * Climbs two levels. The given navigation info describes the parent, its grandparent info
	 * describes the parent's parent, and the entity is read from that outer level.
	 */
	public static Entity getGrandParentEntity(NavigationInfo navigationInfo) {
		NavigationInfo grandNavigationInfo = getGrandNavigationInfo(navigationInfo);
		if (CommonUtil.isValid(grandNavigationInfo)) {
			return grandNavigationInfo.getParentEntity();
		}
		return null;
	}

	/**
	 * Returns the same getRefField value as getParentField(NavigationInfo); the two differ only in
	 * name.
	 */
	public static Field getReferringField(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getRefField();
		}
		return null;
	}

	/**
	 * Null when there is no navigation info or it carries no referring field.
	 */
	public static String getReferringFieldName(NavigationInfo navigationInfo) {
		Field field = getReferringField(navigationInfo);
		if (field != null) {
			return field.getName();
		}
		return null;
	}

	public static NavigationInfo getGrandNavigationInfo(NavigationInfo navigationInfo) {
		if (navigationInfo != null) {
			return navigationInfo.getGrandParentInfo();
		}
		return null;
	}

	public static NavigationInfo getGrandNavigationInfo(APIRequest apiRequest) {
		NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
		return getGrandNavigationInfo(navigationInfo);
	}

	public static NavigationInfo getGrandNavigationInfo() {
		APIRequest apiRequest = getAPIRequest();
		return getGrandNavigationInfo(apiRequest);
	}

	/**
	 * Only sub-requests have a parent request, so a top-level or null request gives null. Every
	 * parent-request helper below depends on this.
	 */
	public static APIRequest getParentAPIRequest(APIRequest apiRequest) {
		if (apiRequest != null && apiRequest.isSubRequest()) {
			return ((APIRequest.SubApiRequest) apiRequest).getParentRequest();
		}
		return null;
	}

	public static APIRequest getParentAPIRequest() {
		APIRequest apiRequest = getAPIRequest();
		return getParentAPIRequest(apiRequest);
	}

	/**
	 * Prefers the parent sub-request's entity. For a top-level request, getParentAPIRequest gives
	 * null, getEntity(null) gives null, and the navigation info's parent entity is used instead.
	 */
	public static Entity getParentEntity(APIRequest apiRequest) {
		APIRequest parentAPIRequest = getParentAPIRequest(apiRequest);
		Entity entity = getEntity(parentAPIRequest);
		if (!CommonUtil.isValid(entity)) {
			NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
			entity = getParentEntity(navigationInfo);
		}
		return entity;
	}

	/**
	 * Has no navigation-info fallback, unlike getParentEntity: a top-level request gives null even
	 * when navigation info holds a parent; getParentID reads that value.
	 */
	public static Long getParentEntityID(APIRequest apiRequest) {
		APIRequest parentAPIRequest = getParentAPIRequest(apiRequest);
		return getEntityID(parentAPIRequest);

	}

	/**
	 * Resolves the parent entity with the same sub-request-then-navigation order and returns
	 * Entity.getName, not the request-based name.
	 */
	public static String getParentEntityName(APIRequest apiRequest) {
		Entity parentEntity = getParentEntity(apiRequest);
		return getEntityName(parentEntity);
	}

	/**
	 * Looks at the grandparent level of this request's navigation info, not at the parent
	 * sub-request chain.
	 */
	public static Entity getGrandParentEntity(APIRequest apiRequest) {
		NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
		return getGrandParentEntity(navigationInfo);
	}

	public static Object getTransientValue(String key, APIRequest apiRequest) {
		if (apiRequest != null) {
			return apiRequest.getTransientValue(key);
		}
		return null;
	}

	public static Object getTransientValue(String key) {
		APIRequest apiRequest = getAPIRequest();
		return getTransientValue(key, apiRequest);
	}

	/**
	 * Reads from the parent of the context request, so a top-level request always gives null.
	 */
	public static Object getParentTransientValue(String key) {
		APIRequest parentAPIRequest = getParentAPIRequest();
		return getTransientValue(key, parentAPIRequest);
	}

	// Walks up the parent requests until one holds the given transient value
	public static Boolean hasTransientKeyInRequestHierarchy(String key, String value, APIRequest apiRequest) {
		// The walk ends with FALSE once a parent lookup returns null and isValid rejects it, or at
		// once for an invalid key or value. Example: key "k", value "v"; the child holds "w" and
		// its parent holds "v", so the child check fails, the call recurses to the parent, and the
		// result is TRUE.
		if (CommonUtil.isValidString(key) && CommonUtil.isValidString(value) && CommonUtil.isValid(apiRequest)) {
			Object transientValue = getTransientValue(key, apiRequest);
			// Equality uses value.equals, so only a stored String with the same characters
			// matches; a stored non-String object never does.
			if (value.equals(transientValue)) {
				return Boolean.TRUE;
			}
			APIRequest parentAPIRequest = getParentAPIRequest(apiRequest);
			return hasTransientKeyInRequestHierarchy(key, value, parentAPIRequest);
		}
		return Boolean.FALSE;
	}

	/**
	 * Same walk for an Object value. Matching uses value.equals, so types must agree: a Long 5 is
	 * not equal to an Integer 5 and would not match.
	 */
	public static Boolean hasTransientKeyInRequestHierarchy(String key, Object value, APIRequest apiRequest) {
		if (CommonUtil.isValidString(key) && CommonUtil.isValidString(value) && CommonUtil.isValid(apiRequest)) {
			Object transientValue = getTransientValue(key, apiRequest);
			if (value.equals(transientValue)) {
				return Boolean.TRUE;
			}
			APIRequest parentAPIRequest = getParentAPIRequest(apiRequest);
			return hasTransientKeyInRequestHierarchy(key, value, parentAPIRequest);
		}
		return Boolean.FALSE;
	}

	/**
	 * Overload resolution uses static types, so a String argument selects this form and a value
	 * typed as Object selects the next one.
	 */
	public static Boolean hasTransientKeyInRequestHierarchy(String key, String value) {
		APIRequest apiRequest = getAPIRequest();
		return hasTransientKeyInRequestHierarchy(key, value, apiRequest);
	}

	public static Boolean hasTransientKeyInRequestHierarchy(String key, Object value) {
		APIRequest apiRequest = getAPIRequest();
		return hasTransientKeyInRequestHierarchy(key, value, apiRequest);
	}

	public static String getEntityName(Entity entity) {
		if (entity != null) {
			return entity.getName();
		}
		return null;
	}

	/**
	 * Prefers the logged-in user ID from APIContext and falls back to ServiceDeskUtil only when
	 * that is null. The fallback can throw, hence the throws clause.
	 */
	public static Long getUserID() throws Exception {
		return APIContext.getLoggedInUserId() == null ? ServiceDeskUtil.getInstance().getUserId()
				: APIContext.getLoggedInUserId();
	}

	public static Long getUserID(APIRequest apiRequest) throws Exception {
		// Falls back to ServiceDeskUtil only when the request itself is null. A non-null request
		// with a null userId returns null, and APIContext's logged-in user is not consulted here.
		return apiRequest != null ? apiRequest.userId : ServiceDeskUtil.getInstance().getUserId();
	}

	/**
	 * First tries the relational field declared on the navigation info's referring field. If that
	 * is not valid, it derives one from EntityFields.getRelationshipField using this entity and
	 * the navigation parent entity.
	 */
	public static Field getRelationalField(Entity entity, NavigationInfo navigationInfo) {
		Field relationalField = null;
		Field referringField = getReferringField(navigationInfo);
		if (CommonUtil.isValid(referringField)) {
			relationalField = referringField.getRelationalField();
		}
		if (!CommonUtil.isValid(relationalField)) {
			Entity parentEntity = getParentEntity(navigationInfo);
			relationalField = EntityFields.getRelationshipField(entity, parentEntity);
		}
		return relationalField;
	}

	public static Field getRelationalField(APIRequest apiRequest) {
		Entity entity = getEntity(apiRequest);
		NavigationInfo navigationInfo = getNavigationInfo(apiRequest);
		return getRelationalField(entity, navigationInfo);
	}

	public static JSONObject getResultJSON(APIResult apiResult) {
		// Always asks for the GET form of the result JSON, whatever operation produced the result.
		return apiResult == null ? null : apiResult.getResultJSON(EntityOperation.GET);
	}

	public static EntityOrRelationshipResponse getResponse(APIResult apiResult) {
		return apiResult == null ? null : apiResult.er;
	}

	public static Object getResultData(EntityOrRelationshipResponse response) {
		return response == null ? null : response.getData();
	}

	/**
	 * Goes through the response held in the result's er field and returns its data, or null when
	 * the result or response is missing.
	 */
	public static Object getResultData(APIResult apiResult) {
		EntityOrRelationshipResponse response = getResponse(apiResult);
		return getResultData(response);
	}

}
