/*
 * Narrows component type reads to the resource types of the asset category. Its parser filters a
 * DataObject to rows whose ComponentType.RESOURCETYPEID is among the ids from AssetTypeDOUtil and
 * reads from those rows. When the filtered result is not valid, it falls back to the inherited
 * read over the whole DataObject. The all-records fetch uses the same asset_module key pair as
 * AssetEntityDefinitionDO.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetComponentTypeDO extends ComponentTypeDO
{
	/**
	 * Logger definition
	 */
	private static final Logger LOGGER=Logger.getLogger(AssetComponentTypeDO.class.getName());
	
	/**
	 * Singleton object
	 */
	private static AssetComponentTypeDO util=null;

	public static AssetComponentTypeDO getInstance()
	{
		try
		{
			if(util==null)
			{
				util = new AssetComponentTypeDO();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
		}

		return util;
	}
	
	public <T> AssetComponentType<T> getParserInstance()
	{
		return new AssetComponentType<T>();
	}
	
	public class AssetComponentType<T> extends ComponentType<T>
	{
		public Criteria getBaseCriteria()
		{
			// The type ids are fetched again each time this criteria is built, and so on every
			// getValue and getValues call.
			Long[] typeIDs = AssetTypeDOUtil.getInstance().getAssetTypeIDsForAssetCategory();
			return AssetComponentTypeDO.this.getCriteria(QueryConstants.IN, typeIDs, "ComponentType", "RESOURCETYPEID");
		}
		
		public T getValue(String columnName, DataObject dataObject) throws DataAccessException
		{
			if(isValid(dataObject))
			{
				// If the filtered object fails isValid, the inherited read over the whole
				// DataObject runs instead.
				DataObject newDataObject = dataObject.getDataObject(getTableName(), getBaseCriteria());
				if(isValid(newDataObject))
				{
					Row row = getFirstRow(newDataObject);
					return getValue(columnName, row);
				}
			}
			return super.getValue(columnName, dataObject);
		}
		
		public Collection<T> getValues(String columnName, DataObject dataObject) throws DataAccessException
		{
			if(isValid(dataObject))
			{
				DataObject newDataObject = dataObject.getDataObject(getTableName(), getBaseCriteria());
				if(isValid(newDataObject))
				{
					// The LinkedHashSet drops duplicate values while keeping row order, and null
					// values are skipped. For example, rows with values A, null, A, B yield [A,
					// B].
					Collection<T> values = new LinkedHashSet<>();
					Iterator iterator = getRows(newDataObject);
					if(CommonUtil.isValidIterator(iterator))
					{
						while(iterator.hasNext())
						{
							Row row = (Row)iterator.next();
							T value = getValue(columnName, row);
							if(value != null)
							{
								values.add(value);
							}
						}
					}
					return values;
				}
			}
			return super.getValues(columnName, dataObject);
		}
	}
	
	/**
	 * Logs a DataAccessException and returns null instead of throwing it.
	 */
	public DataObject getDataObjectWithAllRecords() 
	{
		try
		{
			return getDataObject("asset_module", "ASSET_MODULE_DATA_OBJECT");
		}
		catch(DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
	}
}
