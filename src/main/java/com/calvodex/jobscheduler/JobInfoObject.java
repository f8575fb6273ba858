package com.calvodex.jobscheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * One job taken from the job table: its id, its kind (a JobExecutorEnum name), its input and the
 * objects its executor builds from the input.
 */
public class JobInfoObject {

	private Long jobId;
	private String jobType;
	private JobInput jobInput;
	private Map<String, Object> jobInputObjectStore = new HashMap<String, Object>();

	public JobInfoObject(Long jobId, String jobType) {
		this.jobId = jobId;
		this.jobType = jobType;
	}

	public Long getJobId() {
		return jobId;
	}

	public String getJobType() {
		return jobType;
	}

	public JobInput getJobInput() {
		return jobInput;
	}

	public void setJobInput(JobInput jobInput) {
		this.jobInput = jobInput;
	}

	public Map<String, Object> getJobInputObjectStore() {
		return jobInputObjectStore;
	}

	@Override
	public String toString() {
		return "JobInfoObject [jobId=" + jobId + ", jobType=" + jobType + ", jobInput=" + jobInput + ", jobInputObjectStore=" + jobInputObjectStore + "]"; //NO I18N
	}
}
