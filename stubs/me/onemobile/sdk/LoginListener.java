// Stand-in for the OneMobile SDK's login listener (the partner SDK can't be had here).
package me.onemobile.sdk;

import me.onemobile.sdk.bean.AuthInfo;

public interface LoginListener {
	void onSucceeded(String userId, String accessToken);

	void onSucceeded(String userId, String accessToken, AuthInfo authInfo);

	void onCanceled();

	void onFailed(int code);
}
