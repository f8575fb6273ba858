package com.calvodex.jobscheduler;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Moves the jobs in state TO_QUEUE from the job table into the JobQueue, looking again after each
 * interval, until the JobScheduler thread that started it is stopped.
 */
public class JobQueueFiller implements Runnable {

	private static Logger logger = Logger.getLogger(JobQueueFiller.class.getName());
	private static final Set<Thread> STOPPED_SCHEDULERS = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

	// Created by the JobScheduler thread.
	private final Thread jobSchedulerThread = Thread.currentThread();

	@Override
	public void run() {
		logger.log(Level.INFO, "JobQueueFiller started");
		while (JobScheduler.isJobSchedulerRunning() && !isStopped()) {
			try {
				JobQueue.queueJobs(JobSchedulerStatusEnum.TO_QUEUE);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception while queueing jobs", e);
			}
			synchronized (STOPPED_SCHEDULERS) {
				try {
					if (!isStopped()) {
						STOPPED_SCHEDULERS.wait(JobSchedulerUtil.getQueueFillerIntervalInMilliSeconds());
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		logger.log(Level.INFO, "JobQueueFiller stopped");
	}

	private boolean isStopped() {
		synchronized (STOPPED_SCHEDULERS) {
			return STOPPED_SCHEDULERS.contains(jobSchedulerThread);
		}
	}

	static void stopFiller(Thread jobSchedulerThread) {
		synchronized (STOPPED_SCHEDULERS) {
			STOPPED_SCHEDULERS.add(jobSchedulerThread);
			STOPPED_SCHEDULERS.notifyAll();
		}
	}
}
