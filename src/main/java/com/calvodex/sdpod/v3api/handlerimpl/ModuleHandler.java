package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicEntity;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONObject;

/**
 * The handler of modules (EntityDefinition rows). An entity whose metadata names a category ("category")
 * serves the modules of that category only; a module added through the handler gets the handler's
 * category. A module added or changed becomes an entity of the API at once (again), a deleted one stops
 * being one.
 */
public class ModuleHandler extends DefaultEntityHandler {

    public ModuleHandler(Entity entity) {
        super(entity);
    }

    /** The category of the modules: the metadata's "category", custom_module when it names none. */
    public String getCategoryName() {
        return entity.getDefinition().optString("category", "custom_module");
    }

    @Override
    public void applyEntityScope(SelectQuery query) {
        if (entity.getDefinition().has("category")) {
            Field category = entity.getFieldByName("category");
            query.setCriteria(SDPAPIUtil.mergeCriteria(query.getCriteria(),
                    new Criteria(Column.getColumn(category.getTableName(), category.getColumnName()), CustomModuleUtil.getCategoryId(getCategoryName()), QueryConstants.EQUAL)));
        }
    }

    @Override
    public void add(APIRequest apiRequest) {
        JSONObject input = apiRequest.inputData == null ? null : apiRequest.inputData.getEntityInput();
        if (input != null) {
            String category = getCategoryName();
            input.put("category", new JSONObject().put("id", String.valueOf(CustomModuleUtil.getCategoryId(category))).put("name", category));
        }
        super.add(apiRequest);
        if (apiRequest.exception == null) {
            DynamicEntity.register(apiRequest.entityId);
        }
    }

    @Override
    public void update(APIRequest apiRequest) throws Exception {
        super.update(apiRequest);
        if (apiRequest.exception == null) {
            DynamicEntity.register(apiRequest.entityId);
        }
    }

    @Override
    protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
        super.handleDelete(entityDO, apiRequest, entityJSON);
        DynamicEntity.unregister(apiRequest.entityId);
    }
}
