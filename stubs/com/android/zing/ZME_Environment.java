// Stand-in for the Zing Me SDK's ZME_Environment (the partner SDK can't be had here).
package com.android.zing;

public enum ZME_Environment {
	PRODUCTION, DEVELOPMENT
}
