/*
 * Answers asset-type questions from the database through AssetTypeDO, not from the API cache. Each
 * lookup builds a criteria, fetches a DataObject and reads one column from it. Several public
 * methods just forward to others, for example getID to getAssetTypeID and getIDForAsset to
 * getAssetTypeIDForAsset. Nothing here keeps results, so each call runs the query again. A
 * DataAccessException is logged and gives null.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetTypeDOUtil extends CommonDOUtil {

	private static final Logger LOGGER = Logger.getLogger(AssetTypeDOUtil.class.getName());

	private static AssetTypeDOUtil util = null;	

	public static AssetTypeDOUtil getInstance() {
		
		if (util == null) {
			try {
				if( util == null ) {
					util = new AssetTypeDOUtil();
				}
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		
		return util;
	}
	
	/**
	 * Matches the TYPE column with EQUAL, so the name has to match the stored name.
	 */
	public Long getAssetTypeID( String assetTypeName ) {
		try {
			AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
			DataObject dataObject = assetTypeDO.getDataObject( assetTypeName );
			return assetTypeDO.getAssetTypeID( dataObject );
		}
		catch( DataAccessException exception ) {
			LOGGER.log( Level.SEVERE, "Exception", exception );
		}
		return null;
	}
	
	public Long getID( String assetTypeName ) {
		return getAssetTypeID( assetTypeName );
	}
	
	public Collection<Long> getAllAssetTypeIDs() {
		try {
			AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
			// getDataObjectWithAllRecords returns null on its own failure, and that null is passed
			// straight to getAssetTypeIDs.
			DataObject dataObject = assetTypeDO.getDataObjectWithAllRecords();
			return assetTypeDO.getAssetTypeIDs(dataObject);
		}
		catch( DataAccessException exception ) {
			LOGGER.log( Level.SEVERE, "Exception", exception );
		}
		return null;
	}
	
	public String getAssetTypeName( Long assetTypeID ) {
		try {
			AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
			DataObject dataObject = assetTypeDO.getDataObject( assetTypeID );
			return assetTypeDO.getAssetTypeName( dataObject );
		}
		catch( DataAccessException exception ) {
			LOGGER.log( Level.SEVERE, "Exception", exception );
		}
		return null;
	}
	
	public String getName( Long assetTypeID ) {
		return getAssetTypeName( assetTypeID );
	}
	
	public Long getAssetTypeIDForAsset() {
		return getAssetTypeID( AssetTypeConstant.ASSET );
	}
	
	public Long getIDForAsset() {
		return getAssetTypeIDForAsset();
	}
	
	public Long getAssetTypeIDForComponent() {
		return getAssetTypeID( AssetTypeConstant.COMPONENT );
	}
	
	public Long getIDForComponent() {
		return getAssetTypeIDForComponent();
	}
	
	public Long getAssetTypeIDForConsumable() {
		return getAssetTypeID( AssetTypeConstant.CONSUMABLE );
	}
	
	public Long getIDForConsumable() {
		return getAssetTypeIDForConsumable();
	}
	
	public Long[] getAssetTypeIDsForAssetCategory() { 
		
		// Runs two separate queries, Asset first and then Component, and either result can be
		// null.
		final Long assetAssetTypeID = getAssetTypeIDForAsset();
		final Long componentAssetTypeID = getAssetTypeIDForComponent();
		
		return new Long[] {assetAssetTypeID, componentAssetTypeID};
	}
	
	public Long[] getIDsForAssetCategory() {
		return getAssetTypeIDsForAssetCategory();
	}
	
	/**
	 * An invalid ID returns FALSE without running a query. Otherwise the Asset ID is fetched again
	 * and compared with the given ID.
	 */
	public Boolean isAsset( Long assetTypeID ) {
		
		if( CommonUtil.isValidLong(assetTypeID) ) {
			return CommonUtil.isEqualEntity( getAssetTypeIDForAsset(), assetTypeID );
		}
		return Boolean.FALSE;	
	}
	
	public Boolean isComponent( Long assetTypeID ) {
		
		if( CommonUtil.isValidLong(assetTypeID) ) {
			return CommonUtil.isEqualEntity( getAssetTypeIDForComponent(), assetTypeID );
		}
		return Boolean.FALSE;	
	}
	
	public Criteria getCriteriaForAsset() {
		
		Long assetTypeID = getAssetTypeIDForAsset();
		
		AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
		
		return assetTypeDO.getCriteria( assetTypeID );
	}
	
	public Criteria getCriteriaForComponent() {
		
		Long assetTypeID = getAssetTypeIDForComponent();
		
		AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
		
		return assetTypeDO.getCriteria( assetTypeID );
	}
	
	/**
	 * Builds an IN criteria over the Asset and Component IDs. The array always holds both slots,
	 * even when a lookup returned null.
	 */
	public Criteria getCriteriaForAssetCategory() {
		
		Long[] assetTypeIDs = getAssetTypeIDsForAssetCategory();
		AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
		return assetTypeDO.getCriteria(assetTypeIDs);
	}
	
}
