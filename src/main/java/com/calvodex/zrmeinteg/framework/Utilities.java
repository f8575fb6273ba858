package com.calvodex.zrmeinteg.framework;

import com.adventnet.servicedesk.utils.SDResourceBundle;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * What the analytics integration takes from the service desk: the signed-in user, the service desk's
 * texts (ApplicationResources) and its system-error log (table ZRSystemError).
 */
public class Utilities {

    private static final Utilities INSTANCE = new Utilities();

    public static Utilities getInstance() {
        return INSTANCE;
    }

    /** The id of the signed-in user, or -1 when there is none. */
    public long getUserId() {
        Long userId = MDHThreadLocal.getUserId();
        return userId != null ? userId : -1L;
    }

    /** Binds the user who signed in the request to the thread again; false when the request has none. */
    public boolean reloadCredentials(HttpServletRequest request) throws DataAccessException {
        String loginName = request.getRemoteUser();
        if (loginName == null) {
            return false;
        }
        Object userId = DataAccess.get("UserLogin", new Criteria(Column.getColumn("UserLogin", "LOGINNAME"), loginName, QueryConstants.EQUAL))
                .getFirstValue("UserLogin", "USERID");
        if (userId == null) {
            return false;
        }
        MDHThreadLocal.setUserId((Long) userId);
        return true;
    }

    public String getRequestSDBundle(HttpServletRequest request, String key) {
        return getRequestSDBundle(request, key, null);
    }

    /** The text of the key in the request's language, with the arguments filled in. */
    public String getRequestSDBundle(HttpServletRequest request, String key, Object[] args) {
        return getString(request.getLocale(), key, args);
    }

    public String getUSResourceBuldleString(String key) {
        return getString(Locale.US, key, null);
    }

    private static String getString(Locale locale, String key, Object[] args) {
        return new SDResourceBundle(locale).getString(key, args);
    }

    /** Records a failure of the integration in the system-error log. */
    public void populateSystemError(String module, String component, String message) throws DataAccessException {
        DataObject dataObject = DataAccess.constructDataObject();
        Row row = new Row("ZRSystemError");
        row.set("MODULE", module);
        row.set("COMPONENT", component);
        row.set("MESSAGE", message);
        row.set("ERRORTIME", System.currentTimeMillis());
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }
}
