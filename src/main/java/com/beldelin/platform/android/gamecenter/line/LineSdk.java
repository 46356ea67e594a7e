/*
 * Signs in to LINE through PartnerSdk and passes uid and token, with no app id, to
 * Beldelin.thirdPartyLogin; logout only ends the Beldelin session.
 */
package com.beldelin.platform.android.gamecenter.line;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * LINE login and logout.
 */
public class LineSdk {
	/** LINE needs no set-up of its own here. */
	public static void init(Context context) {
	}

	public static void login(Context context, boolean isLandscape, Beldelin.RegistListener callback) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "line");
		// The flag given to thirdPartyLogin is fixed at false.
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList(
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "line", false, callback);
	}

	public static void logout() {
		Beldelin.logout();
	}
}
