// Stand-in for the Zing Me SDK's dialog error (the partner SDK can't be had here).
package com.android.zing.dialog;

public class ZME_DialogError extends Exception {
	public ZME_DialogError(String message) {
		super(message);
	}
}
