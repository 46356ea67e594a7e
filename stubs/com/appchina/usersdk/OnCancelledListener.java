// Stand-in for the AppChina account SDK's listener interface (the partner SDK can't be had here).
package com.appchina.usersdk;

public interface OnCancelledListener {
	void onCancelled();
}
