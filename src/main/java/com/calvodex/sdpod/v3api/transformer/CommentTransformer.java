/*
 * Adds comment-specific data to v3 API comment output on top of the default entity transformation.
 * During list rendering it records the listed comment IDs on the request. For each comment it
 * attaches any supplied replies or, for top-level comments, a reply count. On clarification
 * request paths it also gives the creator's profile picture a content URL built from the comment,
 * user and picture IDs.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.comment.CommentUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentTransformer extends DefaultEntityTransformer{

	public CommentTransformer(Entity entityObj) {
		super(entityObj);
	}
	
	@Override
	public void initListRendering(APIRequest apiRequest,Map<Long,Object[]> resultObj) throws Exception{
	    // Only the comment entity records its list; the keys of resultObj are stored as an
	    // Object[] under the transient value commentsList.
	    if("comment".equals(apiRequest.entity.getName())) {
	    		apiRequest.setTransientValue("commentsList", resultObj.keySet().toArray());
	    }
	}
	
	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navigationInfo) throws Exception {
		super.transformEntityJSON(entityJSON,listInfo, additionalInfo, navigationInfo);
		// Attached replies and a computed reply_count exclude each other: reply_count is only
		// looked up when additionalInfo is null.
		if(additionalInfo!=null) {
			JSONArray replies = additionalInfo.get("replies") != null ? (JSONArray) additionalInfo.get("replies") : null;
			if(replies != null && replies.length() > 0) {
				entityJSON.put("replies", replies);
			}
		}else if(APIContext.getAPIRequest().reqPath!=null && !APIContext.getAPIRequest().reqPath.contains("replies") && (!entityJSON.has("parent") || (entityJSON.has("parent") && JSONObject.NULL.equals(entityJSON.get("parent"))))) {
			entityJSON.put("reply_count", CommentUtil.getInstance().getReplyCount(entityJSON.getId()));
		}
		if(APIContext.getAPIRequest().reqPath!=null && (APIContext.getAPIRequest().reqPath.contains("clarification") || APIContext.getAPIRequest().reqPath.contains("approval_clarification"))) {
			JSONObject created_by = entityJSON.getJSONObject("created_by");
			if(created_by.has("profile_pic") && !JSONObject.NULL.equals(created_by.get("profile_pic"))) {
				JSONObject profile_pic = created_by.getJSONObject("profile_pic");
				if(profile_pic.has("id")) {
					// For example, comment 5, creator 7 and picture 9 give
					// /api/v3/approval_clarifications/5/created_by/7/images/9.
					String content_url = "/api/v3/approval_clarifications/"+entityJSON.getId()+"/created_by/"+created_by.getLong("id")+"/images/"+profile_pic.getLong("id");
					created_by.getJSONObject("profile_pic").put("content-url",content_url);
				}
				
			}
		}
	}
}
