// Stand-in for the Zing Me SDK's configuration (the partner SDK can't be had here).
package com.android.zing;

public class ZME_Config {
	final String appName;

	public ZME_Config(String appName, String appId, String appSecret, ZME_Environment environment,
			boolean useDefaultView, boolean debug) {
		this.appName = appName;
	}
}
