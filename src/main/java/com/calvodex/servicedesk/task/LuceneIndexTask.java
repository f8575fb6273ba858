package com.calvodex.servicedesk.task;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.servicedesk.lucene.util.LuceneIndexUtil;

/**
 * Scheduled task of the full-text search: the indexing pass that applies the queued record changes
 * (PendingIndexRecords) to the search indexes.
 */
public class LuceneIndexTask implements Task {

    @Override
    public void executeTask(TaskContext context) throws TaskExecutionException {
        try {
            LuceneIndexUtil.getInstance().executeIndexing();
        } catch (Exception e) {
            throw new TaskExecutionException("The indexing pass failed", e);
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
        // a pass is not interrupted; the next one picks up what is still queued
    }
}
