/*
 * Shared instance that hands out RESOURCEID criteria taken from the AssetAssociationDO singleton;
 * it is created lazily the same way as that class.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetAssociationUtil {

	private static final Logger LOGGER = Logger.getLogger(AssetAssociationUtil.class.getName());
	private static AssetAssociationUtil util = null;

	public static AssetAssociationUtil getInstance(){
		if(util == null){
			try {
				if(util == null) {
					util = new AssetAssociationUtil();
				}
			}
			catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", exception);
			}
		}
		return util;
	}

	public Criteria getCriteria() {
		AssetAssociationDO doUtil = AssetAssociationDO.getInstance();
		// Compares RESOURCEID against null with EQUAL.
		return doUtil.getChildCriteria(QueryConstants.EQUAL);
	}

	/**
	 * Identical to getCriteria; each call returns a newly built criteria object.
	 */
	public Criteria getExcludeChildCriteria() {
		AssetAssociationDO doUtil = AssetAssociationDO.getInstance();
		return doUtil.getChildCriteria(QueryConstants.EQUAL);
	}
}
