/*
 * Base class that runs each scheduled job through a fixed lifecycle: call runs preExecute, the
 * subclass's execute and then postExecuteOnSuccess, and lets any exception escape. preExecute
 * loads missing input, flags the thread through MDHThreadLocal and marks the job in progress. The
 * success path clears that flag and deletes the job unless the thread was marked for retry.
 * onJobExecutionFailure either queues the job again or deletes it, counting failures per job id in
 * a map that all executors share.
 */
package com.calvodex.jobscheduler;

import com.adventnet.authentication.util.AuthUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class JobExecutorImpl implements JobExecutorIfc {

	/**
	 * Failure counts by job id, shared by all instances and threads; the first failure stores 0.
	 * An entry is removed only when a job is given up in onJobExecutionFailure.
	 */
	private static final ConcurrentHashMap<Long, Long> JOB_RETRY_MAP = new ConcurrentHashMap<>();	
	private static Logger logger = Logger.getLogger(JobExecutorImpl.class.getName());
	
	protected JobInfoObject jobInfoObject;

	public JobExecutorImpl(JobInfoObject jobInfoObject) {
		// Field initializers run before this body, so this passes the current 360, which is kept.
		setTimeOutInSeconds(timeOutInSeconds);
		this.jobInfoObject = jobInfoObject;
		logger.log(Level.FINE, "Constructor called for job Id: {0}", this.jobInfoObject.getJobId());
	}

	@Override
	public void preExecute() throws Exception {
		logger.log(Level.INFO, "preExecute called for job Id: {0}", this.jobInfoObject.getJobId());
		// Marks the thread as running scheduler work; postExecuteOnSuccess and
		// onJobExecutionFailure remove the flag.
		MDHThreadLocal.setAdditionalInfo(JobScheduler.FROM_JOB_SCHEDULER, "true");	//NO I18N
		JobInput jobInput = this.jobInfoObject.getJobInput();
		logger.log(Level.FINE, "preExecute jobInput: {0}", jobInput);
		if (jobInput == null || jobInput.isEmpty()) {
			// No input parameters on the job object, so load them from DB using the jobId.
			logger.log(Level.FINE,"Going to build The JobInfoObjectFromDB-loadJobInputFromDB");
			JobSchedulerUtil.loadJobInputFromDB(jobInfoObject);
			logger.log(Level.FINE, "after loadJobInputFromDB - this.jobInfoObject: {0}", jobInfoObject);
			
		}
		// Checked apart from the DB load above, so a job that has input but no object store still
		// gets its store loaded.
		if(jobInfoObject.getJobInputObjectStore() == null || jobInfoObject.getJobInputObjectStore().isEmpty()) {
			loadJobInputObjectStore();
			logger.log(Level.FINE, "after loadJobInputObjectStore - this.jobInfoObject: {0}", jobInfoObject);
		}
		// Reached only when both loads succeed; an exception above leaves the stored status as it
		// was.
		JobSchedulerUtil.updateJobStatus(this.jobInfoObject.getJobId(), JobSchedulerStatusEnum.IN_PROGRESS);
		logger.log(Level.INFO, "preExecute end for job Id: {0}", this.jobInfoObject.getJobId());
	}

	@Override
	public void postExecuteOnSuccess() throws Exception {
		AuthUtil.flushCredentials(); 
		logger.log(Level.INFO, "postExecuteOnSuccess: Called for job Id: {0}", this.jobInfoObject.getJobId());
		MDHThreadLocal.removeAdditionalInfo(JobScheduler.FROM_JOB_SCHEDULER);
		// If the job has been marked to retry, throw an exception so that the job will be retried in onJobExecutionFailure method.
		String retry = (String) MDHThreadLocal.getAdditionalInfo(JobScheduler.RETRY_FAILED_JOB);
		if("true".equalsIgnoreCase(retry)) {
			MDHThreadLocal.removeAdditionalInfo(JobScheduler.RETRY_FAILED_JOB);
			logger.log(Level.INFO, "postExecuteOnSuccess: RETRY_FAILED_JOB has been marked in this thread. So, throwing an exception to support retry.");
			throw new Exception("Retry Failed Job");	//No I18N
		}
		// Reached only without the retry flag, so a finished job is deleted here; a failed delete
		// propagates out of call.
		deleteJobOnComplete();
		logger.log(Level.INFO, "postExecute end for job Id: {0}", this.jobInfoObject.getJobId());
	}

	@Override
	public Object call() throws Exception {
		// Order matters: input and status are set up before execute, and success handling runs
		// only when execute returns normally; the failure and timeout hooks are not called from
		// here.
		preExecute();
		execute();
		postExecuteOnSuccess();
		return "Successfully Completed the job Id: " + this.jobInfoObject.getJobId(); //NO I18N
	}

	protected void deleteJobOnComplete() throws Exception {
		try {
			logger.log(Level.INFO, "deleteJobOnComplete job Id: {0}", this.jobInfoObject.getJobId());
			JobSchedulerUtil.deleteCompletedJobsFromDB(this.jobInfoObject.getJobId());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception deleteJobOnComplete: {0}", this.jobInfoObject.getJobId());
			logger.log(Level.SEVERE,"Exception trace - ",e); //NO I18N
			throw e;
		}
	}

	@Override
	public void onJobExecutionTimeOut(TimeoutException toe) throws Exception {
		// Only flushes credentials and logs; the job's status and its retry count are left as they
		// are.
		AuthUtil.flushCredentials();
		logger.log(Level.SEVERE, "onJobExecutionTimeOut handling for the jobId: {0}", this.jobInfoObject.getJobId());
	}
	
	/**
	 * The retry mechanism is implemented in this method. 
	 */
	@Override
	public void onJobExecutionFailure(Exception e) throws Exception {
		AuthUtil.flushCredentials();
		logger.log(Level.SEVERE, "onJobExecutionFailure: Called for job Id: {0}", this.jobInfoObject.getJobId());
		try {
			final int maxRetryCount = JobSchedulerUtil.getMaxJobRetryCount();
			final Long jobId = this.jobInfoObject.getJobId();
			// Example with a maximum of 3: failures one to three compute 0, 1 and 2 and return to
			// TO_QUEUE, and the fourth computes 3, so the job is deleted.
			Long currentCount = JOB_RETRY_MAP.compute(jobId, (k, v) -> v == null ? 0L : v+1L);
			// setTimeOutInSeconds never allows more than 360, so this time check always
			// holds, and only the count decides.
			if (timeOutInSeconds <= TimeUnit.SECONDS.toMillis(60) && currentCount < maxRetryCount) {
				logger.log(Level.INFO, "Job {0} has been retried {1} times which is less than max retry count - {2}. So, going to set status to TO_QUEUE", new Object[] {jobId, currentCount, maxRetryCount});
				JobSchedulerUtil.updateJobStatus(jobId, JobSchedulerStatusEnum.TO_QUEUE);
			} else {
				logger.log(Level.INFO, "Job {0} has been retried {1} times already. Going to delete this job", new Object[] {jobId, maxRetryCount});
				JOB_RETRY_MAP.remove(jobId); // remove the job from retry map before deleting from DB.
				deleteJobOnComplete();
			}
		} catch (Exception deleteException) {
			logger.log(Level.SEVERE, "Exception occurred while deleting the job id", deleteException );
			// Throws the original failure again; the exception from the status update or the
			// delete is only logged.
			throw e;
		} finally {			
			// Runs in every outcome, so the next job on the same thread starts without either
			// flag.
			MDHThreadLocal.removeAdditionalInfo(JobScheduler.FROM_JOB_SCHEDULER);
			MDHThreadLocal.removeAdditionalInfo(JobScheduler.RETRY_FAILED_JOB);
		}
	}
	
	/**
	 * Timeout for a job execution in seconds.
	 */
	private long timeOutInSeconds = 360; //No I18N

	@Override
	public void setTimeOutInSeconds(long timeOutInSeconds) {
		// Accepts values from 5 up to the current value, so the timeout can only go down: after
		// 100 is set, a later 200 is refused and 100 stays.
		if(timeOutInSeconds >= 5 && timeOutInSeconds <= this.timeOutInSeconds) { //5 seconds to 360(6 minutes) seconds
			this.timeOutInSeconds = timeOutInSeconds;
		} else {
			logger.log(Level.WARNING, "timeOutInSeconds = {0} should be between 5 seconds to {1} seconds. So setting timeOutInSeconds as {2} seconds.", new Object[] {timeOutInSeconds, this.timeOutInSeconds, this.getTimeOutInSeconds()});
		}
	}

	@Override
	public long getTimeOutInSeconds() {
		logger.log(Level.FINE, "getTimeOutInSeconds timeOutInSeconds: {0}", timeOutInSeconds);
		return timeOutInSeconds;
	}
}
