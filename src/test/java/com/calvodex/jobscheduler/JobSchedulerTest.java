/*
 * Runs the job scheduler inside a test server and checks how queued jobs are run, retried, timed
 * out and removed, using rows written straight into the job tables. Before the server starts,
 * three system properties name TestJobExecutor for MAIL_NOTIFICATION_JOB, set a filler interval of
 * 50 ms and a retry count of 2; they are cleared after the server closes. The executor records
 * runs and timeouts in static collections keyed by job id that both tests share, so each test uses
 * its own ids. Tests wait by polling the number of job rows.
 */
package com.calvodex.jobscheduler;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.test.TestServer;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobSchedulerTest {

    /** No job kind has an executor in the program: this one, registered for MAIL_NOTIFICATION_JOB, does what the job's input "action" says. */
    public static class TestJobExecutor extends JobExecutorImpl {
        /**
         * Runs per job id; merge adds 1 atomically on each call, so a job run three times maps to
         * 3.
         */
        static final Map<Long, Integer> RUNS = new ConcurrentHashMap<>();
        /**
         * Ids whose executor reached onJobExecutionTimeOut; the first test checks that only the
         * sleeping job is here.
         */
        static final Set<Long> TIMED_OUT = ConcurrentHashMap.newKeySet();

        public TestJobExecutor(JobInfoObject jobInfoObject) {
            super(jobInfoObject);
            // The shortest timeout an executor may give: 5 seconds.
            setTimeOutInSeconds(5);
        }

        @Override
        public void loadJobInputObjectStore() {
            // execute reads the action from the object store, not the raw input, so it has to be
            // copied here first; switching on a null String throws NullPointerException.
            jobInfoObject.getJobInputObjectStore().put("action", jobInfoObject.getJobInput().get("action"));
        }

        @Override
        public void execute() throws Exception {
            RUNS.merge(jobInfoObject.getJobId(), 1, Integer::sum);
            switch ((String) jobInfoObject.getJobInputObjectStore().get("action")) {
                case "fail": throw new IllegalStateException("the job fails");
                case "work": Thread.sleep(1_500); break;
                case "sleep":
                    try {
                        Thread.sleep(10_000);
                    } catch (InterruptedException e) {
                        // Stopped by the timeout; the job then ends as done.
                    }
                    break;
                // Sets the retry flag and returns normally; the second test expects three runs
                // here, the same count as a job that throws.
                case "retry": MDHThreadLocal.setAdditionalInfo(JobScheduler.RETRY_FAILED_JOB, "true"); break;
                // Any other action, such as "succeed", does nothing.
                default:
            }
        }

        @Override
        public void onJobExecutionTimeOut(TimeoutException toe) throws Exception {
            TIMED_OUT.add(jobInfoObject.getJobId());
            // The id is added before delegating, so it is stored even if the superclass call
            // throws.
            super.onJobExecutionTimeOut(toe);
        }
    }

    @TempDir
    static Path home;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Set before TestServer.start so the values are in place while the server starts.
        System.setProperty("jobscheduler.executor.MAIL_NOTIFICATION_JOB", TestJobExecutor.class.getName());
        System.setProperty("jobscheduler.filler.interval.millis", "50");
        System.setProperty("jobscheduler.max.retry.count", "2");
        server = TestServer.start(home);
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        System.clearProperty("jobscheduler.executor.MAIL_NOTIFICATION_JOB");
        System.clearProperty("jobscheduler.filler.interval.millis");
        System.clearProperty("jobscheduler.max.retry.count");
    }

    private static long queue(long jobId, String kind, String action) throws Exception {
        // Queues a job as a TO_QUEUE row plus one "action" input row; the values are concatenated
        // into the SQL, so the kind and action must not contain a quote.
        RelationalAPI.getInstance().execute("INSERT INTO JobSchedulerJobs (JOBID, JOBTYPE, STATUS) VALUES (" + jobId + ", '" + kind + "', 'TO_QUEUE')");
        RelationalAPI.getInstance().execute("INSERT INTO JobSchedulerJobInput (JOBID, PARAMNAME, PARAMVALUE) VALUES (" + jobId + ", 'action', '" + action + "')");
        return jobId;
    }

    private static void awaitJobsLeft(int left) throws Exception {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, until no more than left rows
        // remain; the assertion after the loop reports when the wait ran out.
        for (int i = 0; i < 300 && DataAccess.get("JobSchedulerJobs", null).size("JobSchedulerJobs") > left; i++) {
            Thread.sleep(50);
        }
        assertEquals(left, DataAccess.get("JobSchedulerJobs", null).size("JobSchedulerJobs"));
    }

    @Test
    void queuedJobsRunWithinTheirTimeoutAreRetriedOnFailureThenDeleted() throws Exception {
        long failing = queue(102, "MAIL_NOTIFICATION_JOB", "fail");
        long working = queue(103, "MAIL_NOTIFICATION_JOB", "work");
        long slow = queue(104, "MAIL_NOTIFICATION_JOB", "sleep");
        // Only the slow job needs its full 5 s timeout, so the wait is expected to finish well
        // within the limit.
        awaitJobsLeft(0);
        // Input rows are expected to be removed along with their jobs.
        assertEquals(0, DataAccess.get("JobSchedulerJobInput", null).size("JobSchedulerJobInput"));
        // The first run and two retries.
        assertEquals(3, TestJobExecutor.RUNS.get(failing));
        // A job of 1.5 s is well within its timeout of 5 s; one of 10 s is stopped after 5 s.
        assertEquals(1, TestJobExecutor.RUNS.get(working));
        // The timed-out job ran once, so a timeout is not retried the way a thrown exception is.
        assertEquals(1, TestJobExecutor.RUNS.get(slow));
        assertTrue(TestJobExecutor.TIMED_OUT.contains(slow));
        assertFalse(TestJobExecutor.TIMED_OUT.contains(working));
        assertFalse(TestJobExecutor.TIMED_OUT.contains(failing));
    }

    @Test
    void aJobAskingForRetryIsRetriedAndAKindWithoutExecutorStaysQueued() throws Exception {
        long retried = queue(201, "MAIL_NOTIFICATION_JOB", "retry");
        queue(202, "WORKFLOW_JOB", "succeed");
        // Only the WORKFLOW_JOB row is expected to remain.
        awaitJobsLeft(1);
        assertEquals(3, TestJobExecutor.RUNS.get(retried));
        assertNull(JobExecutorEnum.WORKFLOW_JOB.executorClass);
        // getFirstValue reads the only remaining row, the WORKFLOW_JOB one, still QUEUED because
        // no executor picked it up.
        assertEquals("QUEUED", DataAccess.get("JobSchedulerJobs", null).getFirstValue("JobSchedulerJobs", "STATUS"));
        // Clears the leftover row so that awaitJobsLeft(0) in the other test, on the same shared
        // server, can still reach zero.
        RelationalAPI.getInstance().execute("DELETE FROM JobSchedulerJobs");
    }
}
