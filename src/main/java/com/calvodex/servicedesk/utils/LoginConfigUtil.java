package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.utils.ResourcesUtil;

/**
 * The login page settings, kept in the LoginConfig table as (CATEGORY, PARAMETER) -> PARAMVALUE.
 */
public class LoginConfigUtil {

    /** Changes the value of an existing setting. */
    public static void updateLoginConfigValue(String category, String parameter, String value) throws DataAccessException {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("LoginConfig");
        updateQuery.setUpdateColumn("PARAMVALUE", value);
        updateQuery.setCriteria(new Criteria(Column.getColumn("LoginConfig", "CATEGORY"), category, 0)
                .and(new Criteria(Column.getColumn("LoginConfig", "PARAMETER"), parameter, 0)));
        ResourcesUtil.getInstance().update(updateQuery);
    }
}
