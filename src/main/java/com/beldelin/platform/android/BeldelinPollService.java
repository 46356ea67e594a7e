/*
 * Polls a server for a message to show as a notification, but first registers the device when no
 * numeric device id is stored. getNotification reads the id from private preferences; without one
 * it hands off to pollServiceRegist and returns, so polling only starts on a later call, after
 * registration has saved the id and the API URL. Both methods do their network work on one lazily
 * created cached thread pool held in a static field. Notification ids come from a static counter
 * guarded by the class lock.
 */
package com.beldelin.platform.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BeldelinPollService {
	
	/**
	 * Also the name of the preferences file that holds "did" and "api_url".
	 */
	private static final String TAG = "com.beldelin.platform.android.BeldelinPollService";
	private static int notificationCount = 0;
	private static ExecutorService cachedThreadPool = null;
	
	/**
	 * 探寻服务介绍通知
	 * 
	 */
	public static void getNotification(final Context context) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		final String did = sp.getString("did", "");
		// A missing or non-numeric id means registration has not yet succeeded; registration runs
		// in the background and this call posts nothing.
		if(TextUtils.isEmpty(did) || !TextUtils.isDigitsOnly(did)) {
			pollServiceRegist(context);
			return;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as usable here.
		final boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		
		BeldelinUtil.logd(TAG, "connected=" + connected);
		if(!connected) {
			return;
		}
		
		final long currentTimeMillis = System.currentTimeMillis();
		String androidId = BeldelinUtil.getLocalAndroidId(context);
		// The signature is the MD5 of the id, the Android id and the same timestamp sent as t, so
		// the three must stay in step: for did 42 and t 1000 it is md5 of "42" + androidId +
		// "1000".
		String sign = BeldelinUtil.md5(did + androidId + currentTimeMillis);
		// Uses the URL saved at registration, falling back to the current default when none is
		// stored.
		String apiUrl = sp.getString("api_url", Beldelin.POLL_API_URL);
		StringBuilder sb = new StringBuilder(String.valueOf(apiUrl));
		sb.append("?act=index.getAndroidMessage&v=1&did=");
		sb.append(did);
		sb.append("&t=");
		sb.append(currentTimeMillis);
		sb.append("&sign=");
		sb.append(sign);
		final String url = sb.toString();
		
		if(cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		
		// The request, the parsing and the notification all happen off the caller's thread; any
		// exception, including a JSON parse failure, is only logged.
		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String strResult = BeldelinUtil.openUrl(url, "GET", null, "");
					// An empty reply, or one with no "msg", means there is nothing to show.
					if(TextUtils.isEmpty(strResult)) {
						return;
					}
					
					JSONObject result = BeldelinUtil.parseJson(strResult);
					String msg = result.optString("msg");
					if(TextUtils.isEmpty(msg)) {
						return;
					}
					
					Notification notification = new Notification();
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.defaults = Notification.DEFAULT_ALL;
					notification.icon = BeldelinUtil.getApplicationIcon(context);
					notification.when = System.currentTimeMillis();
					
					Intent launcherIntent = BeldelinUtil.getLauncherIntent(context);
					// Without a launch intent for the app no notification is posted, even though
					// the request has already been made.
					if(launcherIntent == null) {
						return;
					}
					
					// Request code 0 with FLAG_UPDATE_CURRENT makes every poll notification share
					// one PendingIntent, which is refreshed with this intent's extras.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					notification.extras.putCharSequence(Notification.EXTRA_TITLE, BeldelinUtil.getApplicationName(context));
					notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg);
					notification.contentIntent = contentIntent;
			        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			        // One poll at a time takes an id, so two finishing together never share one.
			        synchronized (BeldelinPollService.class) {
			        	notificationManager.notify(notificationCount++, notification);  
			        
			        	// Keeps only the five newest: after posting id 5 the count is 6 and id 0 is
			        	// cancelled; after id 6, id 1 is cancelled.
			        	if(notificationCount > 5) {
			        		notificationManager.cancel(notificationCount - 6);
			        	}
			        }
			        
				} catch(Exception e) {
					BeldelinUtil.logd(TAG, ":getNotification:" + e.getMessage());
				}
			}
			
		});
	}

	public static void pollServiceRegist(final Context context) {
		
		if(cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		
		cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String androidID = BeldelinUtil.getLocalAndroidId(context);
					String productId = Beldelin.PRODUCT_ID;
					String uid = Beldelin.BELDELIN_USER_ENTITY == null ? "" : Beldelin.BELDELIN_USER_ENTITY.getUserId();
					String uname = Beldelin.BELDELIN_USER_ENTITY == null ? "" : Beldelin.BELDELIN_USER_ENTITY.getUname();
					// The device token is the MD5 of the Android id, the product id and the user
					// id; the user id is empty when no user entity is set.
					String deviceToken = BeldelinUtil.md5(androidID + productId + uid); 
					Bundle parameters = new Bundle();
					parameters.putString("appname", BeldelinUtil.getApplicationName(context) + "|" + context.getPackageName());
					parameters.putString("appversion", BeldelinUtil.getApplicationVersion(context));
					parameters.putString("deviceuid", androidID);
					parameters.putString("devicetoken", deviceToken);
					parameters.putString("devicename", Build.BRAND);
					parameters.putString("devicemodel", Build.MODEL);
					parameters.putString("deviceversion", Build.VERSION.RELEASE);
					parameters.putString("pushbadge", "enabled");
					parameters.putString("pushalert", "enabled");
					parameters.putString("pushsound", "enabled");
					parameters.putString("product_id", productId);
					parameters.putString("uid", uid);
					parameters.putString("uname", uname);
					parameters.putString("development", "production");
					parameters.putString("area", BeldelinUtil.getLocalSimOperator(context));
					
					StringBuilder sb = new StringBuilder(String.valueOf(Beldelin.POLL_API_URL));
					sb.append("?act=index.registAndroidDevice");
					// The parameters go with a GET request built by openUrl. The reply becomes the
					// device id only if it is non-empty and all digits; otherwise nothing is saved
					// and the next poll tries registering again.
					String strResult = BeldelinUtil.openUrl(sb.toString(), "GET", parameters, "");
					if(TextUtils.isEmpty(strResult) || !TextUtils.isDigitsOnly(strResult)) {
						return;
					}
					
					// The id and the URL it was registered against are saved together, so later
					// polls go to the same server; commit writes synchronously on this worker
					// thread.
					context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("did", strResult).commit();
					context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("api_url", Beldelin.POLL_API_URL).commit();
					
				} catch(Exception e) {
					BeldelinUtil.logd(TAG, ":pollServiceRegist:" + e.getMessage());
				}
			}
			
		});
	}
	
}
