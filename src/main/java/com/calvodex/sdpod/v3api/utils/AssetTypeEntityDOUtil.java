/*
 * Answers asset-type queries from the local data layer. Each lookup method fetches the
 * AssetTypeDOUtil singleton and forwards to it, returning null when that singleton is null.
 * getBeanObject loads the record's DataObject through AssetTypeDO and has the handler registered
 * for the asset_type entity turn it into an AssetTypeBean. One shared instance is handed out by
 * getInstance, and AssetTypeEntityUtil routes calls here whenever the API path is not allowed.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.sdpod.v3api.bean.AssetTypeBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetTypeEntityDOUtil extends CommonDOUtil implements AssetTypeEntity {
	protected static final Logger LOGGER = Logger.getLogger(AssetTypeEntityDOUtil.class.getName());
	
	/**
	 * Created on the first getInstance call and reused afterwards; nothing here resets it.
	 */
	private static AssetTypeEntityDOUtil util = null;
	
	public static AssetTypeEntityDOUtil getInstance()  {
		if(util == null) {
			util = new AssetTypeEntityDOUtil();
		}
		return util;
	}
	
	@Override
	public Long getID(String apiName) {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		// Because of the null check, callers cannot tell a missing AssetTypeDOUtil instance apart
		// from a null answer given by it.
		return doUtil == null ? null : doUtil.getID(apiName);
	}
	
	@Override
	public AssetTypeBean getBeanObject(Long id) throws Exception {
		try {
			AssetTypeDO assetTypeDO = AssetTypeDO.getInstance();
			DataObject dataObject = assetTypeDO.getDataObject(id);
			// The handler is cast to DefaultEntityHandler, so any other handler type registered
			// under asset_type raises ClassCastException, which the catch below does not handle.
			DefaultEntityHandler defaultEntityHandler = (DefaultEntityHandler) Entity.getByName("asset_type").getHandlerInstance();
			return (AssetTypeBean) defaultEntityHandler.get(id,dataObject);
		} catch (DataAccessException ex) {
			// Only data-access failures are logged here and turned into a null result; any other
			// exception propagates to the caller.
			LOGGER.log(Level.SEVERE, "Exception", ex);
		}
		return null;
	}
	
	@Override
	public String getName(Long id) {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.getName(id);
	}
	
	@Override
	public Long getIDForAsset() {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.getIDForAsset();
	}
	
	@Override
	public Long getIDForComponent() {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.getIDForComponent();
	}
	
	@Override
	public Long getIDForConsumable() {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.getIDForConsumable();
	}
	
	@Override
	public Long[] getIDsForAssetCategory() {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.getIDsForAssetCategory();
	}
	
	@Override
	public Boolean isAsset(Long assetTypeID) {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.isAsset(assetTypeID);
	}
	
	@Override
	public Boolean isComponent(Long assetTypeID) {
		AssetTypeDOUtil doUtil = AssetTypeDOUtil.getInstance();
		return doUtil == null ? null : doUtil.isComponent(assetTypeID);
	}
}
