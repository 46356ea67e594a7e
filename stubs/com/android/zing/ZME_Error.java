// Stand-in for the Zing Me SDK's error (the partner SDK can't be had here).
package com.android.zing;

public class ZME_Error extends Exception {
	private final int errorCode;

	public ZME_Error(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
