package com.calvodex.zrmeinteg.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.zoho.client.report.ReportClient;
import com.calvodex.zrmeinteg.common.IntegrationException;
import com.calvodex.zrmeinteg.common.ZRLogger;
import com.calvodex.zrmeinteg.config.ZRConfigurator;
import com.calvodex.zrmeinteg.framework.Utilities;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.logging.Level;

import org.json.JSONArray;

/**
 * Uploads the rows of the configured tables (settings of category UploadTable) to the workspace of the
 * configured account on the analytics server: now, in a thread of its own (at most InstantSyncLimit such
 * uploads a day), or on the schedule that the task engine runs (ZRUploadTask). One upload runs at a time.
 */
public class SyncOperations {

    static final String RUNNING = "Running";
    private static final String UPLOAD_TASK = "ZRUploadTask";
    private static final int ENABLED = 3;
    private static final SyncOperations INSTANCE = new SyncOperations();

    private volatile String uploadStatus = "Not Started";

    public static SyncOperations getInstance() {
        return INSTANCE;
    }

    /** Running while an upload runs, then Completed or Failed. */
    public String getUploadStatus() {
        return uploadStatus;
    }

    /** Hands the schedule to the task engine: Repeat every so many hours, At a time of day (H[:mm]); no time disables it. */
    public void scheduleTheUpload(String type, String time) throws DataAccessException {
        Object taskId = DataAccess.get("TaskEngine_Task", new Criteria(Column.getColumn("TaskEngine_Task", "TASK_NAME"), UPLOAD_TASK, QueryConstants.EQUAL))
                .getFirstValue("TaskEngine_Task", "TASK_ID");
        DataObject schedule = DataAccess.get("TaskEngine_Schedule", new Criteria(Column.getColumn("TaskEngine_Schedule", "TASK_ID"), taskId, QueryConstants.EQUAL));
        if (time == null) {
            schedule.set("TaskEngine_Schedule", "ADMIN_STATUS", Scheduler.DISABLED);
        } else {
            long[] periodAndNext = getPeriodAndNextExecution(type, time);
            schedule.set("TaskEngine_Schedule", "PERIOD_SECONDS", periodAndNext[0]);
            schedule.set("TaskEngine_Schedule", "NEXT_EXECUTION", periodAndNext[1]);
            schedule.set("TaskEngine_Schedule", "ADMIN_STATUS", ENABLED);
        }
        DataAccess.update(schedule);
    }

    /** The period (seconds) and the next run (epoch milliseconds) of the schedule; a time the schedule cannot take throws. */
    public long[] getPeriodAndNextExecution(String type, String time) {
        if ("Repeat".equalsIgnoreCase(type)) {
            long period = Long.parseLong(time.trim()) * 3600;
            return new long[]{period, System.currentTimeMillis() + period * 1000};
        }
        String[] hourAndMinute = time.trim().split(":");
        LocalDateTime at = LocalDate.now().atTime(Integer.parseInt(hourAndMinute[0]), hourAndMinute.length > 1 ? Integer.parseInt(hourAndMinute[1]) : 0);
        return new long[]{24 * 3600, (at.isAfter(LocalDateTime.now()) ? at : at.plusDays(1)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()};
    }

    public boolean isInstantSyncCountLimitReached() throws DataAccessException {
        return getInstantSyncCount() >= Integer.parseInt(ZRConfigurator.getInstance().getConfigValue("InstantSyncLimit"));
    }

    private int getInstantSyncCount() throws DataAccessException {
        ZRConfigurator config = ZRConfigurator.getInstance();
        return LocalDate.now().toString().equals(config.getConfigValue("InstantSyncDate")) ? Integer.parseInt(config.getConfigValue("InstantSyncCount")) : 0;
    }

    /** Checks the account with the analytics server, then uploads in a thread of its own. */
    public synchronized void doInstantSync() throws Exception {
        String[] account = getAccount();
        new ReportClient(account[0], account[1]).isWorkspaceExist(account[2], account[3]);
        int count = getInstantSyncCount() + 1;
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Upload", "InstantSyncDate", LocalDate.now().toString());
        ZRConfigurator.getInstance().updateZReportsConfigurationDetails("Upload", "InstantSyncCount", String.valueOf(count));
        uploadStatus = RUNNING;
        new Thread(() -> upload(account), "ZRInstantSync").start();
    }

    /** The scheduled upload, in the caller's thread; skipped while another upload runs. */
    public void doScheduledSync() throws Exception {
        String[] account;
        synchronized (this) {
            if (RUNNING.equals(uploadStatus)) {
                ZRLogger.log(Level.INFO, "An upload is running, the scheduled upload is skipped");
                return;
            }
            account = getAccount();
            uploadStatus = RUNNING;
        }
        upload(account);
    }

    /** Server URL, auth token, email address and workspace of the configured account. */
    private static String[] getAccount() throws Exception {
        ZRConfigurator config = ZRConfigurator.getInstance();
        String[] account = {config.getConfigValue("URL"), config.getConfigValue("ATKey"), config.getConfigValue("EmailID"), config.getConfigValue("DBName")};
        for (String value : account) {
            if (value == null) {
                throw new IntegrationException("sdp.admin.zreports.not.configured");
            }
        }
        return account;
    }

    private void upload(String[] account) {
        try {
            ReportClient client = new ReportClient(account[0], account[1]);
            DataObject tables = DataAccess.get("ZReportsConfiguration", new Criteria(Column.getColumn("ZReportsConfiguration", "CATEGORY"), "UploadTable", QueryConstants.EQUAL));
            for (Iterator<Row> it = tables.getRows("ZReportsConfiguration"); it.hasNext(); ) {
                String table = it.next().getString("PARAMETER");
                JSONArray rows = new JSONArray();
                for (Iterator<Row> tableRows = DataAccess.get(table, null).getRows(table); tableRows.hasNext(); ) {
                    rows.put(tableRows.next().getAsJSON());
                }
                client.importData(account[2], account[3], table, rows);
            }
            uploadStatus = "Completed";
        } catch (Exception e) {
            uploadStatus = "Failed";
            ZRLogger.log(Level.INFO, "Exception in uploading data to analytics", e);
            try {
                Utilities.getInstance().populateSystemError("ZAnalytics", "ZAnalytics_Integ", "Exception in uploading data to analytics");
            } catch (DataAccessException ex) {
                ZRLogger.log(Level.SEVERE, "Exception in recording the system error", ex);
            }
        }
    }
}
