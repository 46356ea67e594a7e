/*
 * Keeps one instance whose init must run first. init copies the debug flag, product id, service
 * location and server address from the manifest meta-data into Beldelin, then loads the channel's
 * stub by reflection. After that, every game call and lifecycle event goes straight to the stub.
 * Until a stub exists, or after loading one failed, those calls do nothing and their listeners are
 * never answered.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's entry to the SDK. init reads the manifest meta-data and creates the channel's
 * BeldelinProxyStub; every other call is handed on to that stub.
 */
public class BeldelinProxy {
	private static BeldelinProxy instance;

	public Beldelin.PurchaseListener purchaseListener;

	private Bundle metaData = new Bundle();
	private BeldelinProxyStub stub;

	/**
	 * Created on first use. The method is synchronized so that two threads get the same instance.
	 */
	public static synchronized BeldelinProxy getInstance() {
		if (instance == null) {
			instance = new BeldelinProxy();
		}
		return instance;
	}

	public void init(Activity activity, Beldelin.initCallback callback) {
		metaData = BeldelinUtil.metaData(activity);
		// Missing keys give false, an empty id and location, and the default server address.
		Beldelin.DEBUG_MODE = metaData.getBoolean("Beldelin.debugMode");
		Beldelin.PRODUCT_ID = metaData.getString("Beldelin.productId", "");
		Beldelin.SERVICE_LOCATION = metaData.getString("Beldelin.serviceLocation", "");
		// Rebuilds all the derived addresses, so the manifest can point the SDK at another server.
		Beldelin.setServerUrl(metaData.getString("Beldelin.serverUrl", Beldelin.DEFAULT_SERVER_URL));
		String channel = metaData.getString("Beldelin.channel", "");
		// Cleared first, so a failed init also disables a stub left from an earlier init.
		stub = null;
		try {
			// Example: channel anzhi loads
			// com.beldelin.platform.android.gamecenter.anzhi.BeldelinProxyStubImpl4anzhi.
			// newInstance needs a public no-argument constructor, and an empty or unknown channel
			// lands in the catch.
			stub = (BeldelinProxyStub) Class.forName("com.beldelin.platform.android.gamecenter."
					+ channel + ".BeldelinProxyStubImpl4" + channel).newInstance();
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinProxy", "no stub for channel " + channel + ": " + e);
			callback.onComplete(-1, "unsupported channel: " + channel);
			return;
		}
		// onCreate runs before init, and both get the same activity.
		stub.onCreate(activity);
		stub.init(activity, callback);
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public void setLogoutListener(Beldelin.LogoutListener listener) {
		Beldelin.logoutListener = listener;
	}

	public void setBeldelinServerId(String serverId) {
		Beldelin.serverId = serverId;
	}

	/**
	 * No channel built here takes the player's role; it is logged.
	 */
	public void setRoleInfo(Bundle roleInfo) {
		BeldelinUtil.logd("BeldelinProxy", "setRoleInfo: " + roleInfo);
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		// Ignored without a stub, and the listener is not called.
		if (stub != null) {
			stub.doLogin(activity, listener);
		}
	}

	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		if (stub != null) {
			stub.reLogin(activity, listener);
		}
	}

	public void purchase(Activity activity, String waresId, int price, int quantity,
			String cpOrderId, Beldelin.PurchaseDialogListener listener) {
		if (stub != null) {
			stub.purchase(activity, waresId, price, quantity, cpOrderId, listener);
		}
	}

	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		if (stub != null) {
			stub.exit(activity, callback);
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (stub != null) {
			stub.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onResume(Activity activity) {
		if (stub != null) {
			stub.onResume(activity);
		}
	}

	public void onPause(Activity activity) {
		if (stub != null) {
			stub.onPause(activity);
		}
	}

	public void onStop(Activity activity) {
		if (stub != null) {
			stub.onStop(activity);
		}
	}

	public void onRestart(Activity activity) {
		if (stub != null) {
			stub.onRestart(activity);
		}
	}

	public void onDestroy(Activity activity) {
		if (stub != null) {
			stub.onDestroy(activity);
		}
	}
}
