/*
 * Builds query criteria on the ResourceCategory table's RESOURCECATEGORYID and CATEGORY columns,
 * and reads or writes those columns through its inner parser. Every id builder that yields a
 * criteria ends in getCriteria(int, Object), and every name builder in getNameCriteria(int,
 * Object). The other overloads either choose the comparator from the shape of the argument or pass
 * on the caller's. The getDataObject overloads turn an id, an id collection or a name into
 * criteria and hand it to getDataObject. Each column accessor works on a new AssetCategory parser.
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

/**
 * <ul>
 * <li>
 * This class is used to get the data from ResourceCategory table
 * </li>
 * </ul>
 */
public class AssetCategoryDO extends CommonDO
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetCategoryDO.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetCategoryDO util=null;

	/**
	 * Creates the shared instance on the first call and returns it afterwards. If construction
	 * throws, the exception is logged and the field stays null, so this call returns null and the
	 * next call tries again.
	 */
	public static AssetCategoryDO getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetCategoryDO();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}

	/**
	 * Parser bound to the ResourceCategory table. As an inner class, each instance belongs to an
	 * AssetCategoryDO, and the accessors below create one per call instead of sharing one.
	 */
	public class AssetCategory<T> extends ParserImpl<T>
	{
		public String getTableName()
		{
			return "ResourceCategory";
		}
	}

	public Parser getParserInstance()
	{
		return new AssetCategory<Object>();
	}

	/**
	 * Central id builder: a null id gives null, which every overload passes through. Otherwise
	 * RESOURCECATEGORYID is paired with id under comparator, where id may be a Long, a Long array,
	 * a Column or a UniqueValueHolder.
	 */
	public Criteria getCriteria(int comparator, Object id)
	{
		Criteria criteria  = null;
		if(id != null)
		{
			criteria  = new Criteria(Column.getColumn("ResourceCategory","RESOURCECATEGORYID"),id,comparator);
		}
		return criteria;
	}
	
	public Criteria getCriteria(Long id)
	{
		// Single ids use EQUAL. Array and column arguments use IN.
		return getCriteria(QueryConstants.EQUAL,id);
	}
	
	public Criteria getCriteria(Column ids)
	{
		return getCriteria(QueryConstants.IN, ids);
	}
	
	public Criteria getCriteria(UniqueValueHolder id)
	{
		return getCriteria(QueryConstants.EQUAL, id);
	}
	
	/**
	 * Dispatches untyped ids, such as those passed by getDataObject(Object), on their runtime
	 * type. A Column gives an IN criteria and a UniqueValueHolder an EQUAL one. Anything else is
	 * converted with CommonUtil.getLong, and a null conversion result makes the method return
	 * null.
	 */
	public Criteria getCriteria(Object idObj)
	{
		if(idObj instanceof Column)
		{
			return getCriteria((Column)idObj);
		}
		else if(idObj instanceof UniqueValueHolder)
		{
			return getCriteria((UniqueValueHolder)idObj);
		}
		
		Long id = CommonUtil.getLong(idObj);
		if(id == null)
		{
			if(CommonUtil.isValid(idObj))
			{
				return null;
			}
			return null;
		}
		return getCriteria(id);
	}
	
	public Criteria getCriteria(Long[] ids)
	{
		return getCriteria(QueryConstants.IN,ids);
	}
	
	/**
	 * Chooses the form by size: null or empty gives null, one element gives EQUAL on that element,
	 * and 2 to 5000 elements give IN over a Long array. More than 5000 gives only a FINE log entry
	 * and null. For example, {7, 9} becomes IN over [7, 9], and 5001 ids return null.
	 */
	public Criteria getCriteria(Collection<Long> idCollection)
	{
		Criteria criteria = null;
		if(idCollection != null)
		{
			int size  = idCollection.size();
			if(size == 1)
			{
				Long id = idCollection.iterator().next();
				criteria = getCriteria(id);
			}
			else if(size > 1)
			{
				if(5000 < size)
				{
					LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
				}
				else
				{
					Long[] ids = idCollection.toArray(new Long[size]);
					criteria = getCriteria(ids);
				}
			}
		}
		return criteria;
	}
	
	/**
	 * Here the caller picks the comparator, and even a single id goes through an array. A
	 * collection that fails CommonUtil.isValidCollection gives null, and more than 5000 ids give a
	 * FINE log entry and null.
	 */
	public Criteria getCriteria(int comparator,Collection<Long> ids)
	{
		if(CommonUtil.isValidCollection(ids))
		{
			if(5000 >= ids.size())
			{
				return getCriteria(comparator, ids.toArray(new Long[ids.size()]));
			}
			else
			{
				LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
			}
		}
		return null;
	}
	
	/**
	 * Name counterpart of getCriteria(int, Object), on the CATEGORY column. A null name gives
	 * null, and the name overloads below mirror the id ones, including the 5000-element limit.
	 */
	public Criteria getNameCriteria(int comparator, Object name)
	{
		Criteria criteria  = null;
		if(name != null)
		{
			criteria  = new Criteria(Column.getColumn("ResourceCategory","CATEGORY"),name,comparator);
		}
		return criteria;
	}
	
	public Criteria getNameCriteria(String name)
	{
		return getNameCriteria(QueryConstants.EQUAL,name);
	}
	
	public Criteria getNameCriteria(Column names)
	{
		return getNameCriteria(QueryConstants.IN, names);
	}
	
	/**
	 * A Column gives IN; anything else goes through CommonUtil.getString, and a null result gives
	 * null. Unlike the id version, there is no UniqueValueHolder case.
	 */
	public Criteria getNameCriteria(Object nameObj)
	{
		if(nameObj instanceof Column)
		{
			return getNameCriteria((Column)nameObj);
		}
		String name = CommonUtil.getString(nameObj);
		if(name == null)
		{
			if(CommonUtil.isValid(nameObj))
			{
				return null;
			}
			return null;
		}
		return getNameCriteria(name);
	}
	
	public Criteria getNameCriteria(String[] names)
	{
		return getNameCriteria(QueryConstants.IN,names);
	}
	
	public Criteria getNameCriteria(Collection<String> nameCollection)
	{
		Criteria criteria = null;
		if(nameCollection != null)
		{
			int size  = nameCollection.size();
			if(size == 1)
			{
				String name = nameCollection.iterator().next();
				criteria = getNameCriteria(name);
			}
			else if(size > 1)
			{
				if(5000 < size)
				{
					LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
				}
				else
				{
					String[] names = nameCollection.toArray(new String[size]);
					criteria = getNameCriteria(names);
				}
			}
		}
		return criteria;
	}
	
	public Criteria getNameCriteria(int comparator,Collection<String> names)
	{
		if(CommonUtil.isValidCollection(names))
		{
			if(5000 >= names.size())
			{
				return getNameCriteria(comparator, names.toArray(new String[names.size()]));
			}
			else
			{
				LOGGER.log(Level.FINE,"Default array limit exceeded.Unable to process");
			}
		}
		return null;
	}
	
	/**
	 * Loads every category under the given data object key. Logs a DataAccessException and
	 * returns null instead of throwing it.
	 */
	public DataObject getDataObjectWithAllRecords() 
	{
		try
		{
			return getDataObject("asset_category", "ASSET_CATEGORY_DATA_OBJECT");
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
	}
	
	/**
	 * The static type Object selects getCriteria(Object), which dispatches at runtime. An id it
	 * cannot turn into a criteria reaches getDataObject as null.
	 */
	public DataObject getDataObject(Object id) throws DataAccessException
	{
		Criteria criteria = getCriteria(id);
		return getDataObject(criteria);
	}
	
	/**
	 * Uses the size-based builder, so more than 5000 ids also yield a null criteria.
	 */
	public DataObject getDataObject(Collection<Long> ids) throws DataAccessException
	{
		Criteria criteria = getCriteria(ids);
		return getDataObject(criteria);
	}
	
	public DataObject getDataObject(String name) throws DataAccessException
	{
		Criteria criteria = getNameCriteria(name);
		return getDataObject(criteria);
	}
	
	/**
	 * The unchecked cast lets the call site choose T. Because T is erased, a mismatched type
	 * surfaces as a ClassCastException where the caller assigns the result, not in this method.
	 */
	public<T> T getAssetCategoryID(Row row) throws DataAccessException
	{
		return (T)new AssetCategory<Object>().getValue("RESOURCECATEGORYID", row);
	}
	
	public void setAssetCategoryID(Object id, Row row) throws DataAccessException
	{
		new AssetCategory<Object>().setValue("RESOURCECATEGORYID", id, row);
	}
	
	public<T> T getAssetCategoryID(DataObject dataObject) throws DataAccessException
	{
		return (T)new AssetCategory<Object>().getValue("RESOURCECATEGORYID", dataObject);
	}
	
	public void setAssetCategoryID(Object id, Criteria criteria, DataObject dataObject) throws DataAccessException
	{
		new AssetCategory<Object>().setValue("RESOURCECATEGORYID", id, criteria, dataObject);
	}
	
	/**
	 * The column values as Longs.
	 */
	public Collection<Long> getAssetCategoryIDs(DataObject dataObject) throws DataAccessException
	{
		return new AssetCategory<Long>().getValues("RESOURCECATEGORYID", dataObject);
	}
	
	public String getAssetCategoryName(Row row) throws DataAccessException
	{
		return (String)new AssetCategory<Object>().getValue("CATEGORY", row);
	}
	
	public void setAssetCategoryName(String name, Row row) throws DataAccessException
	{
		new AssetCategory<Object>().setValue("CATEGORY", name, row);
	}
	
	public String getAssetCategoryName(DataObject dataObject) throws DataAccessException
	{
		return (String)new AssetCategory<Object>().getValue("CATEGORY", dataObject);
	}
	
	public void setAssetCategoryName(String name, Criteria criteria, DataObject dataObject) throws DataAccessException
	{
		new AssetCategory<Object>().setValue("CATEGORY", name, criteria, dataObject);
	}
	
	public Collection<String> getAssetCategoryNames(DataObject dataObject) throws DataAccessException
	{
		return new AssetCategory<String>().getValues("CATEGORY", dataObject);
	}
}
