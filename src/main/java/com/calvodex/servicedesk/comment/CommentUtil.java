package com.calvodex.servicedesk.comment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.sdpod.v3api.utils.DButilities;

/**
 * Helpers of comments (Comments rows; a reply names the comment it answers as its parent).
 */
public class CommentUtil {

    private static final CommentUtil INSTANCE = new CommentUtil();

    public static CommentUtil getInstance() {
        return INSTANCE;
    }

    /** The number of replies to the comment. */
    public long getReplyCount(Long commentId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Comments"));
        query.addSelectColumn(Column.getColumn("Comments", "COMMENTID").count());
        query.setCriteria(new Criteria(Column.getColumn("Comments", "PARENTID"), commentId, QueryConstants.EQUAL));
        return DButilities.getInstance().executeAndGetCountFromDB(query, 1);
    }
}
