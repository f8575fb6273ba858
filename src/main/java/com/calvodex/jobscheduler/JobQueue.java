package com.calvodex.jobscheduler;

import com.adventnet.persistence.DataAccessException;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The jobs waiting for the JobScheduler thread, in the order they were queued.
 */
public class JobQueue {

	private static Logger logger = Logger.getLogger(JobQueue.class.getName());
	private static volatile LinkedBlockingQueue<JobInfoObject> jobQueue = new LinkedBlockingQueue<JobInfoObject>();

	/**
	 * Starts a new queue with the jobs that were queued or running when the server last stopped.
	 */
	public static void initJobQueue() throws DataAccessException {
		jobQueue = new LinkedBlockingQueue<JobInfoObject>();
		int count = queueJobs(JobSchedulerStatusEnum.QUEUED, JobSchedulerStatusEnum.IN_PROGRESS);
		logger.log(Level.INFO, "JobQueue initialised with {0} jobs", count);
	}

	/**
	 * Marks the jobs in the given states QUEUED and puts them in the queue; returns how many.
	 */
	static int queueJobs(JobSchedulerStatusEnum... statuses) throws DataAccessException {
		List<JobInfoObject> jobs = JobSchedulerUtil.getJobs(statuses);
		for (JobInfoObject job : jobs) {
			JobSchedulerUtil.updateJobStatus(job.getJobId(), JobSchedulerStatusEnum.QUEUED);
			jobQueue.add(job);
		}
		return jobs.size();
	}

	/**
	 * Waits for the next job.
	 */
	public static JobInfoObject getJobFromQueue() throws InterruptedException {
		return jobQueue.take();
	}

	public static int size() {
		return jobQueue.size();
	}

	/**
	 * When the server stops: stops the filler that the JobScheduler thread started and drops the
	 * queued jobs, which stay QUEUED in the job table for the next start. The JobScheduler thread
	 * then waits on an empty queue.
	 */
	public static void stopJobQueue(Thread jobSchedulerThread) {
		JobQueueFiller.stopFiller(jobSchedulerThread);
		jobQueue.clear();
	}
}
