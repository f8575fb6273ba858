package com.calvodex.jobscheduler;

import java.util.HashMap;

/**
 * The input parameters of a job (name to value), as kept in the JobSchedulerJobInput table.
 */
public class JobInput extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
