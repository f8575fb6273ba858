/*
 * Answers questions about asset states by ID or by name, delegating each lookup to the
 * AssetStateDO instance. Each query fetches a DataObject by ID, by name, for all records, or for
 * scan-enabled criteria, and then reads one column from it. Most methods catch
 * DataAccessException, log it at SEVERE and return null, while getScanEnabledStates catches any
 * Exception. Helper methods resolve the fixed state names from AssetStateConstant to IDs, one
 * query per name.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public  class AssetStateDOUtil extends CommonDOUtil {

    /**
     * Use this for logging error, info, debug messages.
     */
    private static final Logger LOGGER = Logger.getLogger(AssetStateDOUtil.class.getName());

    /**
     * Instance variable of this class.
     */
    private static AssetStateDOUtil util = null;

    /**
     * Obtains the shared instance of this class, creating it on first use.
     *
     * @return Returns the instance of this class.
     */
    public static AssetStateDOUtil getInstance() {
        // Created on first call; a construction failure is logged, null is returned, and a later
        // call retries.
        if (util == null) {
            try {
                if (util == null) {
                    util = new AssetStateDOUtil();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", ex);
            }
        }
        return util;
    }
    
    /**
     * Matches the name exactly against STATEDESC; for example "Disposed" gives the ID of the row
     * whose STATEDESC is "Disposed".
     */
    public Long getResourceStateID(String resourceStateName)  {

        try  {
            AssetStateDO assetStateDO = AssetStateDO.getInstance();
            DataObject dataObject = assetStateDO.getDataObject(resourceStateName);
            // The generic getResourceStateID gives no fixed type, so the result is cast to Long
            // here.
            return (Long)assetStateDO.getResourceStateID(dataObject);
        } catch (DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }

    public Collection<Long> getAllResourceStateIDs()  {

        try  {
            AssetStateDO assetStateDO = AssetStateDO.getInstance();
            DataObject dataObject = assetStateDO.getDataObjectWithAllRecords();
            return assetStateDO.getResourceStateIDs(dataObject);
        } catch(DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }
    
    public String getResourceStateName(Long resourceStateID)  {

        try  {
            AssetStateDO assetStateDO = AssetStateDO.getInstance();
            DataObject dataObject = assetStateDO.getDataObject(resourceStateID);
            return assetStateDO.getResourceStateName(dataObject);
        } catch (DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }
    
    public Boolean getIsOwnershipAllowed(Long resourceStateID)  {

        try  {
            AssetStateDO assetStateDO = AssetStateDO.getInstance();
            DataObject dataObject = assetStateDO.getDataObject(resourceStateID);
            // A state allows ownership when either MAINTAINOWNERSHIP or ISOWNERSHIPMANDATORY is
            // true, so a mandatory state also counts as allowed. For example, false and true give
            // true. When the first value is true the mandatory column is not read.
            return assetStateDO.getIsOwnershipAllowed(dataObject) || assetStateDO.getIsOwnershipMandatory(dataObject);
        } catch (DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }
    
    public Boolean getIsOwnershipMandatory(Long resourceStateID)  {

        try  {
            AssetStateDO assetStateDO = AssetStateDO.getInstance();
            DataObject dataObject = assetStateDO.getDataObject(resourceStateID);
            return assetStateDO.getIsOwnershipMandatory(dataObject);
        } catch (DataAccessException e)   {

            LOGGER.log( Level.SEVERE , "Exception" , e);

            return null;
        }
    }

    public Long getResourceStateIDForDisposed()  {

        return getResourceStateID(AssetStateConstant.DISPOSED);
    }

    /**
     * Each name is a separate query; a failed lookup adds null instead of being skipped, so the
     * list always holds two entries, Disposed first.
     */
    public List<Long> getResourceStateIDsForDisposedAndExpired()  {

        List<Long> resourceStateIDs = new ArrayList<Long>();
        resourceStateIDs.add(getResourceStateID(AssetStateConstant.DISPOSED));
        resourceStateIDs.add(getResourceStateID(AssetStateConstant.EXPIRED));
        return resourceStateIDs;
    }

    /**
     * Three separate lookups in the order Disposed, Expired, In Repair; as above, a failed one
     * leaves null in its slot.
     */
    public List<Long> getDissociateAssetStates()  {

        List<Long> resourceStateIDs = new ArrayList<Long>();
        resourceStateIDs.add(getResourceStateID(AssetStateConstant.DISPOSED));
        resourceStateIDs.add(getResourceStateID(AssetStateConstant.EXPIRED));
        resourceStateIDs.add(getResourceStateID(AssetStateConstant.IN_REPAIR));
        return resourceStateIDs;
    }

    public Criteria getExcludeCriteria(Long resourceStateID)  {

        AssetStateDO assetStateDO = AssetStateDO.getInstance();
        // Uses NOT_EQUAL rather than the EQUAL of getCriteria(Long). A null ID gives a null
        // criteria.
        return assetStateDO.getCriteria(QueryConstants.NOT_EQUAL,resourceStateID);
    }

    /**
     * Any exception is caught here, so a failure returns null rather than an empty collection.
     */
    public Collection<Long> getScanEnabledStates()  {
        Collection<Long> scanEnabledStates = null;
        AssetStateDO assetStateDO = AssetStateDO.getInstance();
        try {
            DataObject dataObject = assetStateDO.getDataObject(assetStateDO.getIsScanEnabledCriteria());
            scanEnabledStates = assetStateDO.getResourceStateIDs(dataObject);
        }
        catch(Exception ex)
        {
            LOGGER.log( Level.SEVERE , "Exception" , ex);
        }
        return scanEnabledStates;
    }


}
