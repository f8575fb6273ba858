package com.calvodex.jobscheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The job scheduler's settings and its access to the job tables. Settings come from
 * conf/jobscheduler.properties; a system property of the same name wins. The executor class of a
 * job kind is the setting jobscheduler.executor.&lt;kind&gt;.
 */
public class JobSchedulerUtil {

	private static Logger logger = Logger.getLogger(JobSchedulerUtil.class.getName());
	private static final String JOB_TABLE = "JobSchedulerJobs"; //No I18N
	private static final String JOB_INPUT_TABLE = "JobSchedulerJobInput"; //No I18N
	private static Properties settings;

	static synchronized String getSetting(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = JobSchedulerUtil.class.getClassLoader().getResourceAsStream("conf/jobscheduler.properties")) { //No I18N
				settings.load(in);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "conf/jobscheduler.properties could not be read", e);
			}
		}
		return settings.getProperty(key);
	}

	/**
	 * The executor class configured for the job kind, or null when there is none.
	 */
	public static String getJobExecutorClassName(String moduleName) {
		return getSetting("jobscheduler.executor." + moduleName); //No I18N
	}

	public static int getMaxJobRetryCount() {
		return Integer.parseInt(getSetting("jobscheduler.max.retry.count")); //No I18N
	}

	public static int getRunnableJobQueueSize() {
		return Integer.parseInt(getSetting("jobscheduler.runnable.queue.size")); //No I18N
	}

	public static int getMaxThreadPoolSize() {
		return Integer.parseInt(getSetting("jobscheduler.max.pool.size")); //No I18N
	}

	public static int getCoreThreadPoolSize() {
		return Integer.parseInt(getSetting("jobscheduler.core.pool.size")); //No I18N
	}

	public static long getThreadKeepAliveTimeInMilliSeconds() {
		return Long.parseLong(getSetting("jobscheduler.keepalive.millis")); //No I18N
	}

	/**
	 * How long JobQueueFiller waits between two looks at the job table.
	 */
	public static long getQueueFillerIntervalInMilliSeconds() {
		return Long.parseLong(getSetting("jobscheduler.filler.interval.millis")); //No I18N
	}

	/**
	 * The jobs in one of the given states, oldest first.
	 */
	public static List<JobInfoObject> getJobs(JobSchedulerStatusEnum... statuses) throws DataAccessException {
		String[] names = new String[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			names[i] = statuses[i].name();
		}
		SelectQuery query = QueryConstructor.get(JOB_TABLE, new Criteria(Column.getColumn(JOB_TABLE, "STATUS"), names, QueryConstants.IN)); //No I18N
		query.addSortColumn(new SortColumn(Column.getColumn(JOB_TABLE, "JOBID"), true)); //No I18N
		List<JobInfoObject> jobs = new ArrayList<JobInfoObject>();
		for (Iterator<Row> it = ResourcesUtil.getInstance().get(query).getRows(JOB_TABLE); it.hasNext();) {
			Row row = it.next();
			jobs.add(new JobInfoObject(row.getLong("JOBID"), row.getString("JOBTYPE"))); //No I18N
		}
		return jobs;
	}

	/**
	 * Fills the job's input from its rows of the job input table.
	 */
	public static void loadJobInputFromDB(JobInfoObject jobInfoObject) throws DataAccessException {
		DataObject inputDO = ResourcesUtil.getInstance().get(JOB_INPUT_TABLE, new Criteria(Column.getColumn(JOB_INPUT_TABLE, "JOBID"), jobInfoObject.getJobId(), QueryConstants.EQUAL)); //No I18N
		JobInput jobInput = new JobInput();
		for (Iterator<Row> it = inputDO.getRows(JOB_INPUT_TABLE); it.hasNext();) {
			Row row = it.next();
			jobInput.put(row.getString("PARAMNAME"), row.getString("PARAMVALUE")); //No I18N
		}
		jobInfoObject.setJobInput(jobInput);
	}

	public static void updateJobStatus(Long jobId, JobSchedulerStatusEnum status) throws DataAccessException {
		UpdateQueryImpl query = new UpdateQueryImpl(JOB_TABLE);
		query.setUpdateColumn("STATUS", status.name()); //No I18N
		query.setCriteria(new Criteria(Column.getColumn(JOB_TABLE, "JOBID"), jobId, QueryConstants.EQUAL)); //No I18N
		ResourcesUtil.getInstance().update(query);
	}

	/**
	 * Deletes the job row; its input rows go with it.
	 */
	public static void deleteCompletedJobsFromDB(Long jobId) throws DataAccessException {
		ResourcesUtil.getInstance().delete(new Criteria(Column.getColumn(JOB_TABLE, "JOBID"), jobId, QueryConstants.EQUAL)); //No I18N
	}
}
