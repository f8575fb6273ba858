/*
 * Builds persistence-query pieces for the ResourceAssociation table: criteria on its three ID
 * columns, a left join from Resources, and a subquery column of child IDs. Each column has the
 * same family of overloads: getCriteria uses RESOURCEOWNERID, getParentCriteria uses
 * ASSTTORESOURCEID and getChildCriteria uses RESOURCEID. Within a family, a Long or
 * UniqueValueHolder becomes an EQUAL criteria, a Long array becomes one IN criteria, a Collection
 * is routed by its size, and an untyped Object is routed by its runtime type, all ending in the
 * (comparator, value) overload. The getDataObject overloads pass owner-column criteria to the
 * inherited getDataObject(Criteria), and one shared instance comes from getInstance.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetAssociationDO extends CommonDO{

	private static final Logger LOGGER = Logger.getLogger(AssetAssociationDO.class.getName());
	private static AssetAssociationDO util = null;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; if
	 * construction throws, the exception is logged, null is returned and the next call tries
	 * again.
	 */
	public static AssetAssociationDO getInstance(){
		if(util == null){
			try {
				if(util == null) {
					util = new AssetAssociationDO();
				}
			}
			catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", exception);
			}
		}
		return util;
	}

	/**
	 * Inner class, so each one needs an enclosing AssetAssociationDO, as getResourceAssociationID
	 * supplies; it only gives ParserImpl the table name to read values from.
	 */
	public class ResourceAssociation<T> extends ParserImpl<T> {

		@Override
		public String getTableName() {
			return "ResourceAssociation";
		}

	}

	// Criteria comparing the owner column against null
	public Criteria getCriteria(int comparator) {

		Criteria criteria = null;
		// A negative comparator gives null, meaning no criteria at all.
		if(comparator > -1){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "RESOURCEOWNERID"),null,comparator);
		}

		return criteria;
	}

	public Criteria getCriteria(int comparator, Object resourceAssociationObject) {

		Criteria criteria = null;
		// A null value yields no criteria rather than one comparing against null; the
		// getCriteria(int) overload is the one that compares against null.
		if(resourceAssociationObject != null){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "RESOURCEOWNERID"),resourceAssociationObject,comparator);
		}

		return criteria;
	}

	public Criteria getCriteria(Long resourceAssociationID) {
		// Single IDs use EQUAL; a null ID gives a null criteria.
		return getCriteria(QueryConstants.EQUAL, resourceAssociationID);
	}

	public Criteria getCriteria(UniqueValueHolder resourceAssociationID){
		return getCriteria(QueryConstants.EQUAL, resourceAssociationID);
	}

	public Criteria getCriteria(Object resourceAssociationID){
		// UniqueValueHolder values pass through unconverted; everything else, a String included,
		// goes through CommonUtil.getLong and then the Long overload.
		if(resourceAssociationID instanceof UniqueValueHolder){
			return getCriteria((UniqueValueHolder)resourceAssociationID);
		}

		return getCriteria(CommonUtil.getLong(resourceAssociationID));
	}

	public Criteria getCriteria(Long[] resourceAssociationIDs){
		// Arrays use IN, so one criteria covers every ID.
		return getCriteria(QueryConstants.IN, CommonUtil.getLong(resourceAssociationIDs));
	}

	public Criteria getCriteria(Collection<Long> resourceAssociationIDCollection){
		Criteria criteria = null;
		if(resourceAssociationIDCollection != null){
			// Size picks the form: empty gives null, 1 gives EQUAL on that ID, and 2 to 5000 give
			// one IN criteria; for example {7, 8, 9} becomes an array of three and one IN over
			// RESOURCEOWNERID.
			int resourceAssociationCount = resourceAssociationIDCollection.size();
			if(resourceAssociationCount == 1){
				Long resourceAssociationID = resourceAssociationIDCollection.iterator().next();
				criteria = getCriteria(resourceAssociationID);
			}
			else if(resourceAssociationCount > 1){
				// Above 5000 IDs nothing is built: 5001 IDs return null after a FINE log, the same
				// result as an empty collection.
				if(5000 < resourceAssociationCount) {
					LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
					return null;
				}
				Long []resourceAssociationIDs = resourceAssociationIDCollection.toArray(new Long[resourceAssociationCount]);
				criteria = getCriteria(resourceAssociationIDs);
			}
		}

		return criteria;
	}

	// Criteria comparing the parent column against null
	public Criteria getParentCriteria(int comparator) {

		Criteria criteria = null;
		if(comparator > -1){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "ASSTTORESOURCEID"),null,comparator);
		}

		return criteria;
	}

	public Criteria getParentCriteria(int comparator, Object parentAssociationObject) {

		Criteria criteria = null;
		if(parentAssociationObject != null){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "ASSTTORESOURCEID"),parentAssociationObject,comparator);
		}

		return criteria;
	}

	public Criteria getParentCriteria(Long parentAssociationID) {
		return getParentCriteria(QueryConstants.EQUAL, parentAssociationID);
	}

	public Criteria getParentCriteria(UniqueValueHolder parentAssociationID){
		return getParentCriteria(QueryConstants.EQUAL, parentAssociationID);
	}

	public Criteria getParentCriteria(Object parentAssociationID){
		if(parentAssociationID instanceof UniqueValueHolder){
			return getParentCriteria((UniqueValueHolder)parentAssociationID);
		}

		return getParentCriteria(CommonUtil.getLong(parentAssociationID));
	}

	public Criteria getParentCriteria(Long[] parentAssociationIDs){
		return getParentCriteria(QueryConstants.IN, CommonUtil.getLong(parentAssociationIDs));
	}

	/**
	 * Same size rules as the owner-column collection overload (null for empty or over 5000, EQUAL
	 * for one, IN otherwise), applied to ASSTTORESOURCEID.
	 */
	public Criteria getParentCriteria(Collection<Long> parentAssociationIDCollection){
		Criteria criteria = null;
		if(parentAssociationIDCollection != null){
			int parentAssociationCount = parentAssociationIDCollection.size();
			if(parentAssociationCount == 1){
				Long parentAssociationID = parentAssociationIDCollection.iterator().next();
				criteria = getParentCriteria(parentAssociationID);
			}
			else if(parentAssociationCount > 1){
				if(5000 < parentAssociationCount) {
					LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
					return null;
				}
				Long []parentAssociationIDs = parentAssociationIDCollection.toArray(new Long[parentAssociationCount]);
				criteria = getParentCriteria(parentAssociationIDs);
			}
		}

		return criteria;
	}

	// Criteria comparing the child column against null
	public Criteria getChildCriteria(int comparator) {

		Criteria criteria = null;
		if(comparator > -1){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "RESOURCEID"),null,comparator);
		}

		return criteria;
	}

	public Criteria getChildCriteria(int comparator, Object childAssociationObject) {

		Criteria criteria = null;
		if(childAssociationObject != null){
			criteria = new Criteria(Column.getColumn("ResourceAssociation", "RESOURCEID"),childAssociationObject,comparator);
		}

		return criteria;
	}

	public Criteria getChildCriteria(Long childAssociationID) {
		return getChildCriteria(QueryConstants.EQUAL, childAssociationID);
	}

	public Criteria getChildCriteria(UniqueValueHolder childAssociationID){
		return getChildCriteria(QueryConstants.EQUAL, childAssociationID);
	}

	public Criteria getChildCriteria(Object childAssociationID){
		if(childAssociationID instanceof UniqueValueHolder){
			return getChildCriteria((UniqueValueHolder)childAssociationID);
		}

		return getChildCriteria(CommonUtil.getLong(childAssociationID));
	}

	public Criteria getChildCriteria(Long[] childAssociationIDs){
		return getChildCriteria(QueryConstants.IN, CommonUtil.getLong(childAssociationIDs));
	}

	/**
	 * Same size rules again, applied to the RESOURCEID column.
	 */
	public Criteria getChildCriteria(Collection<Long> childAssociationIDCollection){
		Criteria criteria = null;
		if(childAssociationIDCollection != null){
			int childAssociationCount = childAssociationIDCollection.size();
			if(childAssociationCount == 1){
				Long childAssociationID = childAssociationIDCollection.iterator().next();
				criteria = getChildCriteria(childAssociationID);
			}
			else if(childAssociationCount > 1){
				if(5000 < childAssociationCount) {
					LOGGER.log(Level.FINE, "Default array limit exceeded.Unable to process");
					return null;
				}
				Long []childAssociationIDs = childAssociationIDCollection.toArray(new Long[childAssociationCount]);
				criteria = getChildCriteria(childAssociationIDs);
			}
		}

		return criteria;
	}

	@Override
	public DataObject getDataObjectWithAllRecords(){
		return null;
	}

	/**
	 * Filters on RESOURCEOWNERID equal to the ID; a null ID gives a null criteria, which is handed
	 * unchanged to the inherited getDataObject(Criteria).
	 */
	public DataObject getDataObject(Long resourceAssociationID) throws Exception {
		Criteria criteria = getCriteria(resourceAssociationID);
		return getDataObject(criteria);
	}

	/**
	 * There is no String overload of getCriteria, so the name resolves to getCriteria(Object), is
	 * converted by CommonUtil.getLong and is matched against RESOURCEOWNERID.
	 */
	public DataObject getDataObject(String resourceAssociationName) throws Exception {
		Criteria criteria = getCriteria(resourceAssociationName);
		return getDataObject(criteria);
	}

	/**
	 * Reads the RESOURCEID (child) column from the given data object through the
	 * ResourceAssociation parser and casts it to Long.
	 */
	public Long getResourceAssociationID(DataObject resourceAssociationDO) throws DataAccessException {
		ResourceAssociation<Object> resourceAssociation = new ResourceAssociation<>();
		return (Long) resourceAssociation.getValue("RESOURCEID", resourceAssociationDO);
	}

	/**
	 * Wraps a subquery that selects every ResourceAssociation.RESOURCEID, with no criteria, as a
	 * derived column named RESOURCEID whose values are that subquery's results.
	 */
	public Column getDerivedColumnForChild(){
		SelectQuery childQuery = new SelectQueryImpl(Table.getTable("ResourceAssociation"));
		childQuery.addSelectColumn(Column.getColumn("ResourceAssociation", "RESOURCEID"));
		return new DerivedColumn("RESOURCEID",childQuery);
	}
	
	/**
	 * Passes the same Resources-to-ResourceAssociation table pair that
	 * getResourceAssociationChildJoin joins, so the inherited check tests for that join among the
	 * given ones.
	 */
	public Boolean isJoinNeeded(Collection<Join> joinObjects){
		return isJoinNeeded("Resources","ResourceAssociation",joinObjects);
	}
	
	/**
	 * Left join on RESOURCEID, so Resources rows with no association row stay in the result, with
	 * null ResourceAssociation columns.
	 */
	public Join getResourceAssociationChildJoin(){
		 return new Join("Resources","ResourceAssociation",new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN);
	}
	
}
