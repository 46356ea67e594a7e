// Stand-in for the iapppay payment SDK's result callback (the partner SDK can't be had here).
package com.iapppay.mpay.ifmgr;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
