// Stand-in for the Zing Me SDK's user API (the partner SDK can't be had here): getInfo answers the
// id of the account whose access token it is sent, or an error for a token it can't read.
package com.android.zing.api;

import android.content.Context;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Error;
import com.android.zing.ZME_RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ZME_Me {
	public ZME_Me(ZME_Base base) {
	}

	public void getInfo(Context context, String accessToken, ZME_RequestListener listener) {
		try {
			int dot = accessToken == null ? -1 : accessToken.indexOf('.');
			listener.onComplete(new JSONObject().put("id", Integer.parseInt(accessToken.substring(0, dot))));
		} catch (JSONException | RuntimeException e) {
			listener.onZmeError(new ZME_Error(-13, "invalid access token"));
		}
	}
}
