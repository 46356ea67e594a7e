// Stand-in for the Kakao SDK's response handler (the partner SDK can't be had here).
package com.kakao.api;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
	public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
