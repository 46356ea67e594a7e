/*
 * Copies the user fields out of a login reply's data once, into fields that never change
 * afterward.
 */
package com.beldelin.platform.android;

import org.json.JSONObject;

/**
 * The logged-in user, as the Beldelin server's login reply describes it.
 */
public class BeldelinEntity {
	private final boolean isNewUser;
	private final String userId;
	private final String uname;
	private final String klsso;
	private final String klperson;
	private final String ipv4;

	/**
	 * The opt reads never throw. A missing key gives an empty string, or false for isnew, so a
	 * partial reply still makes a user.
	 */
	public BeldelinEntity(JSONObject data) {
		isNewUser = data.optBoolean("isnew");
		userId = data.optString("uid");
		uname = data.optString("uname");
		klsso = data.optString("klsso");
		klperson = data.optString("klperson");
		ipv4 = data.optString("ipv4");
	}

	public boolean getIsNewUser() {
		return isNewUser;
	}

	public String getUserId() {
		return userId;
	}

	public String getUname() {
		return uname;
	}

	public String getKLSSO() {
		return klsso;
	}

	public String getKLPERSON() {
		return klperson;
	}

	public String getIpv4() {
		return ipv4;
	}
}
