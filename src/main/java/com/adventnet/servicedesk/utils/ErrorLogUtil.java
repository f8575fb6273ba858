/*
 * Writes one SystemLog row per call from the caller's fields plus the thread's user id and the
 * current time. populateSystemLog tags the row with the thread's helpdesk, and
 * populateCommonSystemLog leaves HELPDESKID null. Both go through addLog, which stores the row
 * through DataAccessUtil.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

/**
 * The system log: rows of SystemLog for the current helpdesk, or for all helpdesks (common).
 */
public class ErrorLogUtil {

    private static final ErrorLogUtil INSTANCE = new ErrorLogUtil();

    public static ErrorLogUtil getInstance() {
        return INSTANCE;
    }

    public void populateSystemLog(String module, String subModule, String message, String cause, int logType, int action) {
        addLog(MDHThreadLocal.getHelpdesk(), module, subModule, message, cause, logType, action);
    }

    public void populateCommonSystemLog(String module, String subModule, String message, String cause, int logType, int action) {
        addLog(null, module, subModule, message, cause, logType, action);
    }

    private void addLog(Long helpdeskId, String module, String subModule, String message, String cause, int logType, int action) {
        try {
            DataObject dataObject = DataAccessUtil.getInstance().constructDataObject();
            Row row = new Row("SystemLog");
            // The helpdesk id is stored as its absolute value, so -7 and 7 both log as 7. A null
            // id stays null, which is how a common entry is marked.
            row.set("HELPDESKID", helpdeskId == null ? null : Math.abs(helpdeskId));
            row.set("MODULE", module);
            row.set("SUBMODULE", subModule);
            row.set("MESSAGE", message);
            row.set("CAUSE", cause);
            row.set("LOGTYPE", logType);
            row.set("ACTION", action);
            row.set("USERID", MDHThreadLocal.getUserId());
            // LOGTIME is epoch milliseconds taken when the row is built.
            row.set("LOGTIME", System.currentTimeMillis());
            dataObject.addRow(row);
            DataAccessUtil.getInstance().add(dataObject);
        } catch (DataAccessException e) {
            // Callers get no checked exception here; the DataAccessException is kept as the cause
            // and its message appears in the text.
            throw new IllegalStateException("Cannot write the system log: " + e.getMessage(), e);
        }
    }
}
