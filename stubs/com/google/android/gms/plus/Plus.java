// Stand-in for Google+ sign-in's entry (Google sign-in is not rebuilt).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();
	public static final AccountApi AccountApi = new AccountApi();

	public static class AccountApi {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}
}
