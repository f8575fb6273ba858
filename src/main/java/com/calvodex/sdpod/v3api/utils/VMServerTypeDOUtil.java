package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VMServerTypeDOUtil extends CommonDOUtil {

    private static final Logger LOGGER = Logger.getLogger(VMServerTypeDOUtil.class.getName());

    private static VMServerTypeDOUtil util = null;

    /**
     * Use this while creating the instance of VMServerTypeDOUtil class.
     *
     * @return VMServerTypeDOUtil
     */
    public static VMServerTypeDOUtil getInstance() {

        // Follows the same lazy pattern as VMServerTypeDO: a failed construction is logged and
        // null is returned.
        if (util == null) {
            try {
                util = new VMServerTypeDOUtil();
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", exception);
            }
        }
        return util;
    }

    /**
     * Invoke this method to get the VM type for the VM type name
     *
     * @param vmServerTypeName
     * @return Long Vm Server Type
     */
    public Long getVMServerTypeID(final String vmServerTypeName) {

        // DataAccessException is logged and turned into a null return. Other exceptions propagate
        // to the caller.
        try {
            VMServerTypeDO vmServerTypeDO = VMServerTypeDO.getInstance();
            // A null name gives a null criteria, which is passed straight on to getDataObject.
            final DataObject dataObject = vmServerTypeDO.getDataObject(vmServerTypeName);
            return vmServerTypeDO.getVMServerTypeID(dataObject);

        } catch (DataAccessException exception) {
            LOGGER.log(Level.SEVERE, "Exception", exception);
        }

        return null;
    }

    /**
     * Invoke this method to get the VM type name for the VM type ID
     *
     * @param vmServerTypeID
     * @return String Vm Server Type
     */
    public String getVMServerTypeName(final Long vmServerTypeID) {

        // Uses the same handling as the id lookup above: DataAccessException is logged and null is
        // returned.
        try {
            VMServerTypeDO vmServerTypeDO = VMServerTypeDO.getInstance();
            final DataObject dataObject = vmServerTypeDO.getDataObject(vmServerTypeID);
            return vmServerTypeDO.getVMServerTypeName(dataObject);

        } catch (DataAccessException exception) {
            LOGGER.log(Level.SEVERE, "Exception", exception);
        }

        return null;
    }
}
