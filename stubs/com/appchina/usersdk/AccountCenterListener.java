// Stand-in for the AppChina account SDK's listener interface (the partner SDK can't be had here).
package com.appchina.usersdk;

import android.app.Activity;

public interface AccountCenterListener {
	void onExitLogin(Activity activity);

	void onExSuccess(Activity activity, int type);
}
