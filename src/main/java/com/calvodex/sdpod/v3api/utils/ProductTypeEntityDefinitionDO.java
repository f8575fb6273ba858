/*
 * Supplies product-type entity definition data. getInstance shares one instance, getParserInstance
 * creates the inner ProductTypeEntityDefinition parser, and getDataObjectWithAllRecords loads the
 * product-type records. The parser narrows every read to rows whose CATEGORY_ID is the asset,
 * consumable or software product category. It first filters the data object it is given; if that
 * filtered object is not valid, it falls back to the superclass read on the unfiltered object.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.servicedesk.utils.CustomModuleUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProductTypeEntityDefinitionDO extends EntityDefinitionDO 
{
	private static final Logger LOGGER = Logger.getLogger(ProductTypeEntityDefinitionDO.class.getName());
	
	private static ProductTypeEntityDefinitionDO util = null;
	
	/**
	 * Creates the shared instance on the first call. If the constructor throws, the error is
	 * logged, null is returned, and a later call tries again.
	 */
	public static ProductTypeEntityDefinitionDO getInstance()
	{
		if(util == null)
		{
			try 
			{
				if(util == null)
				{
					util = new ProductTypeEntityDefinitionDO();
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		return util;
	}
	
	@Override
	public <T> ProductTypeEntityDefinition getParserInstance()
	{
		// A new parser is returned on each call. It is an inner class bound to this instance, so
		// its getBaseCriteria can call the outer getCriteria.
		return new ProductTypeEntityDefinition<T>();
	}
	
	/**
	 * A DataAccessException is logged and null is returned, so callers must handle a null data
	 * object.
	 */
	@Override
	public DataObject getDataObjectWithAllRecords()
	{
		try 
		{
			return getDataObject(ProductTypeConstant.PRODUCT_TYPE, "COMPONENT_TYPE_DATA_OBJECT");
		} 
		catch (DataAccessException e) 
		{
			LOGGER.log(Level.SEVERE, "Exception", e);
			return null;
		}
	}
	
	public class ProductTypeEntityDefinition<T> extends EntityDefinition<T>
	{
		public ProductTypeEntityDefinition()
		{
			super();
		}
		
		@Override
		public Criteria getBaseCriteria()
		{
			// The three category IDs are looked up again every time getBaseCriteria runs, which
			// happens on every getValue and getValues call.
			Long assetCategoryID = CustomModuleUtil.getCategoryId("asset");
		    Long consumableCategoryID = CustomModuleUtil.getCategoryId("consumable");
		    Long softwareCategoryID = CustomModuleUtil.getCategoryId("software_product");
		    // Criteria on the asset, consumable and software category IDs
			return ProductTypeEntityDefinitionDO.this.getCriteria(QueryConstants.IN, new Long[] {assetCategoryID, consumableCategoryID, softwareCategoryID}, "EntityDefinition", "CATEGORY_ID");
		}
		
		@Override
		public T getValue(String columnName, DataObject dataObject) throws DataAccessException
		{
			if(isValid(dataObject))
			{
				// Only the rows of this parser's table that match the category criteria are kept.
				// If several rows match, getValue reads the first one.
				DataObject newDataObject = dataObject.getDataObject(getTableName(), getBaseCriteria());
				if(isValid(newDataObject))
				{
					Row row = getFirstRow(newDataObject);
					return getValue(columnName, row);
				}
			}
			// Reached when either the input or the filtered data object fails isValid; the
			// superclass then reads the unfiltered object.
			return super.getValue(columnName, dataObject);
		}
		
		@Override
		public Collection<T> getValues(String columnName, DataObject dataObject) throws DataAccessException
		{
			if(isValid(dataObject))
			{
				DataObject newDataObject = dataObject.getDataObject(getTableName(), getBaseCriteria());
				if(isValid(newDataObject))
				{
					// LinkedHashSet keeps first-seen order and drops duplicates, and null values
					// are skipped. For example, rows holding 5, null, 5 and 7 give [5, 7].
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
					// When the filtered object is valid but yields no usable iterator, an empty
					// set is returned rather than falling back to the superclass.
					return values;
				}
			}
			return super.getValues(columnName, dataObject);
		}
	}
}
