// Stand-in for Google Play services' auth exception (Google sign-in is not rebuilt).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
