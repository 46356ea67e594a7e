// Stand-in for the Zing Me SDK's request listener (the partner SDK can't be had here).
package com.android.zing;

public interface ZME_RequestListener {
	void onComplete(Object data);

	void onZmeError(ZME_Error error);
}
