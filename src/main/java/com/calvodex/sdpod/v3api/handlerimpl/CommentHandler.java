/*
 * Scopes the shared comments table to one entity by name on every read and stamps that name on
 * each added row. It also supplies every transformed comment with its replies as additional info.
 * The replies of all listed comments come from one query, which is kept on the request as a
 * transient value so later comments of the same request reuse it. A single get reads only that
 * comment's replies.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The handler of comments. The comment entities (comments, approval clarifications) share the Comments
 * table, each row tied to its entity (ENTITY_NAME); a reply names the comment it answers as its parent.
 * When the list asks for the field "replies", each comment comes with its replies, read once for all the
 * comments listed (the transformer keeps their ids in "commentsList").
 */
public class CommentHandler extends DefaultEntityHandler {

    public CommentHandler(Entity entity) {
        super(entity);
    }

    @Override
    public void applyEntityScope(SelectQuery query) {
        // Merged with the criteria the query already holds, so it narrows an id or filter criteria
        // instead of replacing it; the reply query relies on this after setting its parent
        // criteria.
        query.setCriteria(SDPAPIUtil.mergeCriteria(query.getCriteria(),
                new Criteria(Column.getColumn(entity.getTableName(), "ENTITY_NAME"), entity.getName(), QueryConstants.EQUAL)));
    }

    @Override
    protected DataObject convertToDO(APIRequest apiRequest) throws Exception {
        DataObject dataObject = super.convertToDO(apiRequest);
        // Only on add: an update starts from the stored row, which already carries the entity
        // name.
        if (apiRequest.operation == EntityOperation.ADD) {
            dataObject.getRow(entity.getTableName()).set("ENTITY_NAME", entity.getName());
        }
        return dataObject;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> getAdditionalInfo(APIRequest apiRequest, EntityBeanObject bean) throws Exception {
        List<String> required = apiRequest.inputData == null ? null : apiRequest.inputData.listInfoObj.getRequiredFields();
        if (required == null || !required.contains("replies")) {
            return null;
        }
        // The first comment that needs replies fills this map, and every later comment of the same
        // request takes its entry from it. Without commentsList, as in a single get, only this
        // comment's id is queried.
        Map<Long, JSONArray> replies = (Map<Long, JSONArray>) apiRequest.getTransientValue("replies");
        if (replies == null) {
            Object[] commentIds = (Object[]) apiRequest.getTransientValue("commentsList");
            replies = getReplies(commentIds != null ? commentIds : new Object[]{bean.getId()});
            apiRequest.setTransientValue("replies", replies);
        }
        Map<String, Object> additionalInfo = new HashMap<>();
        // A comment with no replies gets an empty array rather than a missing key.
        additionalInfo.put("replies", replies.getOrDefault(bean.getId(), new JSONArray()));
        return additionalInfo;
    }

    /** The replies of the comments, oldest first, by comment id. */
    private Map<Long, JSONArray> getReplies(Object[] commentIds) throws Exception {
        Field parent = entity.getFieldByName("parent");
        Field id = entity.getIdentifierField();
        SelectQuery query = getBaseSelectQuery();
        // An IN over the parent column picks up the replies of all the given comment ids in one
        // query.
        query.setCriteria(new Criteria(Column.getColumn(entity.getTableName(), parent.getColumnName()), commentIds, QueryConstants.IN));
        applyEntityScope(query);
        // Sorted by ascending id, so each comment's array holds its replies in id order.
        query.addSortColumn(new SortColumn(Column.getColumn(entity.getTableName(), id.getColumnName()), true));
        DataObject dataObject = DataAccessUtil.getInstance().get(query);
        EntityTransformer transformer = entity.getTransformerInstance();
        Map<Long, JSONArray> replies = new HashMap<>();
        for (Iterator<Row> it = dataObject.getRows(entity.getTableName()); it.hasNext(); ) {
            Row row = it.next();
            // Each reply is built from the fetched DataObject and transformed with an empty
            // ListInfo, no additional info and no navigation, so it takes the transformer's
            // default shape.
            EntityBeanObject reply = get(row.getLong(id.getColumnName()), dataObject);
            transformer.transformEntityJSON(reply, new ListInfo(), null, null);
            replies.computeIfAbsent(row.getLong(parent.getColumnName()), k -> new JSONArray()).put(reply);
        }
        return replies;
    }
}
