// Stand-in for the partner platforms' SDKs that no file of the project names (Keno, Appota, 2324,
// Lexun, Line, CMGE, Anzhi, kkkWan, Baidu game, Baidu): their sign-in and billing are not rebuilt.
// Sign-in answers this device's signed-in account on that platform (a user id kept in
// preferences, a new token each time); a payment answers unpaid unless a test's own call to
// setPaidForTest made that platform answer paid.
package com.beldelin.partner;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class PartnerSdk {
	public static class Account {
		public final String uid;
		public final String token;
		public final String refreshToken;

		Account(String uid) {
			this.uid = uid;
			token = UUID.randomUUID().toString();
			refreshToken = UUID.randomUUID().toString();
		}
	}

	private static final Set<String> paidPlatforms = new HashSet<String>();
	/** Each payment asked for, as "platform: order, details...". */
	public static final List<String> payments = new ArrayList<String>();

	public static synchronized void setPaidForTest(String platform, boolean paid) {
		if (paid) {
			paidPlatforms.add(platform);
		} else {
			paidPlatforms.remove(platform);
		}
	}

	public static Account signIn(Context context, String platform) {
		SharedPreferences prefs = context.getSharedPreferences("partner_accounts", Context.MODE_PRIVATE);
		if (!prefs.contains(platform)) {
			prefs.edit().putString(platform, String.valueOf(100000 + new Random().nextInt(900000))).commit();
		}
		return new Account(prefs.getString(platform, ""));
	}

	/** Answers whether the user paid for the order. */
	public static synchronized boolean pay(String platform, String orderId, Object... details) {
		StringBuilder request = new StringBuilder(platform).append(": ").append(orderId);
		for (Object detail : details) {
			request.append(", ").append(detail);
		}
		payments.add(request.toString());
		return paidPlatforms.contains(platform);
	}
}
