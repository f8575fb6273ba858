/*
 * Runs the job scheduler's dispatch loop: it builds a bounded thread pool, starts the job queue
 * and a thread that fills it, then takes each next job, wraps it in a JobExecutor and hands it to
 * the pool. A failure for one job is logged and the loop goes on. Only a failure outside the loop
 * stops the scheduler and clears the running flag.
 */
package com.calvodex.jobscheduler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Class represents a thread executor for the job.
 */
public class JobScheduler implements Runnable {
	
	private static Logger logger = Logger.getLogger(JobScheduler.class.getName());
	
	/**
	 * Keys for per-thread data in MDHThreadLocal: one marks work running under the scheduler, the
	 * other asks for a failed job to be retried.
	 */
	public static final String FROM_JOB_SCHEDULER = "fromJobScheduler"; //No I18N
	public static final String RETRY_FAILED_JOB = "retryFailedJob"; //No I18N
	/**
	 * Static and shared by all instances; set true at the start of run and false only when the
	 * outer block fails.
	 */
	private static boolean isJobSchedulerRunning = true;
	public static boolean isJobSchedulerRunning() {
		return isJobSchedulerRunning;
	}
	
	@Override
	public void run() {
		logger.log(Level.INFO, "JobScheduler started...");
		
		BlockingQueue<Runnable> runnableJobQueue = new ArrayBlockingQueue<Runnable>(JobSchedulerUtil.getRunnableJobQueueSize());
		
		// Example: a queue size of 100 and a maximum pool of 10 give 109 permits.
		int semaphorePermits = JobSchedulerUtil.getRunnableJobQueueSize() + JobSchedulerUtil.getMaxThreadPoolSize() - 1;
		CustomThreadPoolExecutor customExecutor = new CustomThreadPoolExecutor(JobSchedulerUtil.getCoreThreadPoolSize(), JobSchedulerUtil.getMaxThreadPoolSize(), JobSchedulerUtil.getThreadKeepAliveTimeInMilliSeconds(), TimeUnit.MILLISECONDS, runnableJobQueue, semaphorePermits);
		// Lets idle core threads end after the keep-alive time as well.
		customExecutor.allowCoreThreadTimeOut(true);
		logger.log(Level.INFO, "JobScheduler - runnableJobQueue, CustomThreadPoolExecutor created...");
		isJobSchedulerRunning = true;
		try {
			JobQueue.initJobQueue();
			
			// Start the JobQueueFiller thread.
			new Thread(new JobQueueFiller()).start();
			
			// The loop has no exit; run ends only through the outer catch.
			while (true) {	// Allowing the job scheduler to run as long as we want.
				logger.log(Level.INFO, "Starting to get job from queue to execute.");
				JobInfoObject jobInfoObject = null;
				try {
					jobInfoObject = JobQueue.getJobFromQueue(); 	// Take the next job from JobQueue.
					JobExecutor jobExecutor = new JobExecutor(jobInfoObject);
					customExecutor.safeExecute(jobExecutor);
				} catch (Exception e) {					
					logger.log(Level.SEVERE,"Job Execution Exception for jobInfoObject: {0}", jobInfoObject);
					logger.log(Level.SEVERE,"Exception is:",e);
				} finally {
					logger.log(Level.FINE, "Worker or RunnableJobQueue size: {0}; JOBQ size: {1}", new Object[] {runnableJobQueue.size(), JobQueue.size()});
				}
			}	
		} catch(Exception e) {
			isJobSchedulerRunning=false;
			logger.log(Level.SEVERE,"Exception in starting JobScheduler. Hence not starting JobScheduler.. ",e);
			return;
		}
	}
}
