/*
 * Registers the device's push token with a server by form-POSTing it, and sends the user's chosen
 * notification nodes to another server on a background thread. register reads the stored token
 * from the "MyPreferences" preferences under "gcmTokenId", puts it with the user id into the
 * static params map and calls postToken, which blocks on the network; RegisterThread runs register
 * on its own thread. postToken returns the outcome as a Boolean and also passes true or false to
 * g_2.A on most paths. registerFavoriteNodes gathers the checked options of the
 * "notification_nodes" setting from LanguageManager and posts them with the same stored token.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;

import c.b.a.g_2;

import app.util.ConstantClass;
import app.net.LanguageManager;
import app.setting.SettingItem;

import jaltetix.mobilegip.hylib_mhu.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 處理送token的server資料
 */
@SuppressWarnings("deprecation")
public final class PushRegistrar {
	/**
	 * Holds "regId" and "userId" for the latest register call; register replaces it with a fresh
	 * map on every call, even when no token is stored.
	 */
	public static Map<String, String> params;
	
	/** 目前無用 */
	public static final Random random = new Random();
	
	/**
	 * 向推播server註冊裝置token<br/>
	 * 回應為 OK 或含 "success":"YES" 時視為成功
	 */
	public static Boolean postToken(Context context, String serverUrl, Map<String, String> params) throws IOException {
		URL url;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			// The malformed URL is rethrown as an unchecked IllegalArgumentException before any
			// catch below is entered, so it also escapes register, which catches only IOException.
			throw new IllegalArgumentException("invalid url: " + serverUrl);
		}
		StringBuilder body = new StringBuilder();
		// Only the "regId" entry adds text, as token=<value>; every other entry adds just a '&'
		// when more entries follow, so {regId=abc, userId=7} yields "token=abc&" or "&token=abc"
		// depending on HashMap order. The form that is sent is built separately in nameValuePairs.
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			if ( param.getKey().equals("regId")) {
				body.append("token").append('=').append(param.getValue());
			}
			if (iterator.hasNext()) {
				body.append('&');
			}
		}

		String message = "Posting '" + body.toString() + "' to " + url;
		final HttpPost post = new HttpPost(serverUrl);
		HttpParams httpParams = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		// With both timeouts at 5000 ms, a server that doesn't connect or stops sending for five
		// seconds makes execute throw an IOException, which the IOException catch below turns into
		// false.
		HttpClient client = new DefaultHttpClient(httpParams);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// A missing userId is sent as an empty value rather than left out, so the form always
		// carries a userId field.
		String UserId = params.get("userId");
		if (UserId != null) {
			nameValuePairs.add(new BasicNameValuePair("userId", UserId));
		} else {
			nameValuePairs.add(new BasicNameValuePair("userId", ""));
		}

		// The stored token is sent twice, as deviceToken and as token; app_id is the fixed value
		// "1", while AppId comes from the gcm_application_id string resource.
		nameValuePairs.add(new BasicNameValuePair("OS", "Android"));
		nameValuePairs.add(new BasicNameValuePair("app_id", "1"));
		nameValuePairs.add(new BasicNameValuePair("AppId", context.getString(R.string.gcm_application_id)));
		nameValuePairs.add(new BasicNameValuePair("deviceToken", params.get("regId")));
		nameValuePairs.add(new BasicNameValuePair("token", params.get("regId")));

		nameValuePairs.toString();
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// Only HTTP 200 is examined further; any other status returns false without calling
			// g_2.A, unlike the other failure paths.
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				// A body of exactly "OK" counts as success; otherwise the body is searched for the
				// literal text "success":"YES" without JSON parsing, so {"success":"YES","id":3}
				// passes but {"success": "YES"} with a space does not.
				if (data.equals("OK")) {
					g_2.A(context, true);
					return true;
				} else {
					int index = data.indexOf("\"success\":\"YES\"");
					if (index >= 0) {
						//success
						g_2.A(context, true);
						return true;
					} else {
						g_2.A(context, false);
						return false;
					}
				}
			} else {
				// status != 200
				return false;
			}
		} catch (ClientProtocolException e) {
			// Every exception path calls g_2.A with false and returns false, so postToken only
			// throws for a malformed URL even though it declares IOException.
			g_2.A(context, false);
			return false;
		} catch (IOException e) {
			g_2.A(context, false);
			return false;
		} catch (Exception e) {
			g_2.A(context, false);
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * 將使用者選擇的通知分站傳遞給server
	 */
	public static void registerFavoriteNodes (final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		if (prefs == null) {
			return;
		}
		// Returns without sending anything when no token has been stored under "gcmTokenId", so
		// nodes are never posted without a device token.
		String tokenId = prefs.getString("gcmTokenId", "");
		if (tokenId.length() == 0) {
			return;
		}
		
		// 取得使用者選擇的推播分站
		String favNodes = "";
		LanguageManager.init(context);
        // After LanguageManager.init, a null or empty settings list ends the method with nothing
        // sent.
        if (LanguageManager.settings != null && LanguageManager.settings.size() > 0) {
        	for (int i = 0, icount = LanguageManager.settings.size(); i < icount; i++) {
        		SettingItem _item = LanguageManager.settings.get(i);
        		
	            // Only the first item keyed "notification_nodes" is used, because the return after
	            // starting the thread ends the scan.
	            if (_item.key.equals("notification_nodes")) {
	            	for (int j = 0, jcount = _item.options.size(); j < jcount; j++) {
	            		if (_item.options.get(j).checked) {
	            			// Checked option values are joined with commas in option order, so
	            			// checked values 3 and 7 give "3,7"; with none checked favNodes stays
	            			// empty.
	            			favNodes = (favNodes.length() > 0) ? favNodes + "," : favNodes;
	            			favNodes += _item.options.get(j).value;
	            		}
	            	}
	            	
	            	// 將推播分站傳到server端
	            	final HashMap<String, String> _params = new HashMap<String, String>();
	            	_params.put ("deviceToken", tokenId);
	            	_params.put ("nodes", favNodes); // 選取的推播分站
	            	
	            	final String url = context.getResources().getString(R.string.register_favorite_nodes_url);
	            	try {
	            		// The POST runs on a new thread, so this method returns before the request
	            		// is sent and reports nothing to its caller.
	            		new Thread(new Runnable() {
	            			@SuppressWarnings({ "unchecked", "rawtypes" })
	            			@Override
	            			public void run() {
	            				try {
	            					new URL(url);
	            				} catch (MalformedURLException e) {
	            					// ignored
	            				}
	            				HttpPost post = new HttpPost(url);
	            				HttpParams httpParams = new BasicHttpParams();
	            				// Set the timeout in milliseconds until a connection is established.
	            				int timeoutConnection = 5000;
	            				HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
	            				// Set the default socket timeout (SO_TIMEOUT)
	            				// in milliseconds which is the timeout for waiting for data.
	            				int timeoutSocket = 5000;
	            				HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
	            				
	            				HttpClient client = new DefaultHttpClient(httpParams);
	            				try {
	            					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair> ();
	            					Set set = _params.entrySet();
	            					Iterator i = set.iterator();
	            					while (i.hasNext()) {
	            						Map.Entry me = (Map.Entry) i.next();
	            						if (((String) me.getKey()).equals("nodes")) {
	            							// The comma string is split back into one "nodes[]"
	            							// field per node, so "3,7" becomes
	            							// nodes[]=3&nodes[]=7; an empty string splits into one
	            							// empty element, which sends a single empty nodes[]
	            							// field.
	            							String favNodes[] = ((String) me.getValue()).split(",");
	            							for (int x = 0; x < favNodes.length; x++) {
	            								nameValuePairs.add(new BasicNameValuePair("nodes[]", favNodes[x]));
	            							}
	            						} else {
	            							// Every other entry, here only deviceToken, is sent as
	            							// a plain form field under its own key.
	            							nameValuePairs.add(new BasicNameValuePair((String) me.getKey(), (String) me.getValue()));
	            						}
	            					}
	            					
	            					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

	            					HttpResponse response = client.execute(post);
	            					int status = response.getStatusLine().getStatusCode();
	            					if (status == HttpStatus.SC_OK) {
	            						HttpEntity entity = response.getEntity();
	            						String data = EntityUtils.toString(entity);
	            					}
	            				} catch (IOException e){
	            					e.getLocalizedMessage();
	            				}
	            			}
	            		}).start();

	            	} catch (NumberFormatException e) {
	            	}
	            	return;
	            }
	        }
        } else {
        	return;
        }
		
	}

	/**
	 * regId and userId to server
	 * @param context
	 * @param UserId 使用者編號
	 */
	public static boolean register(Context context, String UserId) {
		// ConstantClass.gcmServer is the URL postToken posts to.
		String serverUrl = ConstantClass.gcmServer;
		/* 從preference取出裝置ID */	
		SharedPreferences prefs = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String regId = prefs.getString("gcmTokenId", "");
		params = new HashMap<String, String>();
		boolean response = false;
		// With no stored token nothing is posted and false is returned, while params is left as an
		// empty map.
		if (regId.length() > 0) {
			params.put("regId", regId);
			params.put("userId", UserId);
			try {
				response = postToken(context, serverUrl, params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

}
