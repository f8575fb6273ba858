package com.calvodex.jobscheduler;

/**
 * The states of a job row: TO_QUEUE waits for JobQueueFiller, QUEUED is in the JobQueue,
 * IN_PROGRESS is running.
 */
public enum JobSchedulerStatusEnum {

	TO_QUEUE,
	QUEUED,
	IN_PROGRESS;
}
