package com.calvodex.servicedesk.lucene.util;

import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.interceptor.ModifyPersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands every database write to the search index queue once it is made: the added and updated rows
 * to addToIndexRecord, each deleted row to deleteFromIndexRecord. A failure to queue is logged; the
 * write stays.
 */
public class LuceneIndexPersistenceInterceptor implements PersistenceInterceptor {

    private static final Logger LOGGER = Logger.getLogger(LuceneIndexPersistenceInterceptor.class.getName());

    @Override
    public void beforeWrite(ModifyPersistenceRequest request) {
        // queued only once the write is made
    }

    @Override
    public void afterWrite(ModifyPersistenceRequest request) {
        DataObject dataObject = request.getDataObject();
        if (dataObject == null) {
            return;
        }
        try {
            if (request.getOperationType() != PersistenceRequest.DELETE) {
                LuceneIndexUtil.getInstance().addToIndexRecord(dataObject);
                return;
            }
            for (ActionInfo action : dataObject.getOperations()) {
                if (action.getOperation() == Row.DELETE) {
                    LuceneIndexUtil.getInstance().deleteFromIndexRecord(action.getValue());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Could not queue the write of " + request.getTableList() + " for indexing", e);
        }
    }
}
