// Stand-in for the kkkWan SDK's account view callback (the partner SDK can't be had here):
// code 0 with the signed-in uid, or -1 when no one is signed in.
package com.kkkwan.loginpayweb.callback;

public interface AccountCallbackListener {
	void onAccount(int code, String uid);
}
