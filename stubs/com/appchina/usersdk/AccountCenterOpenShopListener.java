// Stand-in for the AppChina account SDK's listener interface (the partner SDK can't be had here).
package com.appchina.usersdk;

import android.app.Activity;

import com.appchina.model.ErrorMsg;

public interface AccountCenterOpenShopListener {
	void onError(Activity activity, ErrorMsg msg);

	void onSuccess(Activity activity, OpenShopResult result);
}
