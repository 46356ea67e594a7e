// Stand-in for the Zing Me SDK's dialog listener (the partner SDK can't be had here).
package com.android.zing;

import android.os.Bundle;

import com.android.zing.dialog.ZME_DialogError;

public interface ZME_DialogListener {
	void onComplete(Bundle values);

	void onCancel();

	void onError(ZME_DialogError e);

	void onZmeError(ZME_Error e);
}
