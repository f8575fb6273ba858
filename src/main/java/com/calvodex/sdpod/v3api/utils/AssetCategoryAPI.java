/*
 * Loads every asset category through the paged list API and keeps two lookups, name to ID and ID
 * to bean, for the life of one instance. getAssetCategoryAPI returns the instance stored in
 * CacheUtil or builds a new one; construction runs initialize, which fetches all pages as the
 * system user and feeds each bean to populate. The static cacheStatus counts list requests since
 * the last successful page, so a build whose last request failed leaves it above zero. Such an
 * instance is returned but not cached, and the next call builds again.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.AssetCategoryBean;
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

public class AssetCategoryAPI {

	private static final Logger LOGGER = Logger.getLogger(AssetCategoryAPI.class.getName());
	private static final String ASSET_CATEGORY_API = "ASSET_CATEGORY_API";
	/**
	 * Counts list requests since the last successful page; shared by all instances and read by
	 * AssetCategoryAPIUtil.isAPIAllowed and getAssetCategoryAPI. Changed under the class lock.
	 */
	public static volatile int cacheStatus = 0;
	
	/**
	 * Filled only during construction, through populate; after that the shown code only reads
	 * them.
	 */
	protected final HashMap<String, Long> nameToID;
	protected final HashMap<Long, AssetCategoryBean> idToBean;

	public static AssetCategoryAPI getAssetCategoryAPI() {
		// A cached instance is returned as it is, whatever cacheStatus holds now.
		AssetCategoryAPI assetCategoryAPI = (AssetCategoryAPI) CacheUtil.getFromCache(ASSET_CATEGORY_API);		
		if(assetCategoryAPI == null) {
			try {
				assetCategoryAPI = new AssetCategoryAPI();
				// Registered against the ResourceCategory table; kept only when the last list request
				// succeeded, so a failed load is tried again on the next call.
				if(cacheStatus == 0) {
					CacheUtil.addToCache(ASSET_CATEGORY_API, assetCategoryAPI, Arrays.asList(new String[]{"ResourceCategory"}));
				}
			}catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Exception while getting Asset Category API.", exception);
			}

		}
		return assetCategoryAPI;
	}

	public static AssetCategoryAPI getInstance() {
		return getAssetCategoryAPI();
	}

	protected AssetCategoryAPI() {
		this.nameToID = new HashMap<>();
		this.idToBean = new HashMap<>();
		initialize();
	}

	public Collection<AssetCategoryBean> getAllAssetCategories(Long userID) {

		Collection<AssetCategoryBean> resultList = null;

		try {
			// Pages of 100 sorted by name ascending; start_index is 1-based and moves by rowCount,
			// so pages start at 1, 101, 201 and so on.
			int rowCount = 100;
			int startIndex = 1;		

			JSONObject listInfoObject = new JSONObject();
			listInfoObject.put("row_count", rowCount);
			listInfoObject.put("sort_field", AssetCategoryConstant.NAME);
			listInfoObject.put("sort_order", "asc");

			boolean hasMoreRows = false;
			do
			{
				listInfoObject.put("start_index", startIndex);
				// Cleared on each pass, so only a successful page whose list_info reports
				// has_more_rows keeps the loop going; a failed or malformed response ends the
				// fetch.
				hasMoreRows = false;
				synchronized (AssetCategoryAPI.class) {
					// Counted before the call, so a request that fails leaves cacheStatus raised;
					// only a successful page resets it to 0.
					cacheStatus++;
				}
				APIRequest apiRequest = SDPAPIUtil.invokeListAPICall(AssetCategoryConstant.ASSET_CATEGORY, listInfoObject, null, userID, true, false);
				if(CommonUtil.isValid(apiRequest) && CommonUtil.isValid(apiRequest.result)){
					JSONObject resultJSON = apiRequest.result.getResultJSON(EntityOperation.GET);
					if(CommonUtil.isValidJSONObject(resultJSON)) {
						JSONArray responseStatusArray = resultJSON.optJSONArray("response_status");
						// Success means the first response_status entry is an object with
						// status_code 2000; anything else skips the page without resetting the
						// counter.
						if(CommonUtil.isValidJSONArray(responseStatusArray) && CommonUtil.isValidJSONObject(responseStatusArray.optJSONObject(0)) && 2000 == responseStatusArray.optJSONObject(0).optInt("status_code")) {
							synchronized (AssetCategoryAPI.class) {
								cacheStatus=0;
							}
							// Created on the first successful page, so the result is null when no
							// page succeeded and an empty list when pages succeeded but held no
							// categories.
							if(resultList == null){
								resultList = new ArrayList<>();
							}
							JSONObject responseListInfoObject = resultJSON.optJSONObject("list_info");
							if(CommonUtil.isValidJSONObject(responseListInfoObject)) {
								hasMoreRows = responseListInfoObject.optBoolean("has_more_rows");
								if(CommonUtil.isValidBoolean(hasMoreRows)){
									startIndex = startIndex + rowCount;
								}
							}
							JSONArray tempResultArray = resultJSON.optJSONArray(AssetCategoryConstant.ASSET_CATEGORIES);
							if(CommonUtil.isValidJSONArray(tempResultArray)) {
								Iterator iterator = tempResultArray.iterator();
								while (iterator.hasNext()) {
									// Elements are cast straight to AssetCategoryBean; an
									// exception anywhere in the loop is logged, and the pages
									// already gathered are returned.
									AssetCategoryBean tempAssetCategoryBean = (AssetCategoryBean) iterator.next();
									resultList.add(tempAssetCategoryBean);
								}	

							}						
						}
					}
				}
			}while(hasMoreRows);
		}catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while getting all Asset Category.", exception);
		}

		return resultList;
	}

	/**
	 * Uses the current user's ID instead of the system user, but moves the same shared cacheStatus
	 * as a load during construction.
	 */
	public Collection<AssetCategoryBean> getAllAssetCategoriesForUser() {

		Collection<AssetCategoryBean> resultList = null;

		try {
			Long userID = ServiceDeskUtil.getInstance().getUserId();
			resultList = getAllAssetCategories(userID);			
		}catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while getting all Asset Category.", exception);
		}

		return resultList;
	}

	private void populate(AssetCategoryBean assetCategoryBeanObject){

		// Beans without a valid ID and name are dropped; for a name already seen, the later bean's
		// ID replaces the earlier one.
		if(CommonUtil.isValidEntityBeanObject(assetCategoryBeanObject)){
			Long id = assetCategoryBeanObject.fetchID(null);
			String name = assetCategoryBeanObject.fetchName(null);

			if(CommonUtil.isValidLong(id) && CommonUtil.isValidString(name)) {
				idToBean.put(id, assetCategoryBeanObject);
				nameToID.put(name, id);
			}
		}
	}
	
	private void initializeWithAPI() {
		LOGGER.log(Level.INFO,"Asset Category API getting initialized.");

		try {
			Long systemUserId = ServiceDeskUtil.getInstance().getSystemUser();
			Collection<AssetCategoryBean> assetCategoryBeanObjects = getAllAssetCategories(systemUserId);

			if(CommonUtil.isValidCollection(assetCategoryBeanObjects)){
				Iterator assetCategoryBeanIterator = assetCategoryBeanObjects.iterator();
				while (assetCategoryBeanIterator.hasNext()) {
					AssetCategoryBean assetCategoryBeanObject = (AssetCategoryBean) assetCategoryBeanIterator.next();
					populate(assetCategoryBeanObject);
				}
			}
		}catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while intializing Asset Category API.", exception);

		}
	}
	
	protected void initialize() {
		initializeWithAPI();
	}	

	/**
	 * Exact, case-sensitive match on the stored name; null for an invalid or unknown name.
	 */
	public Long getID(String name) {
		if(CommonUtil.isValidString(name) && CommonUtil.isValid(nameToID)) {
			return nameToID.get(name);
		}

		return null;
	}

	public AssetCategoryBean getBeanObject(Long id) {
		if(CommonUtil.isValidLong(id) && CommonUtil.isValid(idToBean)) {
			return idToBean.get(id);
		}

		return null;
	}

	/**
	 * Goes from name to ID to bean; an unknown name gives a null ID, which getBeanObject turns
	 * into null.
	 */
	public AssetCategoryBean getBeanObjectWithName(String name) {
		Long id = getID(name);
		return getBeanObject(id);
	}
}
