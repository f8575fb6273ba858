/*
 * Turns a user's rows in the UserPersonalize table into JSON and looks up single personalization
 * keys. It checks two LRU caches first and falls back to the database. readAllUserPersonalization
 * loads either the rows of the current helpdesk or the rows with a null helpdesk, and fills the
 * matching cache. getPersonalization(key, userId) checks the portal cache first, then the
 * all-portals cache. The remaining methods use the current user and pick one parameter out of the
 * result.
 */
package com.calvodex.servicedesk.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalizationUtil {
    
    private static Logger logger = Logger.getLogger(PersonalizationUtil.class.getName());
    
    private static PersonalizationUtil personalizationUtil = null;
    
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PersonalizationUtil getInstance(){
        if(personalizationUtil == null){
            personalizationUtil = new PersonalizationUtil();
        }
        
        return personalizationUtil;
    }
    
    public JSONObject readAllUserPersonalization(String userId, boolean isPortalSpecific) throws Exception{
        SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("UserPersonalize"));
        sql.addSelectColumn(Column.getColumn("UserPersonalize", "*"));
        Criteria crit = new Criteria(Column.getColumn("UserPersonalize", "CREATEDBY"), userId, QueryConstants.EQUAL );
		Criteria helpdeskIdCrit = null;
		if(isPortalSpecific){
			// The portal-specific read uses the helpdesk held in the current thread's MDH context.
			helpdeskIdCrit = new Criteria(new Column("UserPersonalize", "HELPDESKID"), MDHThreadLocal.getHelpdesk(), QueryConstants.EQUAL );
		}else{
			helpdeskIdCrit = new Criteria(new Column("UserPersonalize", "HELPDESKID"), null, QueryConstants.EQUAL );
		}
		crit = crit.and(helpdeskIdCrit);
        sql.setCriteria(crit);
        
        DataObject dob = DataAccess.get(sql);
        JSONObject data = new JSONObject();
        Iterator itr = dob.getRows("UserPersonalize");
        
        while(itr.hasNext()){
            Row row = (Row) itr.next();
            // Strips a trailing underscore and digits, so "grid_7" is stored as "grid"; this
            // matches the key_userId form queried in getPersonalization. If two rows reduce to the
            // same key, the row read later overwrites the earlier one.
            String key = row.get("PERSONALIZEKEY").toString().replaceAll("_[0-9]+$", "");
            // Each value is parsed as a JSON object first, then as an array, and is kept as a
            // plain string if both fail.
            try{
                data.put(key, new JSONObject(row.get("PERSONALIZEDDATA").toString()));
            }catch(org.json.JSONException ex){
                try{
                data.put(key, new JSONArray(row.get("PERSONALIZEDDATA").toString()));
                }catch(org.json.JSONException ex1){
                    data.put(key, row.get("PERSONALIZEDDATA").toString());
                }
            }           
        }
		// These two cache entries, keyed by userId, are what getPersonalization reads before it
		// queries the database.
		if(isPortalSpecific){
			CacheUtil.addToLRUCache("USER_PERSONALIZE", userId,data, null);
		}else{
			CacheUtil.addToLRUCommonCache("USER_PERSONALIZE_ALL_PORTALS", userId, data, null);
		}
        
        return data;
    }
    
    public JSONObject getPersonalization(String key, Long userId){
        JSONObject data = null;
        try{
			
            // Get the list of user personalization for this user.
            JSONObject portalSpecific = (JSONObject)CacheUtil.getFromLRUCache("USER_PERSONALIZE", userId.toString());
			JSONObject allPortals = (JSONObject)CacheUtil.getFromLRUCommonCache("USER_PERSONALIZE_ALL_PORTALS", userId.toString());
			// optJSONObject returns null when the cached value is an array or a string, even
			// though the key exists.
			if(portalSpecific!=null && portalSpecific.has(key)){
				return portalSpecific.optJSONObject(key);
			}else if(allPortals!=null && allPortals.has(key)){
				return allPortals.optJSONObject(key);
			}else if(portalSpecific == null || allPortals == null){
				SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("UserPersonalize"));
				sql.addSelectColumn(Column.getColumn("UserPersonalize", "*"));
				Criteria keyCrit = new Criteria(Column.getColumn("UserPersonalize", "PERSONALIZEKEY"), key, QueryConstants.EQUAL );
				// For key "filters" and user 7 the second match is "filters_7"; since key is
				// reassigned here, the error log below shows the suffixed form.
				key = key + "_"+ userId;
				Criteria keyUserIdCrit = new Criteria(Column.getColumn("UserPersonalize", "PERSONALIZEKEY"), key, QueryConstants.EQUAL );
				Criteria userCriteria = new Criteria(Column.getColumn("UserPersonalize", "CREATEDBY"), userId, QueryConstants.EQUAL );
				
				// The query has no helpdesk filter, only the first matching row is used, and the
				// result is not cached.
				sql.setCriteria(userCriteria.and(keyCrit.or(keyUserIdCrit)));

				DataObject dob = DataAccessUtil.getInstance().get(sql);

				if(!dob.isEmpty()){
					Row row = dob.getFirstRow("UserPersonalize");
					// Stored data that is not a JSON object makes this throw; the catch below then
					// leaves data as null.
					data = new JSONObject(row.getString("PERSONALIZEDDATA"));
				}
			}
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Error in reading user personalization of {0}", key);
            ex.printStackTrace();
        }
        return data;
    }
    
    public JSONObject getPersonalization(String key){
        JSONObject data = null;
        try{
            // Get the current user details.
            Long userId = ServiceDeskUtil.getInstance().getUserId();
			// A failure while resolving the current user is caught, and null is returned.
			data = getPersonalization(key, userId);
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return data;
    }
    
    public Object getPersonalizedValue(String key, String parameter){
        
        JSONObject personlizeData = this.getPersonalization(key);
        if(personlizeData != null){
            // opt gives null when the parameter is absent.
            return personlizeData.opt(parameter);
        }
        
        return null;
    }
	
	public String getUserPersonalization(String key, String param) {
		JSONObject data = getPersonalization(key);
		if(data == null || !data.has(param)) {
			return null;
		}
		// optString returns non-string values as text, for example a stored number 5 comes back as
		// "5".
		return data.optString(param);
	}
}
