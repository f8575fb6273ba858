/*
 * Extends the default security provider with the service desk's own request rules, reading
 * per-request state such as user, integration key and helpdesk from MDHThreadLocal. Authorization
 * either delegates to CustomRolesImpl or requires one of the rule's roles. Attachment URIs get an
 * upload file rule. CORS origins and the throttle and EXIF switches come from global config.
 * Throttle keys and per-URL thresholds come from a cached config data object, and exceeded limits
 * are stored in RateLimitHistory.
 */
package com.calvodex.servicedesk.filter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.DefaultSecurityProvider;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.RollingWindowThrottleRule;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.ThrottleRule;
import com.adventnet.iam.security.ThrottlesRule;
import com.adventnet.iam.security.UploadFileRule;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.iam.security.ZSecConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.GlobalConfigUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.common.util.IntegrationKeyUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.servicedesk.v3api.utils.AttachmentAPIUtil;
import com.calvodex.servicedesk.v3api.utils.DynamicJSONTemplateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SdpSecurityProvider extends  DefaultSecurityProvider 
{
	private static final Logger LOGGER = Logger.getLogger(SdpSecurityProvider.class.getPackage().getName());

    private final String apiV3URI = "/api/v3/";
	private final String upload = "/upload", underscore_upload = "/_upload", notifications = "/notifications";
	/**
	 * Used with String.matches, so the whole URI must be /api/v3/attachment or
	 * /api/v3/attachments.
	 */
	private final String oldAttachmentAPIURI = "/api/v3/attachment(s?)";
	private final String fileAttachmentJspURI = "/common/FileAttachment.jsp";
	private final String changeAttachmentJspURI = "/change/ChangeAttachments.jsp";
	private final String problemAttachmentJspURI = "/problem/ProblemAttachments.jsp";
	private final String attachmentActionURI = "/AttachmentAction.do";
	private final String uploadNewExtension = "/api/v3/attachment_settings/upload_new_extension";
	private final String externalThrottleKeyStr = "externalThrottleKey";
	private final String uploadThrottleLimit = "Upload_Throttle_Limit";
	private final String throttleKey = "url.path+url.dynamic_key";
	private final String uploadThrottleName = "upload";
	private final String fileAttachment = "FileAttachment";
	/**
	 * Must match the whole path; for example /api/v3/requests/12/upload/file_1 matches, while any
	 * uppercase letter fails.
	 */
	private final Pattern attachmentAPIURLPattern = Pattern.compile("/api/v3/[a-z0-9_/]+/upload/[a-z0-9_]{1,50}");
	/**
	 * Request attribute that, when set to Boolean.TRUE, turns DOS control off before global config
	 * is read.
	 */
	private final String isImportOperation = "IS_IMPORT_OPERATION";
	
	 public UploadFileRule getUpdatedFileRule(HttpServletRequest request, UploadFileRule uploadRule) 
	    {
	        try 
	   {
	       // This only ever switches EXIF removal on, never off; if reading the setting throws,
	       // the rule is returned unchanged.
	       String removeExif = GlobalConfigUtil.getInstance().getGlobalConfigValue("REMOVE_EXIF_METADATA", "SECURITY_SETTINGS");

	            if(removeExif.equalsIgnoreCase("true"))
	            {
	                uploadRule.setRemoveExif(true);
	            }
	    }
	   catch (Exception e)
	   {
	            e.printStackTrace();
	   }
	   return uploadRule;
	    }	
	    
    @Override
	public boolean isTrusted(HttpServletRequest request, String origin, int type)
    {
		// Only CORS checks are answered here; every other trust type goes to the parent provider.
		if(ZSecConstants.TRUSTED_FEATURES.CORS.value == type)
		{
			try
			{
				// Comma-separated list; each entry is trimmed and compared without case, so a
				// space after a comma does not stop a match.
				String trustedOrigins = GlobalConfigUtil.getInstance().getGlobalConfigValue("CORS_TRUSTED_ORIGINS", "SECURITY_SETTINGS", "");
				for(String trustedOrigin : trustedOrigins.split(","))
				{
					if(trustedOrigin.trim().equalsIgnoreCase(origin))
					{
						return true;
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while reading the trusted origins", e);
			}
			// For CORS, no match and a config read error both deny, and the parent provider is not
			// consulted.
			return false;
		}
		return super.isTrusted(request, origin, type);
	}
	    
	    /*This method returns the upload file rule for attachment upload URIs, else null.
	     * 
	     */
	    public UploadFileRule getDynamicFileRule(HttpServletRequest request, ActionRule actionRule, UploadedFileItem fileItem)
	    {
	        String uri = SecurityUtil.getRequestPath(request);
	        // Because && binds tighter than ||, the /api/v3/ prefix applies only to the upload,
	        // _upload and notifications suffix checks and the new-extension path; the other
	        // alternatives match on their own. For example /api/v3/requests/5/_upload matches
	        // through the suffix check.
	        if (uri.startsWith(apiV3URI) && (uri.equals(uploadNewExtension) || uri.endsWith(upload) || uri.endsWith(underscore_upload) || uri.endsWith(notifications)) ||
	        	uri.matches(oldAttachmentAPIURI) || fileAttachmentJspURI.equals(uri) || changeAttachmentJspURI.equals(uri) || problemAttachmentJspURI.equals(uri) || attachmentActionURI.equals(uri) || attachmentAPIURLPattern.matcher(uri).matches())
	        {
	        	// Only the new-extension upload endpoint is allowed to accept every file type.
	        	boolean allowAllFiles = uri.equals(uploadNewExtension);
        		return AttachmentAPIUtil.getInstance().getUploadFileRule(request, fileItem.getFileName(), fileItem.getFieldName(), allowAllFiles);
	        }
	        return null;
	    }
	    
	     @Override
	     public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule) 
	     {
	    	 try
		        {
	    		 String isDynamicRoles = rule.getCustomAttribute("dynamic-roles");
	    		 // The attribute must be exactly "true"; a false result from the custom roles
	    		 // check becomes UNAUTHORISED.
	    		 if(isDynamicRoles != null && isDynamicRoles.equals("true") )
	    		 {
	    			 CustomRolesImpl customRolesImplObj = new CustomRolesImpl();
	    			 boolean isAuthorized = customRolesImplObj.authorize(request, response, rule);
	    			 if (!isAuthorized) {
	    					throw new IAMSecurityException("UNAUTHORISED");
	    				}
	    		 }
	    		 else
	    		 {
		             // The role check is skipped, and the request is allowed, when the rule lists
		             // no roles, or when no user is set, the URL is optional and the context path
		             // is /sd.
		             String userRoles[] = rule.getRoles();
		        	//Enumerate the Roles and check if anyone of them is contained by the current user.
		        	if(userRoles != null && (MDHThreadLocal.getUserId() != null || !rule.isOptionalURL() || !"/sd".equals(request.getContextPath())))
		        	{
		        		boolean isRoleMatched = false;
			        	// Any single matching role is enough.
			        	for(String role : userRoles)
			        	{
			        		if(ServiceDeskUtil.getInstance().isUserContainsRole(role))
			        		{
			        			isRoleMatched = true;
			           		 	break;
			        		}
			        	}
			        	if(!isRoleMatched)
			        	{
							// Requests to the /logs context get a different error code from other
							// contexts when no role matches.
							if ("/logs".equalsIgnoreCase(request.getContextPath())) {
								throw new IAMSecurityException("URL_RULE_NOT_CONFIGURED");
							}
								throw new IAMSecurityException("UNAUTHORISED");
		            	}
		        		return;
		            }
	    		 }
		            
	    	}
	    	catch(IAMSecurityException ex)
	    	{
	    		// Security exceptions are rethrown unchanged to keep their error codes; any other
	    		// failure is turned into UNAUTHORISED, so errors deny access.
	    		throw ex;
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		throw new IAMSecurityException("UNAUTHORISED");
	    	}

		}
	    
	     /**
	      * This method returns the external throttle key if set, else the integration key or user ID, else the remote IP address.
	      */
	     public String getDynamicThrottlesKey(HttpServletRequest request, ActionRule rule, ThrottlesRule throttles, String throttlesName) 
	     {
	    	 // An external key is consumed: it is removed after being read, so a later call on the
	    	 // same thread falls back to the other keys.
	    	 Object throttleKey = MDHThreadLocal.getAdditionalInfo(externalThrottleKeyStr);
	    	 if(throttleKey != null){
	    		 MDHThreadLocal.removeAdditionalInfo(externalThrottleKeyStr);
	    		 return throttleKey.toString();
	    	 }
	    	 // Priority is integration key, then user ID, then the client IP address; the IP path
	    	 // relies on the request being a SecurityRequestWrapper.
	    	 throttleKey = MDHThreadLocal.getIntegrationKey() != null ? MDHThreadLocal.getIntegrationKey() : MDHThreadLocal.getUserId();
	    	 return throttleKey == null ? ((SecurityRequestWrapper)request).getRemoteUserIPAddr() : throttleKey.toString();
	     }
	     
	     
	     /**
	      * This method returns the throttle rule with the threshold configured for the requested URL pattern, or null if none applies.
	      */
	     public List<ThrottleRule> getDynamicThrottleRuleList(HttpServletRequest request, ActionRule actionRule, ThrottlesRule throttlesRule, String throttlesName) 
	     {	    	 
	    	 try{
	    		 // Looks up the cached throttle config instead of querying the database on each
	    		 // request.
	    		 DataObject cache = com.calvodex.servicedesk.security.SecurityUtil.getInstance().getThrottleURLConfigs();
	    		 String uri = SecurityUtil.getRequestURI(request),
			    		 patternUrl = uri;
			    	 // Numeric segments of v3 paths become (\d+) so they match stored patterns,
			    	 // for example /api/v3/requests/42/notes gives /api/v3/requests/(\d+)/notes.
			    	 // Splitting on "/" yields an empty first element, hence the loop starts at 1,
			    	 // and a trailing slash is lost. Other URIs are used as they are.
			    	 if(uri.startsWith("/api/v3"))
			    	 {
			    		 String[] splitURL = uri.split("/");
			    		 patternUrl="";
			    		 for(int i =1; i < splitURL.length; i++)
			    		 {
			    			 patternUrl += "/";
			    			 if(splitURL[i].trim().matches("\\d+"))
			    			 {
			    				 patternUrl += "(\\d+)";
			    			 }
			    			 else
			    			 {
			    				 patternUrl += splitURL[i]; 
			    			 }
			    		 }
			    	 }
			    	 String method = request.getMethod(), operationValue = actionRule.getOperationValue();
			    	 Long helpdeskId = MDHThreadLocal.getHelpdesk(), integId = null;
			    	 boolean fromIntegKey = MDHThreadLocal.getIntegrationKey() != null;
			    	 // Pattern, HTTP method and operation value must all match one URLPatterns row
			    	 // exactly, otherwise no dynamic rule is returned.
			    	 Criteria cri = new Criteria(Column.getColumn("URLPatterns", "PATTERN"),
			    			 patternUrl, QueryConstants.EQUAL);
			    	 cri = cri.and(new Criteria(Column.getColumn("URLPatterns", "HTTP_METHOD"),
			    			 method, QueryConstants.EQUAL));
			    	 cri = cri.and(new Criteria(Column.getColumn("URLPatterns", "OPERATION_VALUE"),
			    			 operationValue, QueryConstants.EQUAL));
			    	 Row row = cache.getRow("URLPatterns", cri);
			    	 if(row == null){
			    		 return null;
			    	 }
			    	 cri = new Criteria(Column.getColumn("ThrottleURLConfig", "URL_PATTERN_ID"), 
			    			 row.getLong("ID"), QueryConstants.EQUAL);
			    	 // Requests without an integration key need a config that applies to all
			    	 // users. Integration-key requests need one that does not apply to all users
			    	 // and that belongs to the current helpdesk.
			    	 cri = cri.and(new Criteria(Column.getColumn("ThrottleURLConfig", "APPLIES_TO_ALL_USERS"), 
			    			 !fromIntegKey, QueryConstants.EQUAL));
			    	 if(fromIntegKey){
			    		 cri = cri.and(new Criteria(Column.getColumn("ThrottleURLConfig", "HELPDESKID"), 
			    				 helpdeskId, QueryConstants.EQUAL));
			    	 }
			    	 row = cache.getRow("ThrottleURLConfig", cri);
			    	 if(row == null){
			    		 return null;
			    	 }
			    	 // An integration key must also be linked to this URL config in
			    	 // IntegKeysThrottles before the threshold applies to it.
			    	 if(fromIntegKey){
			    		 integId = IntegrationKeyUtil.getInstance().getIntegrationKeyId(MDHThreadLocal.getIntegrationKey());
			    		 cri = new Criteria(Column.getColumn("IntegKeysThrottles", "INTEG_KEY_ID"), 
			    				 integId, QueryConstants.EQUAL);
			    		 cri = cri.and(new Criteria(Column.getColumn("IntegKeysThrottles", "URL_CONFIG_ID"), 
			    				 row.get("ID"), QueryConstants.EQUAL));
			    		 if(cache.getRow("IntegKeysThrottles", cri) == null){
			    			 return null;
			    		 }
			    	 }
			    	 List<ThrottleRule> rules = new ArrayList<ThrottleRule>();
			    	 // The first configured rule supplies duration and lock period; milliseconds
			    	 // are turned into seconds with integer division, for example 60000 gives
			    	 // "60s" and 1500 gives "1s". Only the threshold comes from the config row.
			    	 RollingWindowThrottleRule existingOne = (RollingWindowThrottleRule) throttlesRule.getThrottleRuleMap().values().iterator().next();
			    	 rules.add(new RollingWindowThrottleRule(existingOne.getDuration() / 1000+"s", Integer.valueOf(row.get("THRESHOLD").toString()),
	    	    			 existingOne.getLockPeriod() / 1000+"s"));
			    	 return rules;
	    	 }
	    	 catch(Exception e){
	    		 // Any lookup or parsing error also yields null.
	    		 e.printStackTrace();
	    	 }
	    	return null;
	     }

	     /**
	      * This method records the request that passed the rate limit in the rate-limit history.
	      */
	     @Override
	     public void throttleLimitExceeded(HttpServletRequest request, ActionRule rule, RollingWindowThrottleRule throttleRule)
	     {
	    	 try{
	    		 // INTEG_KEY_ID is set only for integration-key requests, and EXCEEDED_TIME holds
	    		 // epoch milliseconds. A failed insert is logged and not thrown, so the request
	    		 // flow is not interrupted.
	    		 Row row = new Row("RateLimitHistory");
	    		 row.set("URL", SecurityUtil.getRequestURI(request));
	    		 row.set("USERID", MDHThreadLocal.getUserId());
	    		 if(MDHThreadLocal.getIntegrationKey() != null){
	    			 row.set("INTEG_KEY_ID", IntegrationKeyUtil.getInstance().getIntegrationKeyId(MDHThreadLocal.getIntegrationKey()));
	    		 }
	    		 row.set("HELPDESKID", MDHThreadLocal.getHelpdesk());
	    		 row.set("THRESHOLD", throttleRule.getThreshold());
	    		 row.set("DURATION", throttleRule.getDuration());
	    		 row.set("EXCEEDED_TIME", System.currentTimeMillis());
	    		 DataObject dataObject = DataAccess.constructDataObject();
	    		 dataObject.addRow(row);
	    		 DataAccess.add(dataObject);
	    	 }
	    	 catch(Exception e){
	    		 LOGGER.log(Level.SEVERE, "The rate limit violation could not be recorded", e);
	    	 }
	     }

		@Override
		public JSONTemplateRule getDynamicJSONTemplateRule(HttpServletRequest request, String paramName, Set<String> keyNames) {
			return DynamicJSONTemplateUtil.getDynamicJSONTemplateRule(request, paramName, keyNames);
		}
		
		@Override
		public boolean isDOSControlDisabled(HttpServletRequest request, ActionRule rule) {
			if(Boolean.TRUE.equals(request.getAttribute(isImportOperation))) {
				return true;
			}
			try {
				// Only a value of "true", in any case, disables throttles; a null value, any other
				// value or a read error leaves DOS control enabled.
				return Boolean.parseBoolean(GlobalConfigUtil.getInstance().getGlobalConfigValue("DISABLE_THROTTLES", "SECURITY_SETTINGS"));
			} catch(Exception e) {
				e.printStackTrace();
			}
			return false;
		}


}
