package com.calvodex.servicedesk.setup.util;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.servicedesk.util.TimeZoneUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.servicedesk.setup.form.ProxySettingsForm;
import com.calvodex.servicedesk.utils.HTTPTimeoutConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONObject;

public class HttpClientUtil {

	private static HttpClientUtil httpClientUtil = null;
	private static Logger logger = Logger.getLogger(HttpClientUtil.class.getName());
	
	private static final String CHECK_URL1 = "https://creator.zoho.com/";
	private static final String CHECK_URL2 = "https://www.google.com/";
	/**
	 * These codes are returned to callers as ints and persisted by name in the STATUS column. A
	 * value of 0 means no status could be determined.
	 */
	private static final int CONNECTED_SUCCESSFULLY = 1;
	private static final int SITE_NOT_REACHABLE = 2;
	private static final int PROXY_NOT_CONFIGURED = 3;
	private static final int NO_INTERNET_CONNECTIVITY = 4;
	private static final int CONNECTED_SUCCESSFULLY_VIA_PROXY = 5;
	private static final int SITE_NOT_REACHABLE_VIA_PROXY = 6;

	private HttpClientUtil() {
		logger.log(Level.FINE,"HttpClientUtil class has been instantiated");
	}

	/**
	 * The instance holds no state, and every other method is static.
	 */
	public static HttpClientUtil getInstance()  {
		if(httpClientUtil == null) {
			httpClientUtil = new HttpClientUtil();
		}
		return httpClientUtil;
	}
	
