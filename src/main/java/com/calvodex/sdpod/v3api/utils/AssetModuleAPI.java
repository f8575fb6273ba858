/*
 * Loads every asset module through paged list API calls made as the system user and indexes them
 * in maps keyed by ID, API name, display name and internal name, together with parent and child
 * links. The constructor runs the whole load, so an instance holds the module list as it was when
 * the instance was built. getModuleAPI keeps an instance in CacheUtil only when the shared
 * cacheStatus counter shows that the last list request made during that load succeeded. Lookups
 * read the maps and return null for invalid input, and bean lookups return clones. Hierarchy
 * queries walk idToParentID upward or idToChildIDs downward.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.bean.AssetModuleBean;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetModuleAPI {
  private static final Logger LOGGER = Logger.getLogger(AssetModuleAPI.class.getName());

  /**
   * Key under which the instance is stored in and read from CacheUtil.
   */
  private static final String ASSET_MODULE_API = "ASSET_MODULE_API";

  /**
   * Counts list requests made since the last accepted page; it is reset to 0 whenever a page
   * succeeds. It is changed under the class lock.
   */
  public static volatile int cacheStatus = 0;

  /**
   * Returns the cached instance, creating one on a miss and caching it when its last list request
   * succeeded; the cache entry is registered together with the names "EntityDefinition" and
   * "ComponentType".
   */
  public static AssetModuleAPI getModuleAPI() {
    AssetModuleAPI assetModuleAPI = (AssetModuleAPI) CacheUtil.getFromCache(ASSET_MODULE_API);

    // On a miss a new instance loads through its constructor. A nonzero cacheStatus afterwards
    // means the last list request of that load did not return status 2000. The instance is then
    // returned but not cached, so the next call builds and loads another one.
    if (assetModuleAPI == null) {
      try {
        assetModuleAPI = new AssetModuleAPI();
        if (cacheStatus == 0) {
          CacheUtil.addToCache(
              ASSET_MODULE_API, assetModuleAPI, Arrays.asList("EntityDefinition", "ComponentType"));
        }
      } catch (Exception exception) {
        LOGGER.log(Level.SEVERE, "Exception while getting Asset Module API.", exception);
      }
    }
    return assetModuleAPI;
  }

  public static AssetModuleAPI getInstance() {
    return getModuleAPI();
  }

  protected AssetModuleAPI() {
    initialize();
  }

  /**
   * Returns null when no page was accepted, an empty or partly filled list otherwise. Any failed
   * or malformed page ends the loop, because hasMoreRows stays false for that pass.
   */
  public Collection<AssetModuleBean> getAllAssetModules(Long userID) {
    Collection<AssetModuleBean> resultList = null;
    try {
      // Pages start at 1 and step by 100, so successive requests use start_index 1, 101, 201 and
      // so on.
      int rowCount = 100;
      int startIndex = 1;

      JSONObject listInfoObject = new JSONObject();
      listInfoObject.put("row_count", rowCount);
      listInfoObject.put("sort_field", "name");
      listInfoObject.put("sort_order", "asc");

      boolean hasMoreRows = false;
      do {
        listInfoObject.put("start_index", startIndex);
        // Reset before each request so that a response without an accepted list_info stops the
        // loop instead of re-requesting the same page.
        hasMoreRows = false;
        synchronized (AssetModuleAPI.class) {
          // Raised before every request and zeroed only by an accepted page, so after the loop it
          // is 0 exactly when the final request succeeded.
          cacheStatus++;
        }

        APIRequest apiRequest =
            SDPAPIUtil.invokeListAPICall(
                "asset_module", listInfoObject, null, userID, true, false); // No I18N
        if (CommonUtil.isValid(apiRequest) && CommonUtil.isValid(apiRequest.result)) {
          JSONObject resultJSON = apiRequest.result.getResultJSON(EntityOperation.GET);

          if (CommonUtil.isValidJSONObject(resultJSON)) {
            JSONArray responseStatusArray = resultJSON.optJSONArray("response_status"); // No I18N
            // Only a first response_status entry with status_code 2000 counts as success. Any
            // other status leaves resultList untouched.
            if (CommonUtil.isValidJSONArray(responseStatusArray)
                && CommonUtil.isValidJSONObject(responseStatusArray.optJSONObject(0))
                && 2000
                    == responseStatusArray.optJSONObject(0).optInt("status_code")) // No I18N
            {
              synchronized (AssetModuleAPI.class) {
                cacheStatus = 0;
              }
              // Created lazily so that null tells callers that no page succeeded, which is
              // distinct from an empty result.
              if (resultList == null) {
                resultList = new ArrayList<>();
              }

              JSONObject responseListInfoObject = resultJSON.optJSONObject("list_info"); // No I18N
              if (CommonUtil.isValidJSONObject(responseListInfoObject)) {
                // When more rows remain, startIndex moves forward by one page, for example from 1
                // to 101.
                hasMoreRows = responseListInfoObject.optBoolean("has_more_rows"); // No I18N
                if (CommonUtil.isValidBoolean(hasMoreRows)) {
                  startIndex += rowCount;
                }
              }

              JSONArray tempResultArray = resultJSON.optJSONArray("asset_modules"); // No I18N
              if (CommonUtil.isValidJSONArray(tempResultArray)) {
                for (Object obj : tempResultArray) {
                  resultList.add((AssetModuleBean) obj);
                }
              }
            }
          }
        }
      } while (hasMoreRows);
    } catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "Exception while getting all Asset Module.", exception);
    }
    return resultList;
  }

  public Collection<AssetModuleBean> getAllAssetModulesForUser() {
    Collection<AssetModuleBean> resultList = null;
    try {
      Long userID = ServiceDeskUtil.getInstance().getUserId();
      resultList = getAllAssetModules(userID);
    } catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "Exception while getting all Asset Module.", exception);
    }
    return resultList;
  }

  /**
   * Filled only by populate during construction. Every lookup method below reads these maps.
   */
  protected final HashMap<String, Long> apiNameToID = new HashMap<>();
  protected final HashMap<String, Long> displayNameToID = new HashMap<>();
  protected final HashMap<String, Long> internalNameToID = new HashMap<>();

  protected final HashMap<Long, AssetModuleBean> idToBean = new HashMap<>();
  protected final HashMap<Long, Long> idToParentID = new HashMap<>();
  protected final HashMap<Long, Collection<Long>> idToChildIDs = new HashMap<>();
  protected final HashMap<Long, AssetNode<AssetModuleBean>> idToAssetNode = new HashMap<>();

  /**
   * Skips beans lacking a valid ID or API name. A later bean with the same name overwrites the
   * earlier mapping. A parent's AssetNode is found only if that parent was populated earlier and
   * itself had a parent ID; otherwise the new node gets a null parent.
   */
  private void populate(AssetModuleBean beanObject) {

    if (CommonUtil.isValidEntityBeanObject(beanObject)) {
      Long id = beanObject.getId();
      String apiName = beanObject.fetchName(null);

      if (CommonUtil.isValidLong(id) && CommonUtil.isValidString(apiName)) {
        idToBean.put(id, beanObject);

        apiNameToID.put(apiName, id);

        String displayName = beanObject.fetchDisplayName(null);
        if (CommonUtil.isValidString(displayName)) {
          displayNameToID.put(displayName, id);
        }

        String internalName = beanObject.fetchInternalName(null);
        if (CommonUtil.isValidString(internalName)) {
          internalNameToID.put(internalName, id);
        }

        Long parentID = beanObject.fetchParentID(null);
        if (CommonUtil.isValidLong(parentID)) {
          idToParentID.put(id, parentID);
          // Fetching, appending and putting back keeps one shared child list per parent ID.
          Collection<Long> childIDs = idToChildIDs.getOrDefault(parentID, new ArrayList<Long>());
          childIDs.add(id);
          idToChildIDs.put(parentID, childIDs);

          AssetNode<AssetModuleBean> parentAssetNode = idToAssetNode.get(parentID);

          AssetNode<AssetModuleBean> assetNode = new AssetNode<>(beanObject, parentAssetNode);
          idToAssetNode.put(id, assetNode);
        }
      }
    }
  }

  /**
   * Runs as the system user. An exception is logged and leaves the maps with whatever was
   * populated before it.
   */
  private void initializeWithAPI() {
    LOGGER.log(Level.INFO, "Asset Module API getting initialized.");
    try {
      Long systemUserId = ServiceDeskUtil.getInstance().getSystemUser();
      Collection<AssetModuleBean> beanObjects = getAllAssetModules(systemUserId);
      if (CommonUtil.isValidCollection(beanObjects)) {
        for (AssetModuleBean beanObject : beanObjects) {
          populate(beanObject);
        }
      }
    } catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "Exception while intializing Asset Module API.", exception);
    }
  }

  protected void initialize() {
    initializeWithAPI();
  }

  /**
   * Returns null rather than false when the ID is invalid.
   */
  public Boolean hasID(Long id) {
    if (CommonUtil.isValidLong(id) && CommonUtil.isValid(idToBean)) {
      return idToBean.containsKey(id);
    }
    return null;
  }

  public Boolean hasApiName(String apiName) {
    if (CommonUtil.isValidString(apiName) && CommonUtil.isValid(apiNameToID)) {
      return apiNameToID.containsKey(apiName);
    }
    return null;
  }

  public Long getID(String apiName) {
    if (CommonUtil.isValidString(apiName) && CommonUtil.isValid(apiNameToID)) {
      return apiNameToID.get(apiName);
    }
    return null;
  }

  public Long getIDFromDisplayName(String displayName) {
    if (CommonUtil.isValidString(displayName) && CommonUtil.isValid(displayNameToID)) {
      return displayNameToID.get(displayName);
    }
    return null;
  }

  public Long getIDFromInternalName(String internalName) {
    if (CommonUtil.isValidString(internalName) && CommonUtil.isValid(internalNameToID)) {
      return internalNameToID.get(internalName);
    }
    return null;
  }

  public AssetModuleBean getBeanObject(Long id) throws Exception {
    if (CommonUtil.isValidLong(id) && CommonUtil.isValid(idToBean)) {
      AssetModuleBean beanObject = idToBean.get(id);
      if (CommonUtil.isValidEntityBeanObject(beanObject)) {
        // A clone is returned so that callers cannot alter the bean held in idToBean.
        return (AssetModuleBean) beanObject.clone();
      }
    }
    return null;
  }

  public Long getParentID(Long id) {
    if (CommonUtil.isValidLong(id) && CommonUtil.isValid(idToParentID)) {
      return idToParentID.get(id);
    }
    return null;
  }

  /**
   * Follows parent links upward, nearest first. For example, if 3 has parent 2 and 2 has parent 1,
   * the result for 3 is [2, 1]. Returns null when there is no parent.
   */
  public Collection<Long> getParentIDs(Long id) {
    Collection<Long> parentAssetModuleIDs = null;

    Long parentID = getParentID(id);

    if (CommonUtil.isValidLong(parentID)) {
      parentAssetModuleIDs = new ArrayList<>();
    }

    while (CommonUtil.isValidLong(parentID)) {
      parentAssetModuleIDs.add(parentID);
      parentID = getParentID(parentID);
    }
    return parentAssetModuleIDs;
  }

  public AssetModuleBean getParentBeanObject(Long id) throws Exception {
    if (CommonUtil.isValidLong(id) && CommonUtil.isValid(idToParentID)) {
      Long parentID = idToParentID.get(id);
      return getBeanObject(parentID);
    }
    return null;
  }

  /**
   * Starts from the parent's bean, then uses each added bean's own ID to look up the next parent.
   * It stops when getParentBeanObject yields no valid bean.
   */
  public List<AssetModuleBean> getParentBeanObjects(Long id) throws Exception {
    List<AssetModuleBean> assetModuleBeanList = null;

    AssetModuleBean assetModuleBean = getParentBeanObject(id);

    if (CommonUtil.isValidEntityBeanObject(assetModuleBean)) {
      assetModuleBeanList = new ArrayList<>();

      assetModuleBeanList.add(assetModuleBean);

      Long tempID = assetModuleBean.fetchID(null);
      while (CommonUtil.isValidLong(tempID)) {
        assetModuleBean = getParentBeanObject(tempID);
        if (CommonUtil.isValidEntityBeanObject(assetModuleBean)) {
          assetModuleBeanList.add(assetModuleBean);
          tempID = assetModuleBean.fetchID(null);
        } else {
          // Reached the top of the hierarchy
          tempID = null;
        }
      }
    }
    return assetModuleBeanList;
  }

  /**
   * Walks the same chain as getParentBeanObjects, keeping only valid API names. The list exists
   * whenever a parent exists, even if every name is skipped.
   */
  public Collection<String> getParentApiNames(Long id) throws Exception {
    Collection<String> assetModuleNames = null;

    AssetModuleBean assetModuleBean = getParentBeanObject(id);

    if (CommonUtil.isValidEntityBeanObject(assetModuleBean)) {
      assetModuleNames = new ArrayList<>();
    }

    while (CommonUtil.isValidEntityBeanObject(assetModuleBean)) {
      String apiName = assetModuleBean.getAPIName();
      if (CommonUtil.isValidString(apiName)) {
        assetModuleNames.add(apiName);
      }
      Long parentID = assetModuleBean.getId();

      assetModuleBean = getParentBeanObject(parentID);
    }
    return assetModuleNames;
  }

  public Collection<Long> getChildIDs(Long id) {
    if (CommonUtil.isValidLong(id) && CommonUtil.isValidMap(idToChildIDs)) {
      Collection<Long> childIDs = idToChildIDs.get(id);

      if (CommonUtil.isValidCollection(childIDs)) {
        // Copies into a new HashSet so that changes made by the caller do not reach idToChildIDs.
        return new HashSet<>(childIDs);
      }
    }
    return null;
  }

  /**
   * Adds the direct children of id, then recurses into each child depth-first, accumulating into
   * the caller's collection. childrenIDs must pass isValidCollection or nothing is added.
   */
  public void popoulateChildrenIDs(Long id, Collection<Long> childrenIDs) {
    if (CommonUtil.isValidLong(id)
        && CommonUtil.isValidCollection(childrenIDs)
        && CommonUtil.isValidMap(idToChildIDs)) {
      Collection<Long> childIDs = idToChildIDs.get(id);

      if (CommonUtil.isValidCollection(childIDs)) {
        childrenIDs.addAll(childIDs);
        for (Long childID : childIDs) {
          popoulateChildrenIDs(childID, childrenIDs);
        }
      }
    }
  }

  /**
   * Seeds a set with the direct children, then collects all descendants. For example, if 1 has
   * children 2 and 3 and 2 has child 4, the result is {2, 3, 4}. Returns null when id has no
   * children.
   */
  public Collection<Long> getAllChildrenIDs(Long id) {
    Collection<Long> childrenIDs = null;
    if (CommonUtil.isValidLong(id) && CommonUtil.isValidMap(idToChildIDs)) {
      Collection<Long> childIDs = idToChildIDs.get(id);

      if (CommonUtil.isValidCollection(childIDs)) {
        childrenIDs = new HashSet<>(childIDs);
        for (Long childID : childIDs) {
          popoulateChildrenIDs(childID, childrenIDs);
        }
      }
    }
    return childrenIDs;
  }
}
