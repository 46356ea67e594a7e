// Stand-in for the Kakao SDK (sign-in and Kakao's social services are not rebuilt). login answers
// this device's Kakao account (see PartnerSdk) with a new access token, and tells the token
// handler; a social call answers its handler plainly with what it was asked, or an error when no
// one is logged in.
package com.kakao.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.beldelin.partner.PartnerSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
	public enum LogLevel {
		Debug, Release
	}

	private final Context context;
	private final Handler tokenHandler;
	private PartnerSdk.Account account;

	public Kakao(Context context, String appKey, String appSecretKey, LogLevel logLevel, Handler tokenHandler) {
		this.context = context;
		this.tokenHandler = tokenHandler;
	}

	public boolean hasTokens() {
		return account != null;
	}

	public void login(boolean silent, KakaoResponseHandler handler) {
		if (!silent || account != null) {
			account = PartnerSdk.signIn(context, "kakao");
			tokens();
		}
		request("login", new JSONObject(), handler);
	}

	public void logout(KakaoResponseHandler handler) {
		end("logout", handler);
	}

	public void unregister(KakaoResponseHandler handler) {
		end("unregister", handler);
	}

	private void end(String api, KakaoResponseHandler handler) {
		request(api, new JSONObject(), handler);
		account = null;
		tokens();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void request(String api, JSONObject params, KakaoResponseHandler handler) {
		try {
			if (account == null) {
				handler.onError(401, -500, new JSONObject().put("api", api).put("message", "not logged in"));
				return;
			}
			handler.onComplete(200, 0, new JSONObject().put("api", api).put("params", params)
					.put("user_id", account.uid).put("access_token", account.token));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void tokens() {
		if (tokenHandler != null) {
			tokenHandler.sendEmptyMessage(account == null ? 0 : 1);
		}
	}
}
