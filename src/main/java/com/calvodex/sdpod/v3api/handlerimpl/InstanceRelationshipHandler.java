/*
 * Keeps each relationship's associations apart inside one shared table. Every query is limited to
 * the rows whose ENTITY_ID equals this entity's relationship id. Each new row is stamped with that
 * id, so callers never supply it.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.RelationshipEntity;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

/**
 * The handler of the associations between the records of a module relationship: its table holds the
 * associations of every relationship, each tied to its relationship (ENTITY_ID).
 */
public class InstanceRelationshipHandler extends DefaultEntityHandler {

    public InstanceRelationshipHandler(Entity entity) {
        super(entity);
    }

    private Long getRelationshipId() {
        // The handler must be built with a RelationshipEntity. Otherwise this cast throws on first
        // use.
        return ((RelationshipEntity) entity).getRelationshipId();
    }

    @Override
    public void applyEntityScope(SelectQuery query) {
        // The ENTITY_ID condition is merged into the existing criteria rather than replacing them,
        // so the caller's filters still apply.
        query.setCriteria(SDPAPIUtil.mergeCriteria(query.getCriteria(),
                new Criteria(Column.getColumn(entity.getTableName(), "ENTITY_ID"), getRelationshipId(), QueryConstants.EQUAL)));
    }

    @Override
    protected DataObject convertToDO(APIRequest apiRequest) throws Exception {
        DataObject dataObject = super.convertToDO(apiRequest);
        // Only an added row is stamped. An update keeps the ENTITY_ID already stored.
        if (apiRequest.operation == EntityOperation.ADD) {
            // The value is set after the input has been converted, so it overrides any ENTITY_ID
            // sent in the request.
            dataObject.getRow(entity.getTableName()).set("ENTITY_ID", getRelationshipId());
        }
        return dataObject;
    }
}
