// Stand-in for the Zing Me SDK's session (sign-in is not rebuilt). authorize signs in this
// device's Zing Me account (see PartnerSdk) and keeps its access token in preferences until
// logout.
package com.android.zing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.zing.lang.LanguageEnum;
import com.beldelin.partner.PartnerSdk;

public class ZME_Base {
	private final ZME_Config config;
	private String accessToken;

	public ZME_Base(ZME_Config config) {
		this.config = config;
	}

	private SharedPreferences session(Context context) {
		return context.getSharedPreferences("zme_session_" + config.appName, Context.MODE_PRIVATE);
	}

	public void setLanguage(LanguageEnum language) {
	}

	public boolean isSessionValid(Context context) {
		accessToken = session(context).getString("access_token", null);
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, String state, ZME_DialogListener listener) {
		PartnerSdk.Account account = PartnerSdk.signIn(activity, "zingme");
		session(activity).edit().putString("access_token", account.uid + "." + account.token).commit();
		Bundle values = new Bundle();
		values.putString("state", state);
		listener.onComplete(values);
	}

	public void logout(Context context) {
		session(context).edit().clear().commit();
		accessToken = null;
	}
}
