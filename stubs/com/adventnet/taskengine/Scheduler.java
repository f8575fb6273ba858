// Stand-in for the maker's task engine: schedules are rows of TaskEngine_Schedule (task, period in
// seconds, next run time in ms, admin status) for tasks of TaskEngine_Task (class name). A thread looks
// for due schedules every poll period (system property taskengine.poll.seconds, default 30) and runs
// each due task through executeTask; admin status 4 disables a schedule.
package com.adventnet.taskengine;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {

    public static final int DISABLED = 4;

    private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
    private static final Scheduler INSTANCE = new Scheduler();

    private Thread thread;

    public static Scheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        long pollMillis = Long.getLong("taskengine.poll.seconds", 30L) * 1000;
        thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    runDueTasks();
                    Thread.sleep(pollMillis);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Task engine pass failed", e);
                }
            }
        }, "TaskEngine");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /** Runs every enabled schedule whose time has come, and moves it to its next time. */
    public synchronized void runDueTasks() throws SQLException {
        long now = System.currentTimeMillis();
        List<Object[]> due = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT s.SCHEDULE_ID, s.TASK_ID, t.CLASS_NAME, s.PERIOD_SECONDS FROM TaskEngine_Schedule s"
                     + " INNER JOIN TaskEngine_Task t ON s.TASK_ID = t.TASK_ID WHERE s.ADMIN_STATUS <> ? AND s.NEXT_EXECUTION <= ? ORDER BY s.NEXT_EXECUTION")) {
            ps.setInt(1, DISABLED);
            ps.setLong(2, now);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    due.add(new Object[]{rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getLong(4)});
                }
            }
        }
        for (Object[] schedule : due) {
            Long scheduleId = (Long) schedule[0];
            update("UPDATE TaskEngine_Schedule SET NEXT_EXECUTION = ? WHERE SCHEDULE_ID = ?", now + (Long) schedule[3] * 1000, scheduleId);
            try {
                Task task = (Task) Class.forName((String) schedule[2]).getDeclaredConstructor().newInstance();
                task.executeTask(new TaskContext(scheduleId, (Long) schedule[1]));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Task " + schedule[2] + " of schedule " + scheduleId + " failed", e);
            }
        }
    }

    public void setScheduledTaskAdminStatus(Long scheduleId, Long taskId, int adminStatus) throws SQLException {
        update("UPDATE TaskEngine_Schedule SET ADMIN_STATUS = ? WHERE SCHEDULE_ID = ? AND TASK_ID = ?", adminStatus, scheduleId, taskId);
    }

    private static void update(String sql, Object... params) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
