/*
 * Checks the active network on every broadcast it gets, not the broadcast's own extras. Any
 * broadcast while a network is connected asks the service to reconnect, and any broadcast without
 * one tears the connection down.
 */
package com.beldelin.platform.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by BeldelinPushService while it is started. When the network comes back (or the user
 * unlocks the device) the service reconnects; when it goes, the pending reconnect is cancelled and
 * the dead connection dropped, so that the next reconnect builds a new one.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private final BeldelinPushService service;

	public ConnectivityReceiver(BeldelinPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getActiveNetworkInfo is null when no network is active, which is treated as offline.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			service.reconnect();
		} else {
			service.cancelReconnect();
			// The check and the clear happen under the service's lock, so other code that locks
			// the service sees either the old connection or null.
			synchronized (service) {
				if (service.connection != null) {
					service.connection.disconnect();
					service.connection = null;
				}
			}
		}
	}
}
