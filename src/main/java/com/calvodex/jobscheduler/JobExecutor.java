package com.calvodex.jobscheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one job with the executor of its kind: the class that JobExecutorEnum names for the kind,
 * built with the job.
 */
public class JobExecutor implements Runnable {

	private static Logger logger = Logger.getLogger(JobExecutor.class.getName());

	private final JobInfoObject jobInfoObject;
	private final JobExecutorIfc jobExecutor;

	public JobExecutor(JobInfoObject jobInfoObject) throws Exception {
		this.jobInfoObject = jobInfoObject;
		String executorClass = JobExecutorEnum.valueOf(jobInfoObject.getJobType()).executorClass;
		this.jobExecutor = (JobExecutorIfc) Class.forName(executorClass).getConstructor(JobInfoObject.class).newInstance(jobInfoObject);
	}

	/**
	 * Runs the job on a thread of its own and waits for it at most getTimeOutInSeconds()
	 * seconds. A failure is handled on the job's thread, which holds the job's thread-local
	 * flags. A job past its timeout is interrupted and reported to onJobExecutionTimeOut; if the
	 * interruption makes it fail, that failure is handled like any other.
	 */
	@Override
	public void run() {
		FutureTask<Object> task = new FutureTask<Object>(() -> {
			try {
				return jobExecutor.call();
			} catch (Exception e) {
				jobExecutor.onJobExecutionFailure(e);
				throw e;
			}
		});
		new Thread(task, "JobExecutor-" + jobInfoObject.getJobId()).start(); //No I18N
		try {
			logger.log(Level.INFO, "{0}", task.get(jobExecutor.getTimeOutInSeconds(), TimeUnit.SECONDS));
		} catch (TimeoutException toe) {
			task.cancel(true);
			try {
				jobExecutor.onJobExecutionTimeOut(toe);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in onJobExecutionTimeOut for " + jobInfoObject, e);
			}
		} catch (ExecutionException e) {
			logger.log(Level.SEVERE, "Job failed: " + jobInfoObject, e.getCause());
		} catch (InterruptedException e) {
			task.cancel(true);
			Thread.currentThread().interrupt();
		}
	}
}
