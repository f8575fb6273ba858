package com.calvodex.zrmeinteg.sync;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * The scheduled upload of the analytics integration (task ZRUploadTask of the task engine).
 */
public class ZRUploadTask implements Task {

    public void executeTask(TaskContext context) throws TaskExecutionException {
        try {
            SyncOperations.getInstance().doScheduledSync();
        } catch (Exception e) {
            throw new TaskExecutionException("The scheduled upload of analytics data failed", e);
        }
    }

    public void stopTask() {
    }
}
