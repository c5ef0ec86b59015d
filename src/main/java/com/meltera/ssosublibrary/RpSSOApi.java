package com.meltera.ssosublibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meltera.ssosublibrary.action.ShareDataRequestAction;
import com.meltera.ssosublibrary.interfaces.Constants;
import com.meltera.ssosublibrary.interfaces.TokenResultCallback;
import com.meltera.ssosublibrary.log.StatLog;
import com.meltera.ssosublibrary.net.NetService;
import com.meltera.ssosublibrary.receiver.RPTokenReceiver;
import com.meltera.ssosublibrary.utils.Util;

import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Static entry points for the relying-party side. Call init first: every method that goes through
 * getApplicationContext throws IllegalStateException until init has run.
 */
public class RpSSOApi {

    private static final String TAG = RpSSOApi.class.getSimpleName();

    private static Context applicationContext;
    public static Context getApplicationContext() {
    	if (applicationContext == null) {
    		throw new IllegalStateException("you must init RpSDK in your custom Application, see RpSSOApi.init(Context)");
    	}
        return applicationContext;
    }
    
	/**
	 * Stores the application context used by the SDK.
	 * @param applicationContext application context, must not be null.
	 */
	public static void init(Context applicationContext) {
		if (applicationContext == null) {
			throw new IllegalArgumentException("init context can not be null");
		}
		RpSSOApi.applicationContext = applicationContext;
	}
	
	/**
	 * Returns the facetId of the application.
	 */
    public static String getFacetId() {
    	return Util.getFacetID(getApplicationContext());
    }

