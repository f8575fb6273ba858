/*
 * Builds query criteria against the EntityDefinition table and reads its column values back out of
 * fetched rows and DataObjects. Callers take the shared instance from getInstance. The criteria
 * overloads narrow their argument (a Long, an array, a Collection, a Column, a UniqueValueHolder
 * or an Object) to one form and return null for some empty, unusable or over-5000-id inputs. The
 * getDataObject variants pass the resulting criterion to the inherited getDataObject(Criteria).
 * Each value read creates a fresh inner EntityDefinition parser, which gives the inherited parser
 * code the table name, the ComponentType join, the select columns and the sort order.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntityDefinitionDO extends CommonDO
{
	private static final Logger LOGGER = Logger.getLogger(EntityDefinitionDO.class.getName());

	/**
	 * Set lazily by getInstance and then shared by all callers; stays null if construction throws.
	 */
	private static EntityDefinitionDO util = null;

	public static EntityDefinitionDO getInstance()
	{
		if ( util == null )
		{
			try
			{
				if ( util == null )
				{
					util = new EntityDefinitionDO();
				}
			}
			catch (Exception e)
			{
				// On failure the exception is logged, util stays null and null is returned, so the
				// next call tries again and callers must handle a null instance.
				LOGGER.log( Level.SEVERE, "Instance cannot be created", e );
			}
		}
		return util;
	}

	/**
	 * Parser that describes the EntityDefinition table to the inherited ParserImpl; as a
	 * non-static inner class, each instance is bound to the EntityDefinitionDO that created it. T
	 * is fixed by the variable each getter assigns the instance to.
	 */
	public class EntityDefinition<T> extends ParserImpl<T>
	{
		@Override
		public String getTableName()
		{
			return "EntityDefinition";
		}

		@Override
		public Join getDefaultJoin()  //Unset if no join needs to be made
		{
			// Inner join where EntityDefinition.ENTITY_ID equals ComponentType.COMPONENTTYPEID, so
			// an entity with no matching ComponentType row drops out of queries that use this
			// join.
			return
					new Join( "EntityDefinition", "ComponentType", new String[] { "ENTITY_ID" }, new String[]	{ "COMPONENTTYPEID" },  Join.INNER_JOIN  );
		}

		@Override
		public List<Column> getDefaultSelectColumns()  //Unset if no columns needs to be selected
		{
			List<Column> selectColumns = new ArrayList<>(  );
			// The wildcards select every column of both joined tables; the getters below read only
			// EntityDefinition columns.
			selectColumns.add( Column.getColumn( "EntityDefinition", "*" ) );
			selectColumns.add( Column.getColumn( "ComponentType", "*" ) );

			return selectColumns;
		}

		@Override
		public List<SortColumn> getDefaultSortColumns()  //Unset if no sort columns needs to be filtered
		{
			List<SortColumn> sortColumns = new ArrayList<>(  );
			// Sorts by ComponentType.HIERARCHY_LEVEL first and breaks ties by API_NAME, both
			// ascending; swapping the two lines changes the order across hierarchy levels.
			sortColumns.add( new SortColumn( Column.getColumn( "ComponentType", "HIERARCHY_LEVEL" ), true ) );
			sortColumns.add( new SortColumn( Column.getColumn( "EntityDefinition", "API_NAME" ), true ) );

			return sortColumns;
		}

	}

	@Override
	public <T> EntityDefinition getParserInstance()
	{
		// Creates a new parser on every call rather than caching one; the raw return type lets
		// each caller assign it to whatever EntityDefinition<T> it needs.
		return new EntityDefinition<T>();
	}

	public Criteria getCriteria( int comparator )
	{
		Criteria criteria = null;
		// A comparator of -1 or below gives null; otherwise ENTITY_ID is compared against a null
		// value using the given comparator.
		if ( comparator > -1 )
		{
			criteria = new Criteria( Column.getColumn( "EntityDefinition", "ENTITY_ID" ), null, comparator );
		}
		return criteria;
	}

	public Criteria getCriteria( int comparator, Long entityID )
	{
		// The Long, UniqueValueHolder, Column and Long[] overloads all delegate to the inherited
		// four-argument getCriteria, with EntityDefinition.ENTITY_ID as the target column.
		return getCriteria( comparator, entityID, "EntityDefinition", "ENTITY_ID" );
	}

	public Criteria getCriteria( int comparator, UniqueValueHolder entityID )
	{
		return getCriteria( comparator, entityID, "EntityDefinition", "ENTITY_ID" );
	}

	public Criteria getCriteria( int comparator, Column entityIDs )
	{
		return getCriteria( comparator, entityIDs, "EntityDefinition", "ENTITY_ID" );
	}

	public Criteria getCriteria( int comparator, Long[] entityIDs )
	{
		return getCriteria( comparator, entityIDs, "EntityDefinition", "ENTITY_ID" );
	}

	public Criteria getCriteria( int comparator, Collection<Long> entityIDs )
	{
		// Unlike getCriteria(Collection), this overload never turns one id into EQUAL: {7} is
		// still sent as a one-element array with the caller's comparator.
		if ( CommonUtil.isValidCollection( entityIDs ) )
		{
			// The limit is strict: 5000 ids pass, while 5001 return null after a FINE log, so
			// callers with more ids must split them.
			if ( 5000 < entityIDs.size() )
			{
				LOGGER.log( Level.FINE, "Default array limit exceeded.Unable to process" );
				return null;
			}

			return getCriteria( comparator, entityIDs.toArray( new Long[entityIDs.size()] ) );
		}
		return null;
	}

	/**
	 * Single values use EQUAL and arrays or columns use IN. The exclude variants below
	 * mirror this with NOT_EQUAL and NOT_IN.
	 */
	public Criteria getCriteria( Long entityID )
	{
		return getCriteria( QueryConstants.EQUAL, entityID );
	}

	public Criteria getCriteria( UniqueValueHolder entityID )
	{
		return getCriteria( QueryConstants.EQUAL, entityID );
	}

	public Criteria getCriteria( Column entityIDs )
	{
		return getCriteria( QueryConstants.IN, entityIDs );
	}

	public Criteria getCriteria( Long[] entityIDs )
	{
		return getCriteria( QueryConstants.IN, entityIDs );
	}

	public Criteria getCriteria( Collection<Long> entityIDCollection )
	{
		Criteria criteria = null;
		if ( entityIDCollection != null )
		{
			int size = entityIDCollection.size();

			// One id takes the EQUAL path and two or more take IN, so {7} gives an EQUAL criterion
			// on 7 and {7, 9} gives IN over both; an empty collection falls through and returns
			// null.
			if ( size == 1 )
			{
				Long entityID = entityIDCollection.iterator().next();

				criteria = getCriteria( entityID );
			}
			else if ( size > 1 )
			{
				// Same 5000-id cap as the comparator overload; a larger set gives null instead of
				// a partial criterion.
				if ( 5000 < size )
				{
					LOGGER.log( Level.FINE, "Default array limit exceeded.Unable to process" );
					return null;
				}

				Long[] entityIDs = entityIDCollection.toArray( new Long[size] );

				criteria = getCriteria( entityIDs );
			}
		}
		return criteria;
	}

	public Criteria getCriteria( Object entityIDObj )
	{
		// Anything other than a Long, Column or UniqueValueHolder, including a Long[] or a
		// Collection passed as Object, goes to CommonUtil.getLong and is matched only if that
		// yields a valid Long.
		if ( entityIDObj instanceof Long )
		{
			return getCriteria( ( Long ) entityIDObj );
		}
		else if ( entityIDObj instanceof Column )
		{
			return getCriteria( ( Column ) entityIDObj );
		}
		else if ( entityIDObj instanceof UniqueValueHolder )
		{
			return getCriteria( ( UniqueValueHolder ) entityIDObj );
		}
		else
		{
			Long entityID = CommonUtil.getLong( entityIDObj );

			// The caller sees the same null from both branches below; they only tell a reader
			// whether the value was unusable or absent.
			if ( CommonUtil.isValid( entityID ) )
			{
				return getCriteria( entityID );
			}
			else if ( CommonUtil.isValid( entityIDObj ) )
			{
				return null;  // Value present but not usable as an entityID
			}
			else
			{
				return null;  // No entityID Match Available
			}
		}
	}

	public Criteria getExcludeCriteria( Long entityID )
	{
		return getCriteria( QueryConstants.NOT_EQUAL, entityID );
	}

	public Criteria getExcludeCriteria( UniqueValueHolder entityID )
	{
		return getCriteria( QueryConstants.NOT_EQUAL, entityID );
	}

	public Criteria getExcludeCriteria( Column entityIDs )
	{
		return getCriteria( QueryConstants.NOT_IN, entityIDs );
	}

	public Criteria getExcludeCriteria( Long[] entityIDs )
	{
		return getCriteria( QueryConstants.NOT_IN, entityIDs );
	}

	public Criteria getExcludeCriteria( Collection<Long> entityIDCollection )
	{
		// Same size rules as getCriteria(Collection): one id becomes NOT_EQUAL, two to 5000 become
		// NOT_IN, and an empty or oversized collection gives null.
		Criteria criteria = null;
		if ( entityIDCollection != null )
		{
			int size = entityIDCollection.size();

			if ( size == 1 )
			{
				Long entityID = entityIDCollection.iterator().next();

				criteria = getExcludeCriteria( entityID );
			}
			else if ( size > 1 )
			{
				if ( 5000 < size )
				{
					LOGGER.log( Level.FINE, "Default array limit exceeded.Unable to process" );
					return null;
				}

				Long[] entityIDs = entityIDCollection.toArray( new Long[size] );

				criteria = getExcludeCriteria( entityIDs );
			}
		}
		return criteria;
	}

	public Criteria getExcludeCriteria( Object entityIDObj )
	{
		// Resolves its argument like getCriteria(Object), but each branch ends in an exclude
		// overload, so a converted value is excluded rather than matched.
		if ( entityIDObj instanceof Long )
		{
			return getExcludeCriteria( ( Long ) entityIDObj );
		}
		else if ( entityIDObj instanceof Column )
		{
			return getExcludeCriteria( ( Column ) entityIDObj );
		}
		else if ( entityIDObj instanceof UniqueValueHolder )
		{
			return getExcludeCriteria( ( UniqueValueHolder ) entityIDObj );
		}
		else
		{
			Long entityID = CommonUtil.getLong( entityIDObj );

			if ( CommonUtil.isValid( entityID ) )
			{
				return getExcludeCriteria( entityID );
			}
			else if ( CommonUtil.isValid( entityIDObj ) )
			{
				return null;  // Value present but not usable as an entityID
			}
			else
			{
				return null;  // No entityID Match Available
			}
		}
	}

	public Criteria getCriteria( String apiName )
	{
		Criteria criteria = null;
		// Only null is rejected here; any other string becomes an EQUAL match on API_NAME.
		if ( apiName != null )
		{
			criteria = new Criteria( Column.getColumn( "EntityDefinition", "API_NAME" ), apiName, QueryConstants.EQUAL );
		}
		return criteria;
	}

	public Criteria getDisplayNameCriteria( String displayName )
	{
		Criteria criteria = null;
		// Unlike the API_NAME lookup, the display name is screened by CommonUtil.isValidString,
		// and anything it rejects gives null.
		if ( CommonUtil.isValidString( displayName ) )
		{
			criteria = new Criteria( Column.getColumn( "EntityDefinition", "DISPLAY_NAME" ), displayName, QueryConstants.EQUAL );
		}
		return criteria;
	}

	public Criteria getCategoryCriteria( Long categoryID )
	{
		Criteria criteria = null;
		// Category ids that CommonUtil.isValidLong rejects give null instead of a criterion.
		if ( CommonUtil.isValidLong( categoryID ) )
		{
			criteria = new Criteria( Column.getColumn( "EntityDefinition", "CATEGORY_ID" ), categoryID, QueryConstants.EQUAL );
		}
		return criteria;
	}

	public Criteria getParentCriteria( int comparator, Object parentEntityID )
	{
		Criteria criteria = null;
		// Every parent overload ends here: the value may be a Long, a Long[], a Column or a
		// UniqueValueHolder, and it goes straight into the Criteria on PARENT_ID with the caller's
		// comparator.
		if ( parentEntityID != null )
		{
			criteria = new Criteria( Column.getColumn( "EntityDefinition", "PARENT_ID" ), parentEntityID, comparator );
		}
		return criteria;
	}

	public Criteria getParentCriteria( Long parentEntityID )
	{
		return getParentCriteria( QueryConstants.EQUAL, parentEntityID );
	}

	public Criteria getParentCriteria( Column parentEntityIDs )
	{
		return getParentCriteria( QueryConstants.IN, parentEntityIDs );
	}

	public Criteria getParentCriteria( UniqueValueHolder parentEntityID )
	{
		return getParentCriteria( QueryConstants.EQUAL, parentEntityID );
	}

	public Criteria getParentCriteria( Object parentEntityIDObj)
	{
		// Unlike getCriteria(Object), there is no Long branch, so a Long also passes through
		// CommonUtil.getLong before it reaches the EQUAL overload.
		if ( parentEntityIDObj instanceof Column )
		{
			return getParentCriteria( ( Column) parentEntityIDObj );
		}
		else if ( parentEntityIDObj instanceof UniqueValueHolder )
		{
			return getParentCriteria( ( UniqueValueHolder) parentEntityIDObj );
		}
		else
                {
                    Long parentEntityID = CommonUtil.getLong(parentEntityIDObj);
                        
                    // A null from getLong gives null whether or not a value was present; the
                    // nested branch only records which case occurred.
                    if (parentEntityID == null)
                    {
                        if ( CommonUtil.isValid(parentEntityIDObj) )
                        {
                                 return null;  // Value present but not usable as a parentEntityID
                        } else {
                                return null;	// No parentEntityID Match Available
                        }
                    }
                    return getParentCriteria( parentEntityID );	
                }	
	}

	public Criteria getParentCriteria( Long[] parentEntityIDs  )
	{
		// A Long[] binds to the (int, Object) overload, so the array is stored as the IN value on
		// PARENT_ID.
		return getParentCriteria( QueryConstants.IN, parentEntityIDs );
	}

	public Criteria getParentCriteria( int comparator, Collection<Long> parentEntityIDs )
	{
		// As with the ENTITY_ID variant, a single id is not turned into EQUAL; the array goes to
		// getParentCriteria(int, Object) with the given comparator.
		if( CommonUtil.isValidCollection( parentEntityIDs ) )
		{
			if( 5000 < parentEntityIDs.size() )
			{
				LOGGER.log( Level.FINE,  "Default array limit exceeded.Unable to process"  );
				return null;
			}

			return getParentCriteria( comparator, parentEntityIDs.toArray( new Long[parentEntityIDs.size()] ) );
		}
		return null;
	}

	public Criteria getParentCriteria( Collection<Long> parentEntityIDCollection  )
	{
		Criteria criteria = null;
		if ( parentEntityIDCollection != null )
		{
			int size = parentEntityIDCollection.size();

			// One parent id uses EQUAL through the Long overload, two to 5000 use IN through the
			// Long[] overload, and an empty collection gives null.
			if ( size == 1 )
			{
				Long parentEntityID = parentEntityIDCollection.iterator().next();

				criteria = getParentCriteria( parentEntityID  );
			}
			else if ( size > 1 )
			{
				if ( 5000 < size )
				{
					LOGGER.log( Level.FINE, "Default array limit exceeded.Unable to process" );
					return null;
				}

				Long[] parentEntityIDs = parentEntityIDCollection.toArray( new Long[size] );

				criteria = getParentCriteria( parentEntityIDs  );
			}
		}
		return criteria;
	}

	/**
	 * A DataAccessException is logged and turned into null, so callers cannot tell a failure
	 * from an absent result.
	 */
	@Override
	public DataObject getDataObjectWithAllRecords()
	{
		try
		{
			// Fetches through the inherited two-string getDataObject; no criterion built by this
			// class is applied.
			return getDataObject( "module", "ASSET_MODULE_DATA_OBJECT" );
		}
		catch (DataAccessException e)
		{
			LOGGER.log( Level.SEVERE, "Exception", e );
			return null;
		}
	}

	public DataObject getDataObject( Long entityID ) throws DataAccessException
	{
		Criteria criteria = getCriteria( entityID );

		return getDataObject( criteria );
	}

	public DataObject getDataObject( Collection<Long> entityIDs ) throws DataAccessException
	{
		// getCriteria(Collection) gives null for empty or over-5000 input, and that null is passed
		// unchanged to getDataObject(Criteria).
		Criteria criteria = getCriteria( entityIDs );

		return getDataObject( criteria );
	}

	public DataObject getDataObject( String apiName ) throws DataAccessException
	{
		// A null apiName gives a null criterion, which is passed on as is.
		Criteria criteria = getCriteria( apiName );

		return getDataObject( criteria );
	}

	public DataObject getDataObjectWithDisplayName( String displayName ) throws DataAccessException
	{
		Criteria criteria = getDisplayNameCriteria( displayName );

		return getDataObject( criteria );
	}

	public Row getRow( Long entityID, DataObject dataObject ) throws DataAccessException
	{
		// Looks the row up inside the supplied DataObject by an ENTITY_ID criterion, through a
		// fresh parser.
		Criteria criteria = getCriteria( entityID );
		return ( getParserInstance() ).getRow( criteria, dataObject );
	}

	public Boolean isValid( DataObject dataObject ) throws DataAccessException
	{
		return ( getParserInstance() ).isValid( dataObject );
	}

	@Override
	public Row getFirstRow( DataObject dataObject ) throws DataAccessException
	{
		return ( getParserInstance() ).getFirstRow( dataObject );
	}

	/**
	 * Each Row getter reads one column of the current row. The DataObject twin reads the same
	 * column through the parser from the DataObject.
	 */
	public Long getEntityID( Row row )
	{
		// The variable's declared type fixes T, so getValue returns a Long here. The other getters
		// choose String, Long or Boolean the same way, and if the column's stored type differs,
		// the ClassCastException appears where the result is used.
		EntityDefinition<Long> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "ENTITY_ID", row );
	}

	public Long getEntityID( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "ENTITY_ID", dataObject );
	}

	public Collection<Long> getEntityIDs( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

		// Returns the ENTITY_ID values from across the DataObject, where getEntityID(DataObject)
		// returns a single value.
		return entityDefinition.getValues( "ENTITY_ID", dataObject );
	}

	public String getApiName( Row row )
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "API_NAME", row );
	}

	public String getApiName( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "API_NAME", dataObject );
	}

	public String getApiPluralName( Row row )
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "API_PLURAL_NAME", row );
	}

	public String getApiPluralName( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "API_PLURAL_NAME", dataObject );
	}

	public String getDisplayName( Row row )
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "DISPLAY_NAME", row );
	}

	public String getDisplayName( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "DISPLAY_NAME", dataObject );
	}

	public String getDisplayPluralName( Row row )
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "DISPLAY_PLURAL_NAME", row );
	}

	public String getDisplayPluralName( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "DISPLAY_PLURAL_NAME", dataObject );
	}

	public Long getCategoryID( Row row )
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "CATEGORY_ID", row );
	}

	public Long getCategoryID( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "CATEGORY_ID", dataObject );
	}

	public Long getParentID( Row row )
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "PARENT_ID", row );
	}

	public Long getParentID( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "PARENT_ID", dataObject );
	}

	public String getEntityType( Row row )
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "ENTITY_TYPE", row );
	}

	public String getEntityType( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<String> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "ENTITY_TYPE", dataObject );
	}

	public Boolean isDefault( Row row )
	{
		EntityDefinition<Boolean> entityDefinition = getParserInstance();

        	return entityDefinition.getValue( "IS_DEFAULT", row );
	}

	public Boolean isDefault( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Boolean> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "IS_DEFAULT", dataObject );
	}

	public Long getIconID( Row row )
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

        	// The method name says IconID, but the column read is ICON, so any search by column
        	// name must use ICON.
        	return entityDefinition.getValue( "ICON", row );
	}

	public Long getIconID( DataObject dataObject ) throws DataAccessException
	{
		EntityDefinition<Long> entityDefinition = getParserInstance();

		return entityDefinition.getValue( "ICON", dataObject );
	}

}
