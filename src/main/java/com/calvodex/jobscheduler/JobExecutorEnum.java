/*
 * Lists the kinds of job the scheduler runs; when the enum is initialized, each constant stores
 * its own name as module name and looks up its executor class name through JobSchedulerUtil.
 */
package com.calvodex.jobscheduler;

public enum JobExecutorEnum {
	
	MAIL_NOTIFICATION_JOB,
	SYNC_RUN_THROUGH,
	EXTERNAL_ACTION_JOB,
	COMMENT_NOTIFICATION_JOB,
	PROJECT_NOTIFICATION_JOB,
	CHANGE_NOTIFICATION_JOB,
	RELEASE_NOTIFICATION_JOB,
	CHAT_MESSAGE_NOTIFICATION_JOB,
	PB_SYNC_USERS_JOB,
	APPROVAL_NOTIFICATION_JOB,
	COMMON_ACTIONS_NOTIFICATION_JOB,
	External_CACHE_CLEANUP_JOB,
	TASK_NOTIFICATION_JOB,
	COMMON_ACTIONS_JOB,
	TIMER_ACTION_JOB,
	SOLUTION_NOTIFICATION_JOB,
	WORKFLOW_JOB;
	
	public String executorClass;
	public String moduleName;
	
	private JobExecutorEnum() {
		try {
			moduleName = this.name();
			executorClass = JobSchedulerUtil.getJobExecutorClassName(this.moduleName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
