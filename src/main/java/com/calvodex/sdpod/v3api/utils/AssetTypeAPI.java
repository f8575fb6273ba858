/*
 * Loads every asset type from the list API when an instance is built, and serves name-to-ID and
 * ID-to-bean lookups from two in-memory maps. Construction runs initialize, which fetches pages of
 * 100 rows sorted by name ascending with the system user's ID, then indexes each bean that has a
 * valid ID and name. getAssetTypeAPI hands out one cached instance and builds a new one on a cache
 * miss. The static cacheStatus counter is raised before each list call and reset on a 2000 status,
 * and it decides whether a new instance is cached. Lookups read only the maps, so they show the
 * data as it was at construction.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.AssetTypeBean;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetTypeAPI {
	
	private static final Logger LOGGER = Logger.getLogger(AssetTypeAPI.class.getName());
	
	private static final String ASSET_TYPE_API = "ASSET_TYPE_API";
	/**
	 * Counts list calls made since the last response with status_code 2000. It is static, so every
	 * instance shares it, and AssetTypeAPIUtil.isAPIAllowed and getAssetTypeAPI read it. It is
	 * changed under the class lock.
	 */
	public static volatile int cacheStatus = 0;
	
	public static AssetTypeAPI getAssetTypeAPI() {
		// On a cache miss the constructor runs the full paged fetch. If construction throws, null
		// is returned. If only addToCache throws, the new instance is returned but not cached. It
		// is cached only when the last list call succeeded, so a failed fetch is tried again.
		AssetTypeAPI assetTypeAPI = (AssetTypeAPI) CacheUtil.getFromCache(ASSET_TYPE_API);
		if (assetTypeAPI == null) {
			try {
				assetTypeAPI = new AssetTypeAPI();
				if (cacheStatus == 0) {
					CacheUtil.addToCache(ASSET_TYPE_API, assetTypeAPI, Arrays.asList("ResourceType"));
				}
			} catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Exception while getting Asset Type API.", exception);
			}
		}
		return assetTypeAPI;
	}
	
	public static AssetTypeAPI getInstance() {
		return getAssetTypeAPI();		
	}

	/**
	 * Keys are exact names. If two beans share a name, the one indexed later replaces the earlier
	 * ID here, while idToBean still holds both IDs.
	 */
	protected final HashMap<String, Long> nameToID = new HashMap<String, Long>();
	protected final HashMap<Long, AssetTypeBean> idToBean = new HashMap<Long, AssetTypeBean>();
	
	protected AssetTypeAPI() {
		initialize();
	}
	
	/**
	 * Returns null if no page had status 2000 or an exception hit before any success. Otherwise it
	 * returns a list, which may be empty. One listInfoObject is reused, and only start_index
	 * changes between pages: 1, then 101, then 201. An exception partway through is logged, and
	 * the rows gathered so far are still returned.
	 */
	public Collection<AssetTypeBean> getAllAssetTypes(Long userID) {
		
		Collection<AssetTypeBean> resultList = null;
		try {
			
			int rowCount = 100;
			int startIndex = 1;
			
			JSONObject listInfoObject = new JSONObject();
			listInfoObject.put("row_count", rowCount);
			listInfoObject.put("sort_field", AssetTypeConstant.NAME);
			listInfoObject.put("sort_order", "asc");
			
			// Stays false unless a successful response's list_info says more rows exist, so a
			// failed page ends the loop.
			boolean hasMoreRows = false;
			do {
				
				listInfoObject.put("start_index", startIndex);
				hasMoreRows = false;
				synchronized (AssetTypeAPI.class) {
					AssetTypeAPI.cacheStatus++; //counts calls until a successful response, checked by AssetTypeAPIUtil.isAPIAllowed
				}

				APIRequest apiRequest = SDPAPIUtil.invokeListAPICall(AssetTypeConstant.ASSET_TYPE, listInfoObject, null, userID, Boolean.TRUE, Boolean.FALSE);
				if( CommonUtil.isValid(apiRequest) && CommonUtil.isValid( apiRequest.result ) ) {
					
					JSONObject resultJSON = apiRequest.result.getResultJSON( EntityOperation.GET );//Get Operation
					if( CommonUtil.isValidJSONObject( resultJSON ))
					{					
						JSONArray responseStatusArray = resultJSON.optJSONArray("response_status");
						// Only the first response_status entry is checked, and only status_code
						// 2000 counts as success. Any other value leaves the loop ending with this
						// page.
						if (CommonUtil.isValidJSONArray(responseStatusArray)
								&& CommonUtil.isValidJSONObject(responseStatusArray.optJSONObject(0))
								&& 2000 == responseStatusArray.optJSONObject(0).optInt("status_code")) 
						{
							
							synchronized (AssetTypeAPI.class) {
								// Putting the counter back to 0 lets getAssetTypeAPI cache the
								// instance being built, and makes AssetTypeAPIUtil.isAPIAllowed
								// return true.
								AssetTypeAPI.cacheStatus = 0;
							}
							if (resultList == null) {
								resultList = new ArrayList<AssetTypeBean>();
							}
							
							JSONObject responseListInfoObject = resultJSON.optJSONObject("list_info");
							if( CommonUtil.isValidJSONObject(responseListInfoObject) ) {
								
								// If list_info is absent, hasMoreRows keeps the false set above
								// and paging stops. When more rows exist, the window moves on by
								// rowCount, for example from start_index 1 to 101.
								hasMoreRows = responseListInfoObject.optBoolean( "has_more_rows" );
								if( CommonUtil.isValidBoolean(hasMoreRows) ) {
									startIndex = startIndex + rowCount;
								}
							}
					
							JSONArray tempResultArray = resultJSON.optJSONArray(AssetTypeConstant.ASSET_TYPES);
							if (CommonUtil.isValidJSONArray(tempResultArray)) {
								// Each array element is cast straight to AssetTypeBean. A
								// ClassCastException here is caught below, and the rows collected
								// before it are returned.
								for (Object objects : tempResultArray) {
									resultList.add((AssetTypeBean) objects);
								}
							}
						}
					}
				}
				
			} while( hasMoreRows );
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while getting all Asset Type.", exception);
		}
		return resultList;
		
	}
	
	/**
	 * Same fetch as getAllAssetTypes but with the current user's ID. Any failure, including
	 * reading that ID, is logged and gives null.
	 */
	public Collection<AssetTypeBean> getAllAssetTypesForUser() {
		
		Collection<AssetTypeBean> resultList = null;
		try {
			Long userID = ServiceDeskUtil.getInstance().getUserId();
			resultList = getAllAssetTypes(userID);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while getting all Asset Type.", exception);
		}
		return resultList;
	}
	
	
	/**
	 * Beans without a valid ID or a valid name are skipped, so they can't be found through getID
	 * or getBeanObject.
	 */
	private void populate(AssetTypeBean assetTypeBeanObject) {
		
		if (CommonUtil.isValidEntityBeanObject(assetTypeBeanObject)) {
			
			Long id = assetTypeBeanObject.fetchID(null);
			String name = assetTypeBeanObject.fetchName(null);
			
			if (CommonUtil.isValidLong(id) && CommonUtil.isValidString(name)) {
				idToBean.put(id, assetTypeBeanObject);
				nameToID.put(name, id);
			}
		}
	}
	
	/**
	 * Exceptions are logged and not rethrown, so the constructor still finishes and the maps may
	 * hold only part of the data or none.
	 */
	private void initializeWithAPI() {
		
		LOGGER.log( Level.INFO, "Asset Type API getting initialized.");
		try {
			Long systemUserId = ServiceDeskUtil.getInstance().getSystemUser();
			Collection<AssetTypeBean> assetTypeBeanObjects = getAllAssetTypes(systemUserId);
			if (CommonUtil.isValidCollection(assetTypeBeanObjects)) {
				Iterator<AssetTypeBean> assetTypeBeanIterator = assetTypeBeanObjects.iterator();
				while(assetTypeBeanIterator.hasNext()) {
					AssetTypeBean assetTypeBeanObject = assetTypeBeanIterator.next();
					populate(assetTypeBeanObject);
				}
			}
		}
		catch( Exception exception ) {
			LOGGER.log(Level.SEVERE, "Exception while intializing Asset Type API.", exception );
		}	
	}
	
	
	protected void initialize() {
		initializeWithAPI(); //get implementation from API
	}
	
	/**
	 * Exact, case-sensitive HashMap match. An invalid or unknown name gives null.
	 */
	public Long getID( String name ) {
		
		if( CommonUtil.isValidString(name)  && CommonUtil.isValid(nameToID) ) {
			return nameToID.get( name );
		}
		return null;
	}
	
	public AssetTypeBean getBeanObject( Long id ) {
		
		if( CommonUtil.isValidLong(id) && CommonUtil.isValid(idToBean) ) {
			return idToBean.get( id );
		}
		return null;
	}
	
	
	/**
	 * Chains the two maps. getID's null for an unknown name is handed on to getBeanObject as the
	 * ID.
	 */
	public AssetTypeBean getBeanObjectWithName( String name ) {
		
		Long id = getID( name );
		return getBeanObject( id );
	}
}
