/*
 * Lists, adds, changes and deletes module relationships and keeps the registered relationship
 * entities in step with the stored rows. Under a parent module, the list filter keeps the
 * relationships whose source or destination is that module or one of its parents. After a
 * successful add or update the relationship is registered again. After a delete it is
 * unregistered.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.RelationshipEntity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.utils.CustomModuleUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.List;

/**
 * The handler of relationships between modules. Listed under a module (/modules/<id>/module_relationships),
 * they are those with the module or one of its parents on either side. A relationship added or changed
 * makes the associations of its records entities of the API at once (again), a deleted one stops them.
 */
public class ModuleRelationshipHandler extends DefaultEntityHandler {

    public ModuleRelationshipHandler(Entity entity) {
        super(entity);
    }

    @Override
    protected Criteria getFilterCriteria(SelectQuery query, ListInfo listInfo, NavigationInfo navigationInfo) throws SDPAPIException {
        // The base filter gets no navigation info, and the parent restriction is built below
        // instead.
        Criteria criteria = super.getFilterCriteria(query, listInfo, null);
        if (navigationInfo != null && navigationInfo.getParentId() != null) {
            // For example, parent 7 whose parent modules are [3] gives [3, 7]. The result is
            // source_module IN (3, 7) or destination_module IN (3, 7).
            List<Long> modules = CustomModuleUtil.getParentModules(navigationInfo.getParentId());
            modules.add(navigationInfo.getParentId());
            // side starts empty, so the first merge yields the source condition alone. The second
            // merge joins the destination condition to it with false, giving either side.
            Criteria side = null;
            for (String name : new String[]{"source_module", "destination_module"}) {
                Field field = entity.getFieldByName(name);
                side = SDPAPIUtil.mergeCriteria(side, new Criteria(Column.getColumn(field.getTableName(), field.getColumnName()), modules.toArray(), QueryConstants.IN), false);
            }
            // The side condition narrows the base filter, so both must hold.
            criteria = SDPAPIUtil.mergeCriteria(criteria, side);
        }
        return criteria;
    }

    @Override
    public void add(APIRequest apiRequest) {
        super.add(apiRequest);
        // Registration is skipped when the add recorded an exception on the request.
        register(apiRequest);
    }

    @Override
    public void update(APIRequest apiRequest) throws Exception {
        super.update(apiRequest);
        register(apiRequest);
    }

    /**
     * Any exception from registering is stored on the request instead of being thrown. The add or
     * update then reports it like its own failure.
     */
    private void register(APIRequest apiRequest) {
        if (apiRequest.exception == null) {
            try {
                RelationshipEntity.register(apiRequest.entityId);
            } catch (Exception e) {
                apiRequest.exception = e;
            }
        }
    }

    @Override
    protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
        super.handleDelete(entityDO, apiRequest, entityJSON);
        // Unregistering happens only after the base delete returns without throwing. A failed
        // delete leaves the relationship registered.
        RelationshipEntity.unregister(apiRequest.entityId);
    }
}
