/*
 * Holds the SDK's process-wide state in static fields and turns the game's login, logout and order
 * calls into form posts to the Beldelin server. Every request goes through call, which adds the
 * product id, posts on a new thread and answers one GetOrderListener on that thread. Login replies
 * pass through loggedIn, which sets BELDELIN_USER_ENTITY; userRequest then copies that user's uid
 * and klsso into later order and payment requests. Purchases whose report fails are kept in shared
 * preferences and replayed by doUnFinishedPurchase, which needs appContext from an earlier login
 * call.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's static API: settings, the account and order calls to the Beldelin server, and the
 * callback types. Network calls run on a worker thread and answer their listener there.
 */
public class Beldelin {

	/**
	 * retCode 0 with a user means logged in. doLogin gives -100 and a null user on cancel, and
	 * call gives -1 when the server cannot be reached or read.
	 */
	public interface LoginListener {
		void onComplete(int retCode, String retMsg, BeldelinEntity beldelinEntity);
	}

	public interface RegistListener {
		void onComplete(int retCode, String retMsg, BeldelinEntity beldelinEntity);
	}

	public interface LogoutListener {
		void onLogout(Object result);
	}

	/**
	 * BeldelinProxy.init answers -1, with a message as subData, when the channel has no stub.
	 */
	public interface initCallback {
		void onComplete(int retCode, Object subData);
	}

	public interface PurchaseDialogListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface PurchaseListener {
		void onComplete(int retCode, String retMsg);
	}

	/**
	 * Also the internal callback of call, so it runs on call's worker thread. entity is null
	 * exactly when the request failed, which reports -1.
	 */
	public interface GetOrderListener {
		void onComplete(int retCode, String retMsg, BeldelinDataEntity entity);
	}

	public interface ExitCallback {
		void onComplete();

		void onNodialog();
	}

	public static final String DEFAULT_SERVER_URL = "http://api.beldelin.example";

	/**
	 * Turns BeldelinUtil.logd output on. BeldelinProxy.init sets it from the manifest.
	 */
	public static boolean DEBUG_MODE = false;
	/**
	 * Added to every request by call. It stays empty until BeldelinProxy.init reads it from the
	 * manifest.
	 */
	public static String PRODUCT_ID = "";
	public static String SERVICE_LOCATION = "";
	/**
	 * Base of every request address. The address fields below are derived from it, so change it
	 * only through setServerUrl.
	 */
	public static String SERVER_URL;
	public static String APPCHINA_PAYMENT_INTERFACE;
	public static String SUMSUNG_PAYMENT_INTERFACE;
	public static String APPOTA_PAYMENT_INTERFACE;
	public static String APPOTA_CONFIG_INTERFACE;
	public static String KKKWAN_PAYMENT_INTERFACE;
	public static String BAIDU_PAYMENT_INTERFACE;
	public static String LEXUN_PAYMENT_INTERFACE;
	public static String MOBILE_CENTER_URL;
	public static String POLL_API_URL;
	public static String NOTICE_LANAGE_2 = "确定";
	public static String NOTICE_LANAGE_3 = "取消";

	/**
	 * Set by loggedIn on a successful login and cleared by logout. Null means no user, and
	 * userRequest then sends an empty uid and klsso.
	 */
	public static BeldelinEntity BELDELIN_USER_ENTITY;
	/**
	 * Sent as partners_order_id by getOrder. It keeps its value across orders until it is set
	 * again.
	 */
	public static String PAY_PARTENERS_ORDER_ID = "";
	/** Channel fields sent with the next order, as JSON text. */
	public static String PAY_ORDER_EXT = "";

