package com.calvodex.jobscheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

/**
 * The lifecycle of one job run by the job scheduler: call() runs preExecute, execute and
 * postExecuteOnSuccess; JobExecutor reports a timeout or a failure through the two handlers.
 */
public interface JobExecutorIfc extends Callable<Object> {

	public void preExecute() throws Exception;

	public void execute() throws Exception;

	public void postExecuteOnSuccess() throws Exception;

	public void onJobExecutionTimeOut(TimeoutException toe) throws Exception;

	public void onJobExecutionFailure(Exception e) throws Exception;

	/**
	 * Builds the objects the job works on from its input into the job's object store.
	 */
	public void loadJobInputObjectStore() throws Exception;

	public void setTimeOutInSeconds(long timeOutInSeconds);

	public long getTimeOutInSeconds();
}
