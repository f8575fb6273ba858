/*
 * Reads VM server type rows from the VMServerTypes table by type ID, ID collection or SERVERTYPE
 * name, building a Criteria for each and passing it to the inherited getDataObject. The inner
 * parser binds the inherited parsing logic to that table, and the two getters use it to pull
 * TYPEID or SERVERTYPE from a fetched data object. One shared instance is created lazily by
 * getInstance.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMServerTypeDO extends CommonDO {

    private static final Logger LOGGER = Logger.getLogger(VMServerTypeDO.class.getName());
    private static VMServerTypeDO util = null;

    public static VMServerTypeDO getInstance() {

        // Created on the first getInstance call; if construction throws, the error is logged, null
        // is returned and the next call tries again.
        if (util == null) {
            try {
                util = new VMServerTypeDO();
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", exception);
            }
        }
        return util;
    }

    @Override
    public Parser getParserInstance() {
        return new VMServerType<>();
    }

    /**
     * Ties the inherited parser to the VMServerTypes table; the getters below create a fresh one
     * for each read.
     */
    public class VMServerType<T> extends ParserImpl<T> {

        @Override
        public String getTableName() {
            return "VMServerTypes";
        }
    }

    public Criteria getCriteria(final Long vmServerTypeID) {
        Criteria criteria = null;
        // A null ID yields a null Criteria rather than throwing.
        if (vmServerTypeID != null) {
            criteria = new Criteria(Column.getColumn("VMServerTypes", "TYPEID"), vmServerTypeID, QueryConstants.EQUAL);
        }
        return criteria;
    }

    public Criteria getCriteria(final Object vmServerTypeID) {
        return getCriteria(CommonUtil.getLong(vmServerTypeID));
    }

    public Criteria getCriteria(final Collection<Long> vmServerTypeIDs) {
        Criteria criteria = null;
        if (vmServerTypeIDs != null && !vmServerTypeIDs.isEmpty()) {
            final int defaultArrayLimit = 5000;
            // More than 5000 IDs give a null Criteria with only a FINE log entry: 5000 IDs build
            // an IN criteria, 5001 do not. An empty or null collection also gives null.
            if (defaultArrayLimit < vmServerTypeIDs.size()) {
                LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
            } else {
                criteria = new Criteria(Column.getColumn("VMServerTypes", "TYPEID"), vmServerTypeIDs.toArray(new Long[vmServerTypeIDs.size()]), QueryConstants.IN);
            }
        }
        return criteria;
    }

    public Criteria getCriteria(final String vmServerTypeName) {
        Criteria criteria = null;
        if (vmServerTypeName != null) {
            // Matches SERVERTYPE exactly, for example "VMware" as spelled in VMServerTypeConstant.
            criteria = new Criteria(Column.getColumn("VMServerTypes", "SERVERTYPE"), vmServerTypeName, QueryConstants.EQUAL);
        }
        return criteria;
    }

    @Override
    public DataObject getDataObjectWithAllRecords() {

        try {
            // Read failures are logged and come back as null, so callers must handle a null data object.
            return getDataObject(VMServerTypeConstant.VIRTUAL_SERVER_TYPE, "VM_SERVER_TYPE_DATA_OBJECT");
        } catch (final DataAccessException exception) {
            LOGGER.log(Level.SEVERE, "Exception", exception);
            return null;
        }
    }

    public DataObject getDataObject(final Long vmServerTypeID) throws DataAccessException {
        final Criteria criteria = getCriteria(vmServerTypeID);
        return getDataObject(criteria);
    }

    public DataObject getDataObject(final String vmServerTypeName) throws DataAccessException {
        final Criteria criteria = getCriteria(vmServerTypeName);
        return getDataObject(criteria);
    }

    public Long getVMServerTypeID(final DataObject dataObject) throws DataAccessException {
        // Reads TYPEID through a new parser instance, so no parser state is kept between calls.
        return (Long) new VMServerType<>().getValue("TYPEID", dataObject);
    }

    public String getVMServerTypeName(final DataObject dataObject) throws DataAccessException {
        return (String) new VMServerType<>().getValue("SERVERTYPE", dataObject);
    }

}