	/**
	 * Sent as server_id by getOrder and set through BeldelinProxy.setBeldelinServerId.
	 */
	static String serverId = "";
	/**
	 * Application context taken by each login call. unfinishedPurchases needs it, so a login call
	 * must come before saving or replaying a purchase.
	 */
	private static Context appContext;
	static LogoutListener logoutListener;
	/**
	 * One-shot listener of the purchase in progress. prepareSingleChannelPurchase sets it and
	 * purchaseClose clears it.
	 */
	private static PurchaseDialogListener purchaseDialogListener;
	/**
	 * The logout button now shown, or null. It is only touched on the main thread.
	 */
	private static View logoutButton;
	/**
	 * Posts view work to the main thread, because login and logout can be reached from call's
	 * worker thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		// The derived addresses would be null until something called setServerUrl, so the default
		// is applied when the class loads.
		setServerUrl(DEFAULT_SERVER_URL);
	}

	/**
	 * Every server address of the SDK is built from this one.
	 */
	public static void setServerUrl(String url) {
		SERVER_URL = url;
		APPCHINA_PAYMENT_INTERFACE = url + "/payment/appchina";
		SUMSUNG_PAYMENT_INTERFACE = url + "/payment/sumsung";
		APPOTA_PAYMENT_INTERFACE = url + "/payment/appota";
		APPOTA_CONFIG_INTERFACE = url + "/config/appota";
		KKKWAN_PAYMENT_INTERFACE = url + "/payment/kkkwan";
		BAIDU_PAYMENT_INTERFACE = url + "/payment/baidu";
		LEXUN_PAYMENT_INTERFACE = url + "/payment/lexun";
		MOBILE_CENTER_URL = url + "/mobile";
		POLL_API_URL = url + "/poll";
	}

