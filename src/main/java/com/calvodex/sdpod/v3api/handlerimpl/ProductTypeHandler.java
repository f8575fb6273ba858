/*
 * Limits product-type queries to modules whose category is one of those named in the entity
 * definition's "categories" array, and takes two extra operations away from the default handling.
 * handleDefaultOperation matches the operation name together with the request's operation kind,
 * and any other request goes to the cached handler's default. For both extra operations the record
 * must exist and pass authorize before ProductTypeApiUtil does the work. The response then always
 * ends with a success EntityMessages.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.ProductTypeApiUtil;
import com.calvodex.sdpod.v3api.utils.ProductTypeConstant;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONArray;

/**
 * Product types: the modules (EntityDefinition, with their ComponentType row) of the module categories
 * the metadata names ("categories"), served from the cache. Besides the default operations a product
 * type has get_dependencies_count (GET: its products and resources and those of its child types) and
 * activate (PUT: the type together with its parent types).
 */
public class ProductTypeHandler extends CachedEntityHandler {

    public ProductTypeHandler(Entity entity) {
        super(entity);
    }

    @Override
    public void applyEntityScope(SelectQuery query) {
        // Each category name becomes an id through CustomModuleUtil, so an array of two names
        // gives an IN list of two ids.
        JSONArray categories = entity.getDefinition().getJSONArray("categories");
        Long[] categoryIds = new Long[categories.length()];
        for (int i = 0; i < categoryIds.length; i++) {
            categoryIds[i] = CustomModuleUtil.getCategoryId(categories.getString(i));
        }
        // The category filter is ANDed onto whatever criteria the query already holds, so the
        // caller's own filters stay in force.
        query.setCriteria(SDPAPIUtil.mergeCriteria(query.getCriteria(),
                new Criteria(Column.getColumn("EntityDefinition", "CATEGORY_ID"), categoryIds, QueryConstants.IN)));
    }

    @Override
    protected APIResult handleDefaultOperation(APIRequest apiRequest) throws Exception {
        String operation = apiRequest.convenienceOperationName;
        // Both the name and the operation kind must match, so get_dependencies_count sent as PUT,
        // or activate sent as GET, falls through to the default handling.
        boolean isCount = ProductTypeConstant.GET_DEPENDENCIES_COUNT.equals(operation) && apiRequest.operation == EntityOperation.GET;
        boolean isActivate = ProductTypeConstant.ACTIVATE.equals(operation) && apiRequest.operation == EntityOperation.UPDATE;
        if (!isCount && !isActivate) {
            return super.handleDefaultOperation(apiRequest);
        }
        // A missing id short-circuits to null, so a missing id and an unknown id both end in the
        // same 4007 error on "id".
        EntityBeanObject bean = apiRequest.entityId == null ? null : get(apiRequest.entityId);
        if (bean == null) {
            throw new SDPAPIException(4007, "id");
        }
        // Authorization runs only after the record is found, so an unknown id reports 4007 before
        // any permission check.
        authorize(apiRequest, bean);
        if (isCount) {
            apiRequest.result = ProductTypeApiUtil.getInstance().getDependenciesCount(apiRequest);
            // The response is taken from the count result so that the shared step below can add
            // its messages to it.
            apiRequest.er = apiRequest.result.er;
        } else {
            ProductTypeApiUtil.getInstance().activate(apiRequest);
            apiRequest.er = new EntityOrRelationshipResponse(entity.getName());
            // The record is read again after activate so that the returned data shows its state
            // after the change.
            apiRequest.er.setData(get(apiRequest.entityId));
            apiRequest.result = new APIResult(apiRequest.er);
        }
        // Both branches reach this step, so each response carries a success status (2000) with no
        // messages.
        apiRequest.er.addMessages(new EntityMessages());
        return apiRequest.result;
    }
}
