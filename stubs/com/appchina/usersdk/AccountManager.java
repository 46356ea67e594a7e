// Stand-in for the AppChina account SDK (the partner SDK can't be had here; sign-in is not
// rebuilt). The login screen answers a signed-in account: this device's AppChina user id, kept
// in preferences, with a fresh ticket. The account centre is a plain screen.
package com.appchina.usersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AccountManager {
	static CallBackListener pendingLogin;

	public static void initSetting(Context context) {
	}

	public static void openYYHLoginActivity(Activity activity, int orientation,
			CallBackListener listener, boolean autoLogin) {
		pendingLogin = listener;
		activity.startActivity(new Intent(activity, YYHActivity.class).putExtra("login", true));
	}

	public static void openYYHAccountCenter(Activity activity, int orientation, boolean showShop,
			AccountCenterListener listener, OnCancelledListener cancelledListener) {
		activity.startActivity(new Intent(activity, YYHActivity.class));
	}
}