	/**
	 * The SDK's own login: a plain user name and password dialog, then loginRequst.
	 */
	public static void doLogin(final Context context, final LoginListener listener) {
		final EditText name = new EditText(context);
		name.setHint("用户名");
		final EditText pass = new EditText(context);
		pass.setHint("密码");
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(name);
		form.addView(pass);
		// The dialog is not cancelable, so only its two buttons close it and the listener is
		// always reached through one of them.
		new AlertDialog.Builder(context).setTitle("登录").setView(form).setCancelable(false)
				.setNegativeButton(NOTICE_LANAGE_3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -100 marks a cancel by the user, as distinct from the -1 of a failed
						// request.
						listener.onComplete(-100, "取消登录", null);
					}
				})
				.setPositiveButton(NOTICE_LANAGE_2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle params = new Bundle();
						params.putString("username", name.getText().toString());
						params.putString("userpass", pass.getText().toString());
						// The raw password goes into the bundle, and loginRequst hashes it before
						// sending.
						loginRequst(context, params, listener);
					}
				}).create().show();
	}

	public static void loginRequst(Context context, Bundle params, final LoginListener listener) {
		// Kept so that unfinishedPurchases can reach shared preferences later.
		appContext = context.getApplicationContext();
		Bundle request = new Bundle();
		request.putString("username", params.getString("username"));
		// Only the MD5 hex of the password is posted. A missing password is hashed as the empty
		// string instead of failing.
		request.putString("userpass", BeldelinUtil.md5(params.getString("userpass", "")));
		call("/user/login", request, new GetOrderListener() {
			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity entity) {
				// Runs on call's worker thread. The user is null unless the code is 0 and the data
				// reads as JSON.
				listener.onComplete(code, msg, loggedIn(code, entity));
			}
		});
	}

	public static void thirdPartyLogin(final Context context, String data, String channel,
			final boolean showLogoutButton, final RegistListener listener) {
		appContext = context.getApplicationContext();
		Bundle request = new Bundle();
		request.putString("channel", channel);
		request.putString("data", data);
		call("/user/thirdPartyLogin", request, new GetOrderListener() {
			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity entity) {
				BeldelinEntity user = loggedIn(code, entity);
				// The button needs an Activity to attach to. With a plain Context the login still
				// succeeds, only without the button.
				if (user != null && showLogoutButton && context instanceof Activity) {
					// This callback runs on a worker thread, and views may only be changed on the
					// main thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							addLogoutButton((Activity) context);
						}
					});
				}
				// Called right away on the worker thread, so the listener may run before the
				// button is shown.
				listener.onComplete(code, msg, user);
			}
		});
	}

	/**
	 * Turns a login reply into the current user. Any code but 0 returns null and leaves the
	 * previous user in place. With code 0 the data replaces BELDELIN_USER_ENTITY, or sets it to
	 * null when the text is not JSON.
	 */
	private static BeldelinEntity loggedIn(int code, BeldelinDataEntity entity) {
		if (code != 0) {
			return null;
		}
		try {
			BELDELIN_USER_ENTITY = new BeldelinEntity(BeldelinUtil.parseJson(entity.getData()));
		} catch (Exception e) {
			BELDELIN_USER_ENTITY = null;
		}
		return BELDELIN_USER_ENTITY;
	}

	/**
	 * Forgets the user, takes the logout button away and hands "success" to the registered
	 * LogoutListener.
	 */
	public static void logout() {
		// Cleared first, so any request the listener below makes already goes out without a user.
		BELDELIN_USER_ENTITY = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				removeLogoutButton();
			}
		});
		// Called on the caller's thread, which is the main thread when the button was pressed. The
		// button's removal is only queued, so it may not have happened yet.
		if (logoutListener != null) {
			logoutListener.onLogout("success");
		}
	}

	private static void removeLogoutButton() {
		// A null parent means the button was never attached or was already removed.
		if (logoutButton != null && logoutButton.getParent() != null) {
			((ViewGroup) logoutButton.getParent()).removeView(logoutButton);
		}
		logoutButton = null;
	}

	/**
	 * A plain logout button over the game, at most one; pressing it logs out.
	 */
	private static void addLogoutButton(Activity activity) {
		// Keeps at most one button by dropping any button left from an earlier login.
		removeLogoutButton();
		final Button button = new Button(activity);
		logoutButton = button;
		button.setText("注销");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		// addContentView lays the button over the existing content, and the FrameLayout parameters
		// place it in the top end corner.
		activity.addContentView(button, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));
	}

	/**
	 * Asks the server for an order of the current product, user and server; answers the reply's
	 * data, which holds order_id.
	 */
	public static void getOrder(String channel, GetOrderListener listener) {
		// Starts from the current user's uid and klsso. call adds product_id later.
		Bundle request = userRequest();
		request.putString("server_id", serverId);
		request.putString("partners_order_id", PAY_PARTENERS_ORDER_ID);
		request.putString("channel", channel);
		request.putString("ext", PAY_ORDER_EXT);
		call("/order/create", request, listener);
	}

	/** A request on behalf of the logged-in user (empty fields without one). */
	private static Bundle userRequest() {
		Bundle request = new Bundle();
		BeldelinEntity user = BELDELIN_USER_ENTITY;
		request.putString("uid", user == null ? "" : user.getUserId());
		request.putString("klsso", user == null ? "" : user.getKLSSO());
		return request;
	}

	public static void setPartenersOrderId(String partnersOrderId) {
		PAY_PARTENERS_ORDER_ID = partnersOrderId;
	}

	/**
	 * Begins a purchase on a channel that closes it with purchaseClose.
	 */
	public static void prepareSingleChannelPurchase(Context context, String partnersOrderId,
			PurchaseDialogListener listener) {
		// Also sets the id that getOrder sends, so the next order carries this partner order id.
		PAY_PARTENERS_ORDER_ID = partnersOrderId;
		purchaseDialogListener = listener;
	}

	public static void purchaseClose(String message) {
		// The listener is read and cleared before it is called, so each purchase closes once and a
		// second purchaseClose finds no listener. The code is always 0, and the channel's result
		// is only in the message.
		PurchaseDialogListener listener = purchaseDialogListener;
		purchaseDialogListener = null;
		if (listener != null) {
			listener.onComplete(0, message);
		}
	}

	/**
	 * Reports a Google Play purchase for the current user; the server checks it against the order
	 * named in the payload ("<sku>___<order id>").
	 */
	public static void googlePlayPurchasePlatForm(String json, String signature, String payload,
			String partnerOrderId, final PurchaseListener listener) {
		// The report runs through call, so the listener is answered on a worker thread, with -1
		// when the server cannot be reached.
		Bundle request = userRequest();
		request.putString("data", json);
		request.putString("signature", signature);
		request.putString("payload", payload);
		request.putString("partners_order_id", partnerOrderId);
		call("/payment/googleplay", request, new GetOrderListener() {
			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity entity) {
				listener.onComplete(code, msg);
			}
		});
	}

	/**
	 * Requires appContext, which only loginRequst and thirdPartyLogin set.
	 */
	private static SharedPreferences unfinishedPurchases() {
		return appContext.getSharedPreferences("beldelin_unfinished_purchase", Context.MODE_PRIVATE);
	}

	/**
	 * Keeps a report that did not go through; BeldelinTimer retries the kept ones.
	 */
	public static void doSaveUnFinishedGooglePlayPurchase(String json, String signature,
			String payload, String partnerOrderId) {
		try {
			// Stores the four arguments under the names that doUnFinishedPurchase reads back. A
			// null argument leaves its key out, so that entry fails to read on replay and is
			// removed.
			String report = new JSONObject().put("json", json).put("signature", signature)
					.put("payload", payload).put("partnerOrderId", partnerOrderId).toString();
			// The key is the MD5 of the purchase data, so saving the same purchase twice keeps one
			// entry. commit writes synchronously.
			unfinishedPurchases().edit().putString(BeldelinUtil.md5(json), report).commit();
			BeldelinTimer.start();
		} catch (JSONException e) {
			BeldelinUtil.logd("Beldelin", "doSaveUnFinishedGooglePlayPurchase: " + e);
		}
	}

	/**
	 * Reports every kept purchase again and forgets each one that the server takes.
	 */
	public static void doUnFinishedPurchase() {
		// Each report runs on its own thread, and an entry stays stored until its report answers
		// 0.
		for (final Map.Entry<String, ?> saved : unfinishedPurchases().getAll().entrySet()) {
			try {
				JSONObject report = BeldelinUtil.parseJson(String.valueOf(saved.getValue()));
				googlePlayPurchasePlatForm(report.getString("json"), report.getString("signature"),
						report.getString("payload"), report.getString("partnerOrderId"),
						new PurchaseListener() {
							@Override
							public void onComplete(int code, String msg) {
								// Any other code, including -1 for no network, keeps the entry for
								// the next replay.
								if (code == 0) {
									unfinishedPurchases().edit().remove(saved.getKey()).commit();
								}
							}
						});
			} catch (JSONException e) {
				// An entry that does not read back as a full report can never be sent, so it is
				// dropped instead of retried.
				unfinishedPurchases().edit().remove(saved.getKey()).commit();
			}
		}
	}

	/**
	 * Posts params with the product id to the server on a worker thread. The reply is
	 * {"retcode":..,"retmsg":..,"data":{..}}; the listener gets the code, the message and data.
	 */
	private static void call(final String path, final Bundle params,
			final GetOrderListener listener) {
		// Written into the caller's bundle, so the bundle also carries product_id after the call.
		params.putString("product_id", PRODUCT_ID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String msg;
				BeldelinDataEntity data = null;
				try {
					// SERVER_URL is read when the thread runs, not when call was made.
					JSONObject reply = BeldelinUtil.parseJson(
							BeldelinUtil.openUrl(SERVER_URL + path, "POST", params, ""));
					// A reply without retcode, or text that is not JSON, falls into the catch
					// below as a failure.
					code = reply.getInt("retcode");
					msg = reply.optString("retmsg");
					JSONObject d = reply.optJSONObject("data");
					// Example: {"retcode":0,"retmsg":"ok","data":{"order_id":"42"}} gives code 0,
					// message ok and data {"order_id":"42"}. A reply without data gives {}.
					data = new BeldelinDataEntity(d == null ? "{}" : d.toString());
				} catch (Exception e) {
					BeldelinUtil.logd("Beldelin", path + ": " + e);
					// -1 stands for any failure to reach or read the server, and the message is a
					// fixed text for the user.
					code = -1;
					msg = "网络错误，请稍后再试";
				}
				// Called exactly once on this worker thread, whether or not the request worked.
				listener.onComplete(code, msg, data);
			}
		}).start();
	}
}
