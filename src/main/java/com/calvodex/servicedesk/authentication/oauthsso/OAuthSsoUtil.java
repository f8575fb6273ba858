/*
 * Reads the OAuth authentication feature records through the API layer, keeps a trimmed list of
 * the enabled ones in the common cache for the login page, and resets those features when the
 * server's public URL changes. The two-argument getLoginFeatures builds the search criteria, and
 * the no-argument overload calls it and reshapes each record. handleAliasChanges rebuilds the
 * redirect URL from the current scheme and host and compares it with the stored one. On a mismatch
 * it disables every authentication feature, stores the new URL, turns off the OAUTH_SSO login
 * setting and records in the shared aliasUpdated flag whether any feature had been enabled.
 */
package com.calvodex.servicedesk.authentication.oauthsso;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.SDPCacheRepositoryImpl;
import com.calvodex.servicedesk.utils.LoginConfigUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OAuthSsoUtil {

    private static final Logger LOGGER = Logger.getLogger(OAuthSsoUtil.class.getName());
    /**
     * Set only by handleAliasChanges, to true when a URL change disabled at least one feature that
     * had been enabled; nothing in this class resets it.
     */
    public static Boolean aliasUpdated = false;

    /**
     * Get login features.
     *
     * @param onlyEnabled If true, get only enabled login features.
     * @param count Max number of rows to retrieve.
     * @return JSONArray of login features.
     * @throws Exception
     */
    public static JSONArray getLoginFeatures(boolean onlyEnabled, int count) throws Exception {
        /* Get OAuth login features, optionally only the enabled ones */
        JSONObject search_cri = new JSONObject().put("field", "feature_name")
                .put("condition", "=").put("value", "AUTHENTICATION").put("logical_operator", "AND");
        // The is_enabled condition is nested as a child of the feature_name condition, so a row
        // must match both.
        if (onlyEnabled) {
            search_cri.put("children", new JSONArray().put(new JSONObject().put("field", "is_enabled").put("condition", "=")
                    .put("value", "true").put("logical_operator", "AND")));
        }
        JSONObject list_info = new JSONObject();
        list_info.put("search_criteria", search_cri);
        list_info.put("row_count", count);
        // row_count caps the result; handleAliasChanges passes 1 because it only needs one
        // record's redirect URL.
        return SDPAPIUtil.getJSONArrayForEntity("oauth_feature", list_info, null, true, false);
    }

    /**
     *
     * @return List of enabled login features.
     * @throws Exception
     */
    public static List<JSONObject> getLoginFeatures() throws Exception {
        SDPCacheRepositoryImpl sdpCacheRepository = (SDPCacheRepositoryImpl) (CacheManager.getCacheRepository());
        // A cached list is returned as is, without reading the feature table again.
        List<JSONObject> featuresList = (List<JSONObject>) sdpCacheRepository.getFromCommonCache("OAUTH_FEATURES_FOR_LOGIN", null, false);
        if (featuresList != null) {
            return featuresList;
        }
        // Only enabled features are read, and at most 100 of them.
        JSONArray features = getLoginFeatures(true, 100);
        // toList turns the JSON records into HashMaps, so the provider and icon objects need
        // casts.
        featuresList = features.toList().stream().map(obj -> {
            HashMap provider = (HashMap) ((HashMap) obj).get("provider");
            JSONObject newFeature = new JSONObject();
            newFeature.put("id", ((HashMap) obj).get("id"));
            // A provider with id 5 whose icon has id 9 gets the provider images API path ending in
            // 5/images/9; a provider without an icon gets the placeholder SVG.
            String icon_path = provider.get("icon") != null ? "/api/v3/oauth_providers/" + provider.get("id") + "/images/" + ((HashMap) (provider.get("icon"))).get("id") : "/images/no-image-icon.svg";
            newFeature.put("icon_path", icon_path);
            newFeature.put("provider_name", provider.get("provider_name"));
            return newFeature;
        }).collect(Collectors.toList());
        // The entry is registered with the four tables its data comes from.
        sdpCacheRepository.addToCommonCache("OAUTH_FEATURES_FOR_LOGIN", featuresList, Arrays.asList("OAuthFeatures", "OAuthProviders", "OAuthProviderImages", "OAuthFieldMap"));
        return featuresList;
    }

    /**
     * If OAuth login feature URL doesn't match the current URL, set all OAuth
     * login features to disabled and set the current URL.
     */
    public static void handleAliasChanges() {
        try {
            String protocol = ServiceDeskUtil.getInstance().getScheme();
            String host = ServiceDeskUtil.getInstance().getSDWebUrl();
            // One record is enough, because the update below writes the same redirect URL to every
            // AUTHENTICATION row.
            JSONArray oAuthFeaturesForLogin = getLoginFeatures(false, 1);
            // With no authentication features there is nothing to update, so aliasUpdated keeps
            // its value.
            if (oAuthFeaturesForLogin.isEmpty()) {
                return;
            }
            String redirectUri = protocol + "://" + host + "/servlet/OAuthResponseServlet";
            if (oAuthFeaturesForLogin.getJSONObject(0).getString("feature_redirect_url").equals(redirectUri)) {
                LOGGER.log(Level.INFO, "OAuth redirect URL is already set to the new alias URL");
                return;
            }
            // Read before the update, through the cached enabled list, so it reflects the state
            // from before the features were disabled.
            boolean atLeastOneEnabled = !getLoginFeatures().isEmpty();
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("OAuthFeatures");
            updateQuery.setUpdateColumn("ISENABLED", "false");
            updateQuery.setUpdateColumn("FEATUREREDIRECTURL", redirectUri);
            updateQuery.setCriteria(new Criteria(Column.getColumn("OAuthFeatures", "NAME"), "AUTHENTICATION", QueryConstants.EQUAL));
            ResourcesUtil.getInstance().update(updateQuery);
            // The login setting is also switched off, so OAuth SSO stays off until features are
            // enabled again for the new URL.
            setOAuthSsoEnabled(false);
            aliasUpdated = atLeastOneEnabled;
        } catch (Exception ex) {
            // Every failure is logged and swallowed; if it happens before the last line,
            // aliasUpdated is not changed.
            LOGGER.log(Level.SEVERE, "Error while updating oauth_feature table", ex);
        }
    }

    /**
     * Stores the flag under OAUTH_SSO / ENABLED as the text "true" or "false".
     */
    public static void setOAuthSsoEnabled(boolean enabled) throws Exception {
        LoginConfigUtil.updateLoginConfigValue("OAUTH_SSO", "ENABLED", Boolean.toString(enabled));
    }

    /**
     * Returns one of two fixed help-article addresses, chosen by whether this is an asset build.
     */
    public static String getTroubleshootLink() throws Exception {
        if (ServiceDeskUtil.getInstance().isAssetBuild()) {
            return "https://help.assetexplorer.com/portal/en/kb/articles/oauth-sso-troubleshooting";
        }
        return "https://help.servicedeskplus.com/oauth-authentication-for-single-sign-on$troubleshooting";
    }

}
