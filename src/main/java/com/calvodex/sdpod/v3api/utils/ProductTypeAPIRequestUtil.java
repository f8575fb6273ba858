/*
 * Keeps one shared ProductTypeAPIRequestUtil and checks a delete request's per-record statuses,
 * raising an SDPAPIException when any record failed.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTypeAPIRequestUtil extends CommonAPIRequestUtil {

	private static final Logger LOGGER = Logger.getLogger(ProductTypeAPIRequestUtil.class.getName());

	private static ProductTypeAPIRequestUtil util = null;

	/**
	 * Synchronized, so only one instance is made. If the constructor throws, the error is logged
	 * and null is returned, and a later call tries again.
	 */
	public static synchronized ProductTypeAPIRequestUtil getInstance() {
		if (util == null) {
			try {
				if (util == null) {
					util = new ProductTypeAPIRequestUtil();
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Instance cannot be created", e);
			}
		}
		return util;
	}

	/**
	 * Reads response_status from the DELETE result and throws on the first entry whose status is
	 * exactly "Failed"; other statuses and an empty array pass.
	 */
	public void checkIfAllDeleteOperationsAreSuccess(APIRequest req) throws SDPAPIException {
		JSONObject response = req.er.getResultJSON(EntityOperation.DELETE);
		JSONArray result = response.getJSONArray("response_status");
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			if (obj.getString("status").equals("Failed")) {
				throw new SDPAPIException("product.type.delete.error", 4001);
			}
		}
	}

}
