/*
 * Gathers product type operations for the API layer: a dependency count lookup, component type
 * activation, paged fetching of every product type, lookup in the fetched list, and an IN criteria
 * over submitted UDF entries. getInstance hands out one shared object for the instance methods,
 * while the bean helpers are static. getProductTypeBeanArray reads the same all_product_types key
 * that getAllProductTypes writes, and getProductTypeBeanObject searches that array by id.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.APIResult;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.EntityOrRelationshipResponse;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.ProductTypeBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTypeApiUtil {

	/**
	 * Created lazily by getInstance and shared afterwards.
	 */
	private static ProductTypeApiUtil util = null;
	protected static final Logger LOGGER = Logger.getLogger(ProductTypeApiUtil.class.getName());
	/**
	 * Category, type and module display labels; SOFTWARE_TYPE and TYPE_SOFTWARE both hold
	 * "Software".
	 */
	public static final String IT_CATEGORY = "IT";
	public static final String NON_IT_CATEGORY = "Non-IT";
	public static final String ASSET_TYPE = "Asset";
	public static final String COMPONENT_TYPE = "Component";
	public static final String SOFTWARE_TYPE = "Software";
	public static final String ASSET_MODULE_NAME = "Assets";
	public static final String TYPE_WS = "Workstation";
	public static final String TYPE_PRINTER = "Printer";
	public static final String TYPE_SWITCH = "Switch";
	public static final String TYPE_ROUTER = "Router";
	public static final String TYPE_SERVERS = "Server";
	public static final String TYPE_AP = "Access Point";
	public static final String TYPE_SOFTWARE = "Software";
	public static final String TYPE_VM = "VM";
	public static final String CONSUMABLE_TYPE = "Consumable";
	public static final String TYPE_HOST_SERVER = "VMHOST";
	/**
	 * This method used to get the ProductTypeApiUtil instance.
	 *
	 * @return ProductTypeApiUtil.
	 */
	public static synchronized ProductTypeApiUtil getInstance() {
		if (util == null) {
			util = new ProductTypeApiUtil();
		}
		return util;
	}

	 /**
     * This method used to get the dependencies count of the requested product type
     *
     * @return APIResult
     */
    public APIResult getDependenciesCount(APIRequest apiRequest) throws Exception {

        ProductTypeMetricsDOUtil productTypeMetricsDOUtil = ProductTypeMetricsDOUtil.getInstance();
        JSONObject resultObj = productTypeMetricsDOUtil.getDependenciesCountObject(apiRequest.entityId);
        // Returns null rather than an empty result when no count object exists for the entity id.
        if (resultObj != null) {
            EntityOrRelationshipResponse er = new EntityOrRelationshipResponse(ProductConstant.GET_DEPENDENCIES_COUNT, false);
            er.setData(resultObj);
            return new APIResult(er);
        }
        return null;
    }

	/**
	 * This method used to activate the particular ComponentType
	 *
	 * @return Dataobject
	 * @exception Exception
	 */
	public DataObject activate(APIRequest apiRequest) throws Exception {
		ComponentTypeDOUtil componentTypeDOUtil = ComponentTypeDOUtil.getInstance();
		DataObject dataObject = componentTypeDOUtil.activate(apiRequest.entityId);
		// The activated DataObject is written through DataAccessUtil before it is returned.
		DataAccessUtil.getInstance().update(dataObject);
		return dataObject;
	}

	/**
	 * This getAllProductTypes method is used to get all the product types
	 *
	 * @return JSONObject
	 */
	public JSONObject getAllProductTypes() {
		JSONObject resultObject = null;
		try {
			// Fetches pages of 100 sorted by name; start_index goes 1, 101, 201 and so on while
			// list_info reports has_more_rows, and every page is appended to resultArray.
			long start_index = 1l;
			JSONArray resultArray = new JSONArray();
			JSONObject apiResponseObject = null;
			do {
				JSONObject listInfo = new JSONObject();
				listInfo.put("sort_field", "name");
				listInfo.put("row_count", 100).put("start_index",
						start_index);
				apiResponseObject = SDPAPIUtil
						.invokeListAPICall(ProductConstant.ALL_PRODUCT_TYPE, listInfo, null,
								ServiceDeskUtil.getInstance().getUserId(), true, false)
						.er.getResultJSON(EntityOperation.GET);
				JSONArray productTypesArray = apiResponseObject
						.optJSONArray("all_product_types");
				// A page without the array counts as empty, but paging still follows
				// has_more_rows.
				int length = (productTypesArray == null) ? 0 : productTypesArray.length();
				for (int i = 0; i < length; i++) {
					resultArray.put(productTypesArray.opt(i));
				}
				if (apiResponseObject.getJSONObject("list_info")
						.getBoolean("has_more_rows")) {
					start_index += 100;
				}
			} while (apiResponseObject.getJSONObject("list_info")
					.getBoolean("has_more_rows"));
			// Having no product types at all also yields null, not an empty object.
			if (resultArray.length() > 0) {
				resultObject = new JSONObject();
				resultObject.put("all_product_types", resultArray);
			}
		} catch (Exception e) {
			// Any failure, including a missing list_info, drops the pages already read and returns
			// null.
			LOGGER.log(Level.SEVERE, "Exception while getting all product types.", e);
		}
		return resultObject;
	}
	
	/**
	 * This getProductTypeBeanArray method is used to get product type bean array
	 *
	 * @param JSONObject
	 * @return JSONArray
	 */
	public static JSONArray getProductTypeBeanArray(JSONObject productTypesBeanObject) {
		// Returns null when the holder is not a valid object according to CommonUtil, or when it
		// lacks the key.
		if (CommonUtil.isValidJSONObject(productTypesBeanObject)) {
			return productTypesBeanObject.optJSONArray("all_product_types");
		}
		return null;
	}
	
	/**
	 * This getProductTypeBeanObject method is used to get product type bean object
	 *
	 * @param Long, JSONArray
	 * @return ProductTypeBean
	 */
	public static ProductTypeBean getProductTypeBeanObject(Long id, JSONArray productTypeBeanArray) {
		// Linear scan returning the first element whose id equals the given one. Each element must
		// be a ProductTypeBean, and null comes back for an invalid id, an invalid array or no
		// match.
		if (CommonUtil.isValidLong(id) && CommonUtil.isValidJSONArray(productTypeBeanArray)) {
			Iterator productTypeBeanIterator = productTypeBeanArray.iterator();
			while (productTypeBeanIterator.hasNext()) {
				ProductTypeBean productTypeBeanObject = (ProductTypeBean) productTypeBeanIterator.next();
				if (id.equals(productTypeBeanObject.getId())) {
					return productTypeBeanObject;
				}
			}
		}
		return null;
	}

	/**
	 * This getIncludedInputFieldsCriteria is used to get Included listview fields
	 * criteria
	 *
	 * @param baseCriteria      Base criteria to build related criteria
	 * @param referEntity       Refer entity
	 * @param id                Record id of table
	 * @param referringField    Refering field
	 * @param referEntityData   Which values has to be included
	 * @param currentValueInDB  Current value in DB
	 * @param joins             Join between table
	 * @param apiRequest        APIRequest
	 *
	 * @return Criteria
	 */
	public Criteria getIncludedInputFieldsCriteria(Criteria baseCriteria, Entity referEntity, Long id, Field referringField,
			Object referEntityData, Object currentValueInDB, ArrayList<Join> joins, APIRequest apiRequest)
			throws Exception {
		Criteria criteria = null;
		// Only a referring field named "fields" is handled; any other field returns null.
		if (referringField != null && "fields".equals(referringField.getName())) {
			Field identifierField = EntityFields.getIdentifierField(referEntity);
			Field nameField = EntityFields.getFieldByName(referEntity, "name");
			JSONArray inputUdfArray = (JSONArray) referEntityData;
			if (!JSONObject.NULL.equals(inputUdfArray)) {
				int len = inputUdfArray.length();
				List<Long> idList = new ArrayList<Long>();
				List<String> nameList = new ArrayList<String>();
				// Each submitted entry counts by its id when it has one, otherwise by its name
				// value; entries with neither are ignored.
				for (int i = 0; i < len; i++) {
					EntityBeanObject udfBean = (EntityBeanObject) inputUdfArray.getJSONObject(i);
					Long thisEntityId = udfBean.getId();
					if (thisEntityId != null) {
						idList.add(thisEntityId);
					} else if (!udfBean.isNull(nameField)) {
						nameList.add(udfBean.getString(nameField.getName()));
					}
				}

				Criteria filterCriteria = null;
				// Ids give an IN criteria on the identifier column and names give one on the name
				// column, and with both, mergeCriteria combines them. Example: ids 5 and 7 plus
				// name "Disk" give id IN (5,7) merged with name IN ("Disk").
				if (!idList.isEmpty()) {
					filterCriteria = new Criteria(Column.getColumn(identifierField.getTableName(), identifierField.getColumnName()), idList.toArray(),
							Criteria.IN);
				}
				if (!nameList.isEmpty()) {
					filterCriteria = SDPAPIUtil.mergeCriteria(filterCriteria,
							new Criteria(Column.getColumn(nameField.getTableName(), nameField.getColumnName()), nameList.toArray(),
									Criteria.IN),
							false);
				}
				// The filter is ANDed onto baseCriteria when one is given, otherwise it is
				// returned alone.
				criteria = (baseCriteria != null) ? baseCriteria.and(filterCriteria) : filterCriteria;
			}
		}
		return criteria;
	}
}
