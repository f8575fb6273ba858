package com.calvodex.servicedesk.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.interceptor.ModifyPersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;

/**
 * Hands every database write to the CSRF detection: before the write (pre-persistence, which may stop
 * it) and after it (recording only).
 */
public class CSRFPersistenceInterceptor implements PersistenceInterceptor {

    @Override
    public void beforeWrite(ModifyPersistenceRequest request) throws DataAccessException {
        CSRFDetectionUtil.getInstance().recordDBModification(request.getTableList(), request.getOperationType(), true);
        CSRFDetectionUtil.getInstance().checkForViolation(request);
    }

    @Override
    public void afterWrite(ModifyPersistenceRequest request) throws DataAccessException {
        CSRFDetectionUtil.getInstance().recordDBModification(request.getTableList(), request.getOperationType(), false);
    }
}