	/**
	 * This method checks the connectivity with the target url with or without proxy details
	 * @param 
	 *     1. url - URL which is used to check the connectivity
	 *     2. httpProxy - HashMap object which contains the details of the proxy - Null if no proxy
	 * @return connectivityStatus - Boolean value which holds the status of the connectivity with the target URL
	 * **/
	public static Boolean checkConnectivity(String url, HashMap<String, String> httpProxy) 
	{
		Boolean connectivityStatus = false;
		HttpClient client = getHttpClient(httpProxy);		
		HttpGet method = new HttpGet(url);

		try
		{
			HttpResponse response = client.execute(method);
			// Only a final status of 200 counts as connected. Any other code, or any exception,
			// gives false, so the result is never null.
			if(response.getStatusLine().getStatusCode() == 200) {
				connectivityStatus = true;
			}
		}
		catch(IOException io) {
			logger.log(Level.SEVERE,"Exception in executing the GET request to the target URL within the method checkConnectivity(String, HashMap<String, String>)",io);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE,"Exception in the process of checking connectivity to the target URL within the method checkConnectivity(String, HashMap<String, String>)",e);
		}
		finally {
			// The connection is released even though the response body is never read.
			method.releaseConnection();
		}
		return connectivityStatus;
	}
	
	public static HttpClient getHttpClient(HashMap<String, String> httpProxy) {
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		JSONObject timeoutConfig = HTTPTimeoutConfig.getTimeoutConfig();
	    // All three timeouts and the connection time to live come from HTTPTimeoutConfig and are
	    // in milliseconds. A missing key makes getInt throw, and this happens before any request
	    // is sent.
	    RequestConfig.Builder builder =  RequestConfig.custom().setConnectTimeout(timeoutConfig.getInt("connectionTimeout")).setConnectionRequestTimeout(timeoutConfig.getInt("connectionRequestTimeout")).setSocketTimeout(timeoutConfig.getInt("socketTimeout"));
		if(httpProxy != null) {
			String proxyHost = httpProxy.get("proxyHost");
			// The proxy map must carry a numeric proxyPort. A null or non-numeric port throws
			// NumberFormatException, which escapes to every caller because the client is built
			// outside their try blocks.
			int proxyPort = Integer.parseInt(httpProxy.get("proxyPort"));
			String proxyUsername = httpProxy.get("proxyUsername");
			String proxyPassword = httpProxy.get("proxyPassword");
			HttpHost proxy = new HttpHost(proxyHost,proxyPort);
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			// The credentials are scoped to the proxy host and port only, and Basic is the
			// preferred scheme when the proxy asks for authentication.
			credentialsProvider.setCredentials(new AuthScope(proxyHost,proxyPort), new UsernamePasswordCredentials(proxyUsername, proxyPassword));
			httpClientBuilder.setProxy(proxy).setDefaultCredentialsProvider(credentialsProvider);
			builder.setProxy(proxy).setProxyPreferredAuthSchemes(Collections.singleton("Basic"));
		}
		RequestConfig requestConfig = builder.build();
		httpClientBuilder.setDefaultRequestConfig(requestConfig);
		httpClientBuilder.setConnectionTimeToLive(timeoutConfig.getInt("connectionTimeToLive"), TimeUnit.MILLISECONDS);
		return httpClientBuilder.build();
	}
	
	/**
	 * This method connects to the target URL and posts the parameters passed to it.
	 * @param
	 *     1. urlParametersMap - Key is the key under which the response is stored in the returned map & value is the
	 *     post method that will be sent to the target URL
	 *     2. httpProxy - HashMap object which contains the details of the proxy - Null if no proxy
	 * @return
	 * 	URL Response
	 * **/
	public static HashMap<String, String> connectToTargetURLAndPost(HashMap<String, HttpPost> urlParametersMap, HashMap<String, String> httpProxy)
	{
		HashMap<String, String> responseFromTargetURLMap = new HashMap<>();
		Iterator urlParametersMapIterator = urlParametersMap.entrySet().iterator();
		// One client is shared by every POST in the map. The map's order of iteration is
		// unspecified, and an empty map sends nothing and returns an empty map. Exceptions other
		// than IOException are not caught here and stop the remaining posts.
		HttpClient client = getHttpClient(httpProxy);
		urlParametersMapIterator:
			while (urlParametersMapIterator.hasNext()) {
				Map.Entry urlParametersPair = (Map.Entry) urlParametersMapIterator.next();
				HttpPost method = (HttpPost) urlParametersPair.getValue();
				BufferedReader rd = null;
				InputStream is = null;
				try
				{
					HttpResponse response = client.execute(method);
					is = response.getEntity().getContent(); 
					rd = new BufferedReader(new InputStreamReader(is));
					StringBuilder responseFromTargetURL = new StringBuilder();
					String line = null;
					while((line = rd.readLine()) != null){
						responseFromTargetURL.append(line);
	                	responseFromTargetURL.append('\r');
					}
					// Bodies are stored whatever their status code. Each line is followed by '\r',
					// so "a\nb\n" becomes "a\rb\r". Bytes are decoded with the platform default
					// charset.
					responseFromTargetURLMap.put((String) urlParametersPair.getKey(), responseFromTargetURL.toString());
				}			
				catch(IOException io) {
					// An entry whose request fails is left out of the result map rather than
					// mapped to an empty string. The finally block still runs before the loop
					// moves on.
					logger.log(Level.SEVERE,"Exception in the process of writing the urlParameters and flushing or reading the response within the method connectToTargetURLAndPost(HashMap<String, PostedMethod>, HashMap<String, String>) : {0}",io.getMessage());
					continue urlParametersMapIterator;
				}
				finally
				{
					try {
						if (is != null) {
							is.close();							
						}
						if (rd != null) {
							rd.close();							
						}
					} catch (IOException io) {
						logger.log(Level.SEVERE,"Exception in the process of closing DataOutputStream or InputStream or BufferedReader objects within the method connectToTargetURLAndPost(HashMap<String, PostedMethod>, HashMap<String, String>): {0}",io.getMessage());
					} catch (Exception e) {
						logger.log(Level.SEVERE,"Exception in the process of cleaning up objects within the method connectToTargetURLAndPost(HashMap<String, PostedMethod>, HashMap<String, String>)",e);
					}
					finally {
						method.releaseConnection();
					}
				}
			}
		return responseFromTargetURLMap;
	}
	
	/**
	 * This method fetches the configured proxy details
	 * @param 
	 *     1.none
	 * @return
	 *     1. HashMap<String, String> - HashMap object containing the details of the proxy - Null if no proxy is configured
	 * **/
	public static HashMap<String, String> fetchProxyDetails() 
	{
		// Returns null when no proxy is configured or when reading the settings throws. A
		// configured proxy whose form fields are null yields a map with null values.
		HashMap<String, String> httpProxy = null;
		try
		{
			Boolean proxyConfiguredStatus = ProxySettingsUtil.getInstance().isProxyConfigured();
			if(proxyConfiguredStatus) {
				httpProxy = new HashMap<String, String>();
				ProxySettingsForm proxyForm = ProxySettingsUtil.getInstance().getProxyDetails();
				httpProxy.put("proxyHost", proxyForm.getProxyHost());
				httpProxy.put("proxyPort", proxyForm.getProxyPort());
				httpProxy.put("proxyUsername", proxyForm.getProxyUserName());
				httpProxy.put("proxyPassword", proxyForm.getProxyPassword());
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Exception in fetching the proxy settings within the method fetchProxyDetails()",e);
		}
		return httpProxy;
	}
	
	
	/**
	 * This method connects to the target URL and pulls the data from the target URL.
	 * @param 
	 *     1. getMethodForPull - HttpGet object which is used to connect to the target URL
	 *     2. httpProxy - HashMap object which contains the details of the proxy - Null if no proxy
	 * @return
	 *     responseFromTargetURL - Entire Response from the target URL
	 * **/
	public static String connectToTargetURLAndPull(HttpGet getMethodForPull, HashMap<String, String> httpProxy)
	{
		StringBuilder responseFromTargetURL = new StringBuilder();
		HttpClient client = getHttpClient(httpProxy);
		InputStream is = null;
		BufferedReader rd = null;
		try {
			HttpResponse response = client.execute(getMethodForPull);
			is = response.getEntity().getContent(); 
			rd = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = rd.readLine()) != null){
				// Lines are joined with no separator, so "a\nb" becomes "ab". On an IOException,
				// whatever was read before the failure is returned, possibly an empty string, but
				// never null.
				responseFromTargetURL.append(line);
			}
		}
		catch (IOException io) {
			logger.log(Level.SEVERE,"Exception in the process of writing the urlParameters and flushing or reading the response within the method connectToTargetURLAndPull(HashMap<String, PostedMethod>, HashMap<String, String>): {0}",io.getMessage());
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (rd != null) {
					rd.close();
				}
			}
			catch (IOException io) {
				logger.log(Level.SEVERE,"Exception in the process of closing DataOutputStream or InputStream or BufferedReader objects within the method connectToTargetURLAndPull(HashMap<String, PostedMethod>, HashMap<String, String>): {0}",io.getMessage());
			} 
			catch (Exception e) {
				logger.log(Level.SEVERE,"Exception in the process of cleaning up objects within the method connectToTargetURLAndPost(HashMap<String, PostedMethod>, HashMap<String, String>): {0}",e.getMessage());
			}
			finally {
				getMethodForPull.releaseConnection();
			}
		}
		return responseFromTargetURL.toString();
	}
	
	/**
	 * This method connects to the URL while persisting the details.
	 * @param none
	 * 		the URL checked is CHECK_URL1
	 * @returns Integer value that represents the status of the operation
	 */
	public static int connectToCreatorAndPersist()
	{
		// The status is persisted whatever it is, including 0.
		int operationStatus = connectToCreator(CHECK_URL1);
		persistOperationStatus(operationStatus);
		return operationStatus;
	}
	
	/**
	 * This method connects to the URL without persisting the details
	 * @param url - URL which is used to check the connectivity
	 * @return Integer value that represents the status of the operation
	 * **/
	public static int connectToCreator(String url)
	{
		int operationStatus = 0;
		Boolean connectivityStatus = checkConnectivity(url, null);
		if(connectivityStatus) {
			operationStatus = CONNECTED_SUCCESSFULLY;
		}
		else {
			// CHECK_URL2 serves as a general reachability probe. If it answers while the target
			// does not, the target itself is what is down.
			connectivityStatus = checkConnectivity(CHECK_URL2, null);
			if(connectivityStatus) {
				operationStatus = SITE_NOT_REACHABLE;
				logger.log(Level.SEVERE,"site is not reachable");
			}
			else {
				// The proxy path is tried only after both direct checks fail. If isProxyConfigured
				// throws, operationStatus stays 0, which persistOperationStatus records as
				// ERROR_IN_EXECUTION.
				Boolean proxyConfiguredStatus = false;
				try {
					proxyConfiguredStatus = ProxySettingsUtil.getInstance().isProxyConfigured();
					if(proxyConfiguredStatus) {
						// The same target URL is retried through the proxy, and a system log entry
						// is requested if that also fails.
						operationStatus = checkConnectivityViaProxy(url,true);
					}
					else {
						operationStatus = PROXY_NOT_CONFIGURED;
						logger.log(Level.SEVERE,"Proxy not configured. Unable to connect");						
					}
				}
				catch(Exception e) {
					logger.log(Level.SEVERE,"Exception thrown in the method connectToCreator: {0}",e.getMessage());
				}
			}
		}
		return operationStatus;
	}
	
	/**
	 * This method connects to the URL through a proxy while persisting the details
	 * @param NONE. the URL checked is CHECK_URL1
	 * @return Integer value that represents the status of the operation
	 * **/
	public static int connectToCreatorViaProxyAndPersist()
	{
		int operationStatus = checkConnectivityViaProxy(CHECK_URL1,true);
		persistOperationStatus(operationStatus);
		return operationStatus;
	}

	
	/**
	 * This method connects to the URL through a proxy without persisting the details
	 * @param url - URL which is used to check the connectivity; captureErrorLog - whether a system log entry is added when there is no connectivity
	 * @return Integer value that represents the status of the operation
	 * **/
	public static int checkConnectivityViaProxy(String url, boolean captureErrorLog)
	{
		int operationStatus = 0;
		HashMap<String, String> httpProxy = fetchProxyDetails();
		// A null proxy map, meaning no proxy is configured or fetching it failed, makes both
		// checks run directly.
		Boolean connectivityStatus = checkConnectivity(url, httpProxy);
		if(connectivityStatus) {
			operationStatus = CONNECTED_SUCCESSFULLY_VIA_PROXY;
			logger.log(Level.INFO,"Connected successfully via proxy");
		}
		else {
			connectivityStatus = checkConnectivity(CHECK_URL2, httpProxy);
			if(connectivityStatus) {
				operationStatus = SITE_NOT_REACHABLE_VIA_PROXY;
				logger.log(Level.SEVERE,"site not reachable via proxy");
			}
			else {
				operationStatus = NO_INTERNET_CONNECTIVITY;
				logger.log(Level.SEVERE,"No internet Connectivity");
				try {
					if(captureErrorLog) {
						// A system log entry is written only when both URLs fail and
						// captureErrorLog is true. A failure while writing it is logged and does
						// not change the returned status.
						ServiceDeskUtil.getInstance().populateSystemLog("Admin", "Zoho Creator - Connection", "Unable to establish connection to Zoho Creator", "Not able to connect to the Creator. Please check the proxy settings.",2,1);						
					}
				}
				catch(Exception e) {
					logger.log(Level.SEVERE,"Exception in trying to populate System Log within the method checkConnectivityViaProxy: {0}",e.getMessage());
				}
			}
		}
		return operationStatus;
	}
	
	/**
	 * This method persists the operation status in the persistence model - Connectivity_Status
	 * @param int operationStatus - status of the operation to be set in the persistence model
	 * @return None
	 * **/
	public static void persistOperationStatus(int operationStatus)
	{
		try {
			UpdateQuery uq = new UpdateQueryImpl("Connectivity_Status");
			Timestamp timestamp = new Timestamp(TimeZoneUtil.getInstance().getCurrentTimeInISTMillis());
			// Success statuses set only SUCCESS_TIME and error statuses set only ERROR_TIME, so
			// the other column keeps its earlier value. Codes outside 1 to 6, including 0, are
			// stored as ERROR_IN_EXECUTION.
			if(operationStatus == CONNECTED_SUCCESSFULLY) {
				uq.setUpdateColumn("SUCCESS_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "CONNECTED_SUCCESSFULLY");
			}
			else if(operationStatus == SITE_NOT_REACHABLE) {
				uq.setUpdateColumn("ERROR_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "SITE_NOT_REACHABLE");
			}
			else if(operationStatus == PROXY_NOT_CONFIGURED) {
				uq.setUpdateColumn("ERROR_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "PROXY_NOT_CONFIGURED");
			}
			else if(operationStatus == NO_INTERNET_CONNECTIVITY) {
				uq.setUpdateColumn("ERROR_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "NO_INTERNET_CONNECTIVITY");
			}
			else if(operationStatus == CONNECTED_SUCCESSFULLY_VIA_PROXY) {
				uq.setUpdateColumn("SUCCESS_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "CONNECTED_SUCCESSFULLY_VIA_PROXY");
			}
			else if(operationStatus == SITE_NOT_REACHABLE_VIA_PROXY) {
				uq.setUpdateColumn("ERROR_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "SITE_NOT_REACHABLE_VIA_PROXY");
			}
			else {
				uq.setUpdateColumn("ERROR_TIME", timestamp);
				uq.setUpdateColumn("STATUS", "ERROR_IN_EXECUTION");
			}
			ResourcesUtil.getInstance().update(uq);
		}
		catch(RemoteException r) {
			logger.log(Level.SEVERE,"RemoteException thrown in the method persistOperationStatus: {0}", r.getMessage());
		}
		catch(DataAccessException d) {
			logger.log(Level.SEVERE,"DataAccessException thrown in the method persistOperationStatus: {0}",d.getMessage());
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Exception thrown in the method persistOperationStatus: {0}",e.getMessage());
		}
	}
}
