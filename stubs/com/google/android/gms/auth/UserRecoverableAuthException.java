// Stand-in for Google Play services' auth exception (Google sign-in is not rebuilt).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
