// Stand-in for the Zing Credits SDK's dialog listener (the partner SDK can't be had here).
package com.android.zingcredits;

import com.android.zing.ZME_Error;
import com.android.zingcredits.dialog.ZC_DialogError;

public interface ZC_DialogListener {
	void onCancel();

	void onComplete(String responseValue);

	void onError(ZC_DialogError e);

	void onZmeError(ZME_Error error);
}
