// Stand-in for the maker's persistence framework: code the persistence layer calls around every write
// (the classes named by PersistenceInterceptors in the persistence configuration). An exception from
// beforeWrite stops the write.
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataAccessException;

public interface PersistenceInterceptor {

    void beforeWrite(ModifyPersistenceRequest request) throws DataAccessException;

    void afterWrite(ModifyPersistenceRequest request) throws DataAccessException;
}
