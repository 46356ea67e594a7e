// Stand-in for the Zing Credits SDK's dialog error (the partner SDK can't be had here).
package com.android.zingcredits.dialog;

public class ZC_DialogError extends Exception {
	public ZC_DialogError(String message) {
		super(message);
	}
}
