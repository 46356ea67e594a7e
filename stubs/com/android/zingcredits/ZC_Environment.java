// Stand-in for the Zing Me SDK's ZC_Environment (the partner SDK can't be had here).
package com.android.zingcredits;

public enum ZC_Environment {
	PRODUCTION, DEVELOPMENT
}
