/*
 * Builds query criteria on the ResourceType table's RESOURCETYPEID and TYPE columns, and reads or
 * writes those columns through the inner AssetType parser. Each ID overload ends in
 * getCriteria(int, Object), and each name overload ends in getNameCriteria(int, Object). Both
 * return null for a null value. The getDataObject overloads pair such a criteria with the
 * inherited getDataObject(Criteria). One instance is created lazily and shared through
 * getInstance.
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

public class AssetTypeDO extends CommonDO {
	
	private static final Logger LOGGER = Logger.getLogger(AssetTypeDO.class.getName());
	
	private static AssetTypeDO util = null;
	
	public static final long MAX_NAME = 100L;
	public static final long MAX_ID = 100L;

	public static AssetTypeDO getInstance() {
		
		if (util == null) {
			try {
				if( util == null ) {
					util = new AssetTypeDO();
				}
				
			}catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		return util;
	}
	
	/**
	 * Ties the inherited parser logic to the ResourceType table. Each column accessor below
	 * creates a fresh instance.
	 */
	public class AssetType<T> extends CommonDO.ParserImpl<T> {

		@Override
		public String getTableName() {
			return "ResourceType";
		}
	}	
	
	@Override
	public Parser getParserInstance() {
		return new AssetType();
	}
	
	/**
	 * The comparator is passed on unchanged, for example QueryConstants.EQUAL for one ID or IN for
	 * an array or column.
	 */
	public Criteria getCriteria(int comparator, Object id) {
		
		Criteria criteria = null;
		if(id != null){
			criteria = new Criteria( Column.getColumn( "ResourceType", "RESOURCETYPEID" ), id, comparator );
		}
		return criteria;
	}
	
	public Criteria getCriteria( Long id ) {
		return getCriteria( QueryConstants.EQUAL, id );
	}
	
	public Criteria getCriteria( Column ids ) {
		return getCriteria( QueryConstants.IN, ids );
	}
	
	public Criteria getCriteria( UniqueValueHolder id ) {
		return getCriteria( QueryConstants.EQUAL, id );
	}
	
	/**
	 * The checks run in order: Column first, then UniqueValueHolder, then conversion through
	 * CommonUtil.getLong. Any value that doesn't convert gives null, whatever its type.
	 */
	public Criteria getCriteria( Object idObj ) {

		if( idObj instanceof Column ) { 
			return getCriteria( (Column) idObj );
		}
		
		if( idObj instanceof UniqueValueHolder ) { 
			return getCriteria( (UniqueValueHolder) idObj );
		}
		
		Long id = CommonUtil.getLong( idObj );
		if( id == null ) { 
			if( CommonUtil.isValid( idObj ) ) {
				return null; //id object of an unsupported type
			}
			return null;
		}
		
		return getCriteria( id );
	}
	
	
	public Criteria getCriteria( Long[] ids ) {
		return getCriteria( QueryConstants.IN, ids );
	}
	
	/**
	 * One ID gives an EQUAL criteria. Two to 5000 IDs give an IN criteria over an array. For
	 * example, three IDs become a Long[3]. An empty collection, or one with more than 5000 IDs,
	 * gives null, and the over-limit case also logs at FINE level.
	 */
	public Criteria getCriteria(  Collection<Long> idCollection ) {
		
		Criteria criteria = null;
		if( idCollection != null ) {
			
			int size = idCollection.size();
			
			if( size == 1 ) {
				final Long id = idCollection.iterator().next();
				criteria = getCriteria( id );
				
			}
			else if( size > 1 ) {
				if( 5000 < size) { //No I18N
					LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");//No I18N
				}
				else {
					Long[] ids = idCollection.toArray( new Long[size] );
					criteria = getCriteria( ids );
				}
			}
		}
		
		return criteria;
	}
	
	/**
	 * Unlike the overload above, this one has no size limit and no single-value case, and it keeps
	 * the caller's comparator.
	 */
	public Criteria getCriteria( int comparator, Collection<Long> ids ) {
		
		if( CommonUtil.isValidCollection(ids) ) {
			return getCriteria( comparator, ids.toArray(new Long[ids.size()]) );
		}
		return null;
	}
	
	/**
	 * Same as getCriteria(int, Object), but on the TYPE column.
	 */
	public Criteria getNameCriteria( int comparator, Object name ) {
		
		Criteria criteria = null;
		if(name != null){
			criteria = new Criteria( Column.getColumn( "ResourceType", "TYPE" ), name, comparator );
		}
		return criteria;
	}
	
	public Criteria getNameCriteria( String name ) {
		return getNameCriteria( QueryConstants.EQUAL, name );
	}
	
	public Criteria getNameCriteria( Column names ) {
		return getNameCriteria( QueryConstants.IN, names );
	}
	
	/**
	 * A Column gives an IN criteria. Anything else has to convert through CommonUtil.getString, or
	 * the result is null.
	 */
	public Criteria getNameCriteria( Object nameObj ) {

		if( nameObj instanceof Column ) { 
			return getNameCriteria( (Column) nameObj );
		}
		
		String name = CommonUtil.getString( nameObj );
		if( name == null ) { 
			if( CommonUtil.isValid( nameObj ) ) {
				return null; //name object of an unsupported type
			}
			return null;
		}
		
		return getNameCriteria( name );
	}
	
	
	public Criteria getNameCriteria( String[] names ) {
		return getNameCriteria( QueryConstants.IN, names );
	}
	
	
	/**
	 * Same size rules as the ID collection version: one name gives EQUAL, 2 to 5000 names give IN,
	 * and an empty or over-limit collection gives null.
	 */
	public Criteria getNameCriteria( Collection<String> nameCollection ) {
		
		Criteria criteria = null;
		if( nameCollection != null ) {
			
			int size = nameCollection.size();
			if( size == 1 ) {
				final String name = nameCollection.iterator().next();
				criteria = getNameCriteria( name );
				
			}
			else if( size > 1 ) {
				if( 5000 < size) { //No I18N
					LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");//No I18N
				}
				else {
					String[] names = nameCollection.toArray( new String[size] );
					criteria = getNameCriteria( names );
				}
			}
		}
		
		return criteria;
	}
	
	public Criteria getNameCriteria( int comparator, Collection<String> names ) {
		
		if( CommonUtil.isValidCollection(names) ) {
			return getNameCriteria( comparator, names.toArray( new String[names.size()] ) ); 
		}
		return null;
	}
	
	
	@Override
	public DataObject getDataObjectWithAllRecords() {
		
		// A DataAccessException is logged and gives null instead of being thrown.
		DataObject dataObject = null;
		try {
			dataObject = getDataObject("asset_type", "ASSET_TYPE_DATA_OBJECT");
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
		return dataObject;
	}
	
	/**
	 * When the ID can't be converted, getCriteria gives null, and that null is passed unchanged to
	 * getDataObject(Criteria).
	 */
	public DataObject getDataObject(Object id) throws DataAccessException {
		Criteria criteria = getCriteria(id);
		return getDataObject(criteria);
	}
		
	
	public DataObject getDataObject(Collection<Long> ids) throws DataAccessException {
		Criteria criteria = getCriteria(ids);
		return getDataObject(criteria);
	}
	
	public DataObject getDataObject(String name) throws DataAccessException {
		Criteria criteria = getNameCriteria(name);
		return getDataObject(criteria);
	}
	
	//RESOURCETYPEID
	public <T> T getAssetTypeID(Row row) throws DataAccessException {
		// The value is cast without a check to whatever type the caller assigns it to, so a wrong
		// target type fails at the caller.
		return (T) (new AssetType().getValue("RESOURCETYPEID", row) );
	}
	
	public void setAssetTypeID(Object id, Row row) throws DataAccessException {
		new AssetType().setValue("RESOURCETYPEID", id, row);
	}
	
	public <T> T getAssetTypeID(DataObject dataObject) throws DataAccessException {
		return (T) (new AssetType().getValue("RESOURCETYPEID", dataObject) );
	}
	
	public void setAssetTypeID(Object id, Criteria criteria, DataObject dataObject) throws DataAccessException {
		new AssetType().setValue("RESOURCETYPEID",id, criteria, dataObject);
	}
	
	public Collection<Long> getAssetTypeIDs(DataObject dataObject) throws DataAccessException {
		// Collects RESOURCETYPEID from every row of the given DataObject.
		return new AssetType<Long>().getValues("RESOURCETYPEID", dataObject);
	}
	
	//TYPE
	public String getAssetTypeName(Row row) throws DataAccessException {
		// The TYPE column holds the asset type's name.
		return (String) (new AssetType().getValue("TYPE", row));
	}
	
	public void setAssetTypeName(String name, Row row) throws DataAccessException {
		new AssetType().setValue("TYPE", name, row);
	}
	
	public String getAssetTypeName(DataObject dataObject) throws DataAccessException {
		return (String) (new AssetType().getValue("TYPE", dataObject));
	}
	
	public void setAssetTypeName(String name, Criteria criteria, DataObject dataObject) throws DataAccessException {
		new AssetType().setValue("TYPE", name, criteria, dataObject);
	}
	
	public Collection<String> getAssetTypeNames(DataObject dataObject) throws DataAccessException {
		return new AssetType<String>().getValues("TYPE", dataObject);
	}
}