    /**
     * Returns 112 if username or tenantId is empty, 0 once the request broadcast is sent, and 113
     * if no receiver is registered for the request action.
     */
    public static int requestToken(final Activity activity, final String tenantId, final String username, final TokenResultCallback callback) {
    	if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tenantId)) {
    		return 112;
    	}
    	
    	// The callback lives in one static field, so a newer request replaces the callback of one
    	// still pending.
    	RPTokenReceiver.callback = callback;
    	String facetId = getFacetId();

    	StatLog.printLog(TAG, "request token username: " + username + " facetId: " + facetId);

    	final Intent intent = new Intent("com.meltera.ACTION_REQUEST_TOKEN");
    	final Intent awakeIntent = new Intent("com.meltera.ACTION_AWAKE");
    	intent.putExtra("username", username);
    	intent.putExtra("tenant_id", tenantId);
    	intent.putExtra("facet_id", facetId);
    	final PackageManager packageManager = getApplicationContext().getPackageManager();
    	final ComponentName componentName = intent.resolveActivity(packageManager);

    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (componentName == null) {
					callback.requestError(113);
				} else {
					activity.startActivity(awakeIntent);
				}
				
			}
		}).start();

    	// The broadcast is sent only if at least one receiver matches at query time. A return of 0
    	// means a receiver was found, not that the token arrived.
    	List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
    	if (list != null && list.size() > 0) {
    		// Only receivers that hold PERMISSION_REQUEST_TOKEN get this broadcast.
    		getApplicationContext().sendBroadcast(intent, Constants.PERMISSION_REQUEST_TOKEN);
    		return 0;
    	}

    	return 113;
	}

	/**
	 * Handler Rp to request Token.
	 * @param tenantId tenant id.
	 * @param username identity of the user.
	 * @param callback callback.
	 * @return 0 on success, 112 on empty parameters, 113 if no receiver handles the request.
	 */
	public static int requestToken(String tenantId, String username, TokenResultCallback callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tenantId)) {
    		return 112;
    	}
    	
    	// Same static callback slot as the other overloads. The last caller wins.
    	RPTokenReceiver.callback = callback;
    	String facetId = getFacetId();

    	StatLog.printLog(TAG, "request token username: " + username + " facetId: " + facetId);

    	Intent intent = new Intent("com.meltera.ACTION_REQUEST_TOKEN");
    	intent.putExtra("username", username);
    	intent.putExtra("tenant_id", tenantId);
    	intent.putExtra("facet_id", facetId);

    	// Sends nothing and returns 113 when no receiver is registered for the action.
    	List<ResolveInfo> list = getApplicationContext().getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
    	if (list != null && list.size() > 0) {
    		getApplicationContext().sendBroadcast(intent, Constants.PERMISSION_REQUEST_TOKEN);
    		return 0;
    	}

    	return 113;
	}
    
    /**
     * Handle a token request with shared data.
     * @param payload token request body.
     * @param callback callback.
     */
    public static void requestTokenShareData(String payload, TokenResultCallback callback) {
    	// A null client is passed through unchanged to ShareDataRequestAction.
    	requestTokenShareData(null, payload, callback);
    }

    /**
     * Handle a token request with shared data.
     * @param client which could be configured by yourself.
     * @param payload token request body.
     * @param callback callback.
     */
    public static void requestTokenShareData(HttpClient client, String payload, TokenResultCallback callback) {
    	// A null header is passed through unchanged as well.
    	requestTokenShareData(client, null, payload, callback);
    }
 
    /**
     * Handle a token request with shared data.
     * @param client which could be configured by yourself.
     * @param header user custom http header.
     * @param payload token request body.
     * @param callback callback.
     */
    public static void requestTokenShareData(HttpClient client, String header, String payload, TokenResultCallback callback) {
    	// Throws IllegalArgumentException here if payload is null or empty.
    	ShareDataRequestAction action = new ShareDataRequestAction(client, header, payload, callback);
    	// The result arrives only through the callback. The HTTP post runs on its own thread.
    	action.execute();
    }
    
    /**
     * Handler Rp to request Token with an app confirm.
     * @param tenantId tenant id.
     * @param username identity of the rp user.
     * @param appName human readable app name / rp alias.
     * @param callback callback.
     * @return 0 on success, 112 on empty parameters, 113 if no activity handles the request.
     */
    public static int requestTokenWithConfirm(Activity activity, String tenantId, String username, String appName, TokenResultCallback callback) {
    	if (TextUtils.isEmpty(username) || TextUtils.isEmpty(tenantId)) {
    		return 112;
    	}
    	
    	RPTokenReceiver.callback = callback;
    	// The facet id comes from the passed activity. This method never calls
    	// getApplicationContext.
    	String facetId = Util.getFacetID(activity);

    	Intent intent = new Intent("com.meltera.ACTION_REQUEST_TOKEN");
    	intent.putExtra("app_name", appName);
    	intent.putExtra("username", username);
    	intent.putExtra("tenant_id", tenantId);
    	intent.putExtra("facet_id", facetId);
    	// Resolving first avoids the ActivityNotFoundException that startActivity throws when
    	// nothing matches.
    	ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
    	if (componentName == null) {
    		return 113;
    	} else {
    		activity.startActivity(intent);
    		return 0;
    	}
	}
	
    /**
     * Overall Single Logout.
     */
    public static void logoutOverall() {
    	// Sent with no receiver permission, unlike the token request broadcasts.
    	StatLog.printLog(TAG, "slo");
        Intent intent = new Intent("com.meltera.rp.ACTION_SLO");
        getApplicationContext().sendBroadcast(intent);
    }
    
	/**
	 * Get the IDS Url address. <br>
	 * If an Exception occurred, a null value will be returned.
	 * @param context current context.
	 * @return the stored url address.
	 */
	public static String getIdsUrl(Context context) {
		String url = null;
		try {
			url = NetService.getHttpUrl(context);
		} catch (Exception e) {
			
		}
		return url;
	}
    
	/**
	 * Set the IDS url address.
	 * @param context current context
	 * @param url url you want to init
	 */
	public static void setIdsUrl(Context context, String url) {
		NetService.storeHttpUrl(context, url);
	}
}
