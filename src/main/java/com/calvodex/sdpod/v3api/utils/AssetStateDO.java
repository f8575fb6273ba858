/*
 * Builds query criteria over the ResourceState table and reads or writes its columns through a
 * small table-bound parser. ID criteria target RESOURCESTATEID and name criteria target STATEDESC.
 * The overloads pick the comparator from the argument: a single value gives EQUAL, while an array,
 * a Column, or a collection of more than one value gives IN. Collections above 5000 entries are
 * logged and give null. The getDataObject overloads turn these criteria into a DataObject through
 * the inherited getDataObject(Criteria), and each column accessor makes a fresh ResourceState
 * parser naming the column it needs.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public  class AssetStateDO extends CommonDO {

    /**
     * Use this for logging error, info, debug messages.
     */
    private static final Logger LOGGER = Logger.getLogger(AssetStateDO.class.getName());

    /**
     * Instance variable of this class.
     */
    private static AssetStateDO util = null;

    /**
     * Obtains the shared instance of this class, creating it on first use.
     *
     * @return Returns the instance of this class.
     */
    public static AssetStateDO getInstance() {
        // On the first call the instance is created; if construction throws, the error is logged
        // and null is returned, and util stays null so the next call tries again.
        if (util == null) {
            try {
                if (util == null) {
                    util = new AssetStateDO();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Instance cannot be created", ex);
            }
        }
        return util;
    }

    /**
     * Binds the inherited parser logic to the "ResourceState" table; T is the type the caller
     * expects a column value to have, inferred at each call site.
     */
    public class ResourceState<T> extends ParserImpl<T> {
        public ResourceState() { super();}

        @Override
        public String getTableName() {
            return "ResourceState";
        }
    }

    @Override
    public Parser getParserInstance() {
        return new ResourceState<Object>();
    }

    /**
     * Every ID criteria ends here; a null id gives a null criteria, so callers that accept null
     * input can receive null back.
     */
    public Criteria getCriteria(int comparator, Object id) {
        Criteria criteria = null;
        if (id != null) {
            criteria = new Criteria(Column.getColumn("ResourceState", "RESOURCESTATEID"), id, comparator);
        }
        return criteria;
    }

    public Criteria getCriteria(Long id) {
        return getCriteria(QueryConstants.EQUAL, id);
    }

    /**
     * Passes the Column itself as the value with IN, so the match is against that column rather
     * than a fixed list.
     */
    public Criteria getCriteria(Column ids) {
        return getCriteria(QueryConstants.IN, ids);
    }

    public Criteria getCriteria(UniqueValueHolder id) {
        return getCriteria(QueryConstants.EQUAL, id);
    }

    /**
     * Column and UniqueValueHolder are routed to their own overloads before any conversion is
     * tried. Anything else goes through CommonUtil.getLong, and when that gives null the result is
     * null. For example, a value that converts to 3 gives RESOURCESTATEID = 3.
     * getDataObject(Object) reaches this overload because its argument's static type is Object.
     */
    public Criteria getCriteria(Object idObj) {
        if(idObj instanceof Column) {
            return getCriteria((Column)idObj);
        }
        if(idObj instanceof UniqueValueHolder) {
            return getCriteria((UniqueValueHolder)idObj);
        }
        Long id = CommonUtil.getLong (idObj);
        if (id == null) {
            if(CommonUtil.isValid(idObj)) {
                return null;
            }
            return null;
        }
        return getCriteria(id);
    }

    public Criteria getCriteria(Long[] ids) {
        return getCriteria(QueryConstants.IN, ids);
    }

    /**
     * Null or empty input gives null. One element gives EQUAL on that element, so a lone null
     * element also gives null. For 2 to 5000 elements the result is IN over an array, e.g. {4, 7}
     * gives RESOURCESTATEID IN (4, 7).
     */
    public Criteria getCriteria(Collection<Long> idCollection) {
        Criteria criteria = null;
        if (idCollection != null) {
            int size = idCollection.size();
            if (size == 1) {
                Long id = idCollection.iterator().next();
                criteria = getCriteria(id);
            } else if (size > 1) {
                // Above 5000 IDs nothing is built; the FINE log is the only trace, and the method
                // returns null.
                if (5000<size)
                {
                    LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
                }
                else {
                    Long[] ids = idCollection.toArray(new Long[size]);
                    criteria = getCriteria(ids);
                }
            }
        }
        return criteria;
    }

    /**
     * Unlike the overload above, this one always passes an array, even for one ID, with the
     * caller's comparator. 5000 IDs are accepted, 5001 log and give null, and so does an empty or
     * invalid collection.
     */
    public Criteria getCriteria(int comparator,Collection<Long> ids)
    {
        if(CommonUtil.isValidCollection(ids))
        {
            if(5000 >= ids.size())
            {
                return getCriteria(comparator,ids.toArray(new Long[ids.size()]));
            }
            else {
                LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
            }
        }
        return null;
    }

    /**
     * Name criteria on STATEDESC follow the same rule: a null name gives null.
     */
    public Criteria getNameCriteria(int comparator, Object name) {
        Criteria criteria = null;
        if (name != null) {
            criteria = new Criteria(Column.getColumn("ResourceState", "STATEDESC"), name, comparator);
        }
        return criteria;
    }

    public Criteria getNameCriteria(String name) {
        return getNameCriteria(QueryConstants.EQUAL, name);
    }

    public Criteria getNameCriteria(Column names) {
        return getNameCriteria(QueryConstants.IN, names);
    }

    /**
     * A Column goes to the IN overload; any other value is turned into a String by
     * CommonUtil.getString, and a null result gives a null criteria.
     */
    public Criteria getNameCriteria(Object nameObj) {
        if(nameObj instanceof Column) {
            return getNameCriteria((Column)nameObj);
        }
        String name = CommonUtil.getString(nameObj);
        if (name == null) {
            if(CommonUtil.isValid(nameObj)) {
                return null;
            }
            return null;
        }
        return getNameCriteria(name);
    }

    public Criteria getNameCriteria(String[] names) {
        return getNameCriteria(QueryConstants.IN, names);
    }

    /**
     * Mirrors the ID collection overload: one name gives EQUAL, 2 to 5000 names give IN, and null,
     * empty or larger input gives null.
     */
    public Criteria getNameCriteria(Collection<String> nameCollection) {
        Criteria criteria = null;
        if (nameCollection != null) {
            int size = nameCollection.size();
            if (size == 1) {
                String name = nameCollection.iterator().next();
                criteria = getNameCriteria(name);
            } else if (size > 1) {
                if (5000<size)
                {
                    LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
                }
                else {
                    String[] names = nameCollection.toArray(new String[size]);
                    criteria = getNameCriteria(names);
                }
            }
        }
        return criteria;
    }

    /**
     * Always builds from an array with the caller's comparator; above 5000 names it logs and
     * returns null.
     */
    public Criteria getNameCriteria(int comparator,Collection<String> names)
    {
        if(CommonUtil.isValidCollection(names))
        {
            if(5000 >= names.size())
            {
                return getNameCriteria(comparator,names.toArray(new String[names.size()]));
            }
            else {
                LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");

            }
        }
        return null;
    }

    /**
     * Selects states whose ISSCANENABLED is true; AssetStateDOUtil.getScanEnabledStates collects
     * their IDs.
     */
    public Criteria getIsScanEnabledCriteria()
    {
        return new Criteria(Column.getColumn("ResourceState","ISSCANENABLED"),true,QueryConstants.EQUAL);
    }

    /**
     * Loads every ResourceState row through the inherited getDataObject keyed by ASSET_STATE;
     * AssetStateDOUtil.getAllResourceStateIDs reads its IDs.
     */
    @Override
    public DataObject getDataObjectWithAllRecords() {
        try {
            // A DataAccessException here is logged and gives null.
            return getDataObject(AssetStateConstant.ASSET_STATE, "RESOURCE_STATE_DATA_OBJECT");
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "Exception", e);
            return null;
        }
    }

    /**
     * Goes through getCriteria(Object), so a Column, a UniqueValueHolder or any value
     * CommonUtil.getLong can convert is accepted, and the criteria passed on may be null.
     */
    public DataObject getDataObject(Object id) throws DataAccessException {
        Criteria criteria = getCriteria(id);
        return getDataObject(criteria);
    }

    /**
     * The collection size rules of getCriteria(Collection) apply, including the 5000 cap.
     */
    public DataObject getDataObject(Collection<Long> ids) throws DataAccessException {
        Criteria criteria = getCriteria(ids);
        return getDataObject(criteria);
    }

    /**
     * An exact STATEDESC match, used to turn a state name such as "Disposed" into its row.
     */
    public DataObject getDataObject(String name) throws DataAccessException {
        Criteria criteria = getNameCriteria(name);
        return getDataObject(criteria);
    }
    
    /**
     * T is chosen by the caller, e.g. Long when the ID is used as a number.
     */
    public <T> T getResourceStateID(Row row) throws DataAccessException {
        return new ResourceState<T>().getValue("RESOURCESTATEID", row);
    }

    public void setResourceStateID(Object id, Row row) throws DataAccessException {
        new ResourceState<Object>().setValue("RESOURCESTATEID", id, row);
    }

    public <T> T getResourceStateID(DataObject dataObject) throws DataAccessException {
        return new ResourceState<T>().getValue("RESOURCESTATEID", dataObject);
    }

    public void setResourceStateID(Object id, Criteria criteria, DataObject dataObject) throws DataAccessException {
        new ResourceState<Object>().setValue("RESOURCESTATEID", id, criteria, dataObject);
    }

    /**
     * Collects the ID of each row in the DataObject, used for the full table and for the
     * scan-enabled set.
     */
    public Collection<Long> getResourceStateIDs(DataObject dataObject) throws DataAccessException {
        return new ResourceState<Long>().getValues("RESOURCESTATEID", dataObject);
    }

    public String getResourceStateName(Row row) throws DataAccessException {
        return new ResourceState<String>().getValue("STATEDESC", row);
    }

    public void setResourceStateName(String name, Row row) throws DataAccessException {
        new ResourceState<String>().setValue("STATEDESC", name, row);
    }

    public String getResourceStateName(DataObject dataObject) throws DataAccessException {
        return new ResourceState<String>().getValue("STATEDESC", dataObject);
    }

    public void setResourceStateName(String name, Criteria criteria, DataObject dataObject) throws DataAccessException {
        new ResourceState<String>().setValue("STATEDESC", name, criteria, dataObject);
    }

    public Collection<String> getResourceStateNames(DataObject dataObject) throws DataAccessException {
        return new ResourceState<String>().getValues("STATEDESC", dataObject);
    }

    /**
     * Ownership-allowed is read from the MAINTAINOWNERSHIP column.
     */
    public Boolean getIsOwnershipAllowed(DataObject dataObject) throws DataAccessException {
        return new ResourceState<Boolean>().getValue("MAINTAINOWNERSHIP", dataObject);
    }

    public Boolean getIsOwnershipMandatory(DataObject dataObject) throws DataAccessException {
        return new ResourceState<Boolean>().getValue("ISOWNERSHIPMANDATORY", dataObject);
    }

}
