/*
 * Wraps one Kakao client held by a single static instance. init must run first, since every other
 * method dereferences the kakao field it creates. Login turns Kakao's user_id and access_token
 * into a Beldelin third-party login, or passes the Kakao error to the listener; logout and
 * unregister end both the Kakao and the Beldelin session. The social calls encode their arguments
 * through params into a JSONObject and give it, with a request name, to Kakao.request, whose
 * answer goes straight to the caller's KakaoResponseHandler.
 */
package com.beldelin.platform.android.gamecenter.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one Kakao instance that every BeldelinSdkMarket kakao call goes through. Login ends in the
 * SDK's third-party login; the social calls hand their arguments to Kakao and its answer to the
 * caller's handler.
 */
public class KakaoSdk {
	/**
	 * Built eagerly; its fields stay null until init.
	 */
	private static final KakaoSdk instance = new KakaoSdk();
	private Kakao kakao;
	/**
	 * Kept so login can send it as the app id.
	 */
	private String appKey;

	public static KakaoSdk getInstance() {
		return instance;
	}

	public void init(Context context, String appKey, String appSecretKey, Kakao.LogLevel logLevel,
			Handler handler) {
		this.appKey = appKey;
		// Calling init again replaces the client for all later calls.
		kakao = new Kakao(context, appKey, appSecretKey, logLevel, handler);
	}

	public Kakao getKakao() {
		return kakao;
	}

	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the Kakao client unchanged.
		kakao.onActivityResult(requestCode, resultCode, data);
	}

	public void login(final Context activity, boolean isSilent, Boolean autoLogin,
			final Beldelin.RegistListener loginListener) {
		// The handler outlives this call and captures activity and loginListener, which is why
		// both are final.
		kakao.login(isSilent, new KakaoResponseHandler() {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// optString never returns null, so a missing user_id or access_token does not stop
				// the login call; the values sent are then empty.
				Beldelin.thirdPartyLogin(activity, BeldelinUtil.listToJson(Arrays.asList(
						"appid\":\"" + appKey, "uid\":\"" + result.optString("user_id"),
						"token\":\"" + result.optString("access_token"))), "kakao", false, loginListener);
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				// The Kakao status, not the HTTP status, becomes the listener's code, and no user
				// is given.
				loginListener.onComplete(kakaoStatus, result.optString("message"), null);
			}
		});
	}

	public void logout(KakaoResponseHandler handler) {
		kakao.logout(handler);
		// The Beldelin session ends right after Kakao is asked, without waiting for Kakao's
		// answer.
		Beldelin.logout();
	}

	public void unregister(KakaoResponseHandler handler) {
		kakao.unregister(handler);
		// As with logout, the Beldelin session ends whether or not Kakao accepts the request.
		Beldelin.logout();
	}

	/** A JSON object of the given names and values; images count by their size. */
	private static JSONObject params(Object... namesAndValues) {
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// at the last name, and a name that is not a String throws ClassCastException.
		JSONObject params = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				Object value = namesAndValues[i + 1];
				// A byte[] is sent as its length only, e.g. a 2048-byte image becomes 2048; other
				// values go through JSONObject.wrap, which turns lists and maps into JSON arrays
				// and objects and a null value into JSON null.
				params.put((String) namesAndValues[i], value instanceof byte[] ? ((byte[]) value).length
						: JSONObject.wrap(value));
			}
		} catch (JSONException e) {
			// put throws for a non-finite number such as a NaN price; callers get an unchecked
			// exception instead of a checked one.
			throw new IllegalArgumentException(e);
		}
		return params;
	}

	public void acceptAllMessages(KakaoResponseHandler handler) {
		// Requests with no arguments still send an empty JSON object, never null.
		kakao.request("acceptAllMessages", params(), handler);
	}

	public void acceptMessage(KakaoResponseHandler handler, String receiverId) {
		kakao.request("acceptMessage", params("receiverId", receiverId), handler);
	}

	public void deleteMe(KakaoResponseHandler handler) {
		kakao.request("deleteMe", params(), handler);
	}

	public void friends(KakaoResponseHandler handler) {
		kakao.request("friends", params(), handler);
	}

	public void loadGameFriends(KakaoResponseHandler handler) {
		kakao.request("loadGameFriends", params(), handler);
	}

	public void loadGameInfo(KakaoResponseHandler handler) {
		kakao.request("loadGameInfo", params(), handler);
	}

	public void loadGameMe(KakaoResponseHandler handler) {
		kakao.request("loadGameMe", params(), handler);
	}

	public void loadGameMessages(KakaoResponseHandler handler) {
		kakao.request("loadGameMessages", params(), handler);
	}

	public void loadLeaderboard(KakaoResponseHandler handler, String boardId) {
		kakao.request("loadLeaderboard", params("boardId", boardId), handler);
	}

	public void messageBlock(KakaoResponseHandler handler, boolean blockFlag) {
		kakao.request("messageBlock", params("block", blockFlag), handler);
	}

	public void postStory(KakaoResponseHandler handler, String message, String url, boolean write,
			ArrayList<Map<String, String>> metaInfoArray) {
		// metaInfoArray becomes a JSON array of objects under metaInfo.
		kakao.request("postStory", params("message", message, "url", url, "write", write,
				"metaInfo", metaInfoArray), handler);
	}

	public void sendGameMessage(Context activity, KakaoResponseHandler handler, String templateId,
			String title, String description, int imageWidth, byte[] byteImage,
			List<Map<String, String>> params) {
		// Java keeps method and variable names apart, so params(...) still calls the helper
		// although a parameter is also named params; imageWidth is sent as given and the image
		// only as its byte count.
		kakao.request("sendGameMessage", params("templateId", templateId, "title", title,
				"description", description, "imageWidth", imageWidth, "image", byteImage,
				"params", params), handler);
	}

	public void sendInviteMessage(Context activity, KakaoResponseHandler handler, String templateId,
			boolean flagSendToMsg, String inviteUrl, List<Map<String, String>> params) {
		// flagSendToMsg travels under the name toMessage.
		kakao.request("sendInviteMessage", params("templateId", templateId, "toMessage", flagSendToMsg,
				"url", inviteUrl, "params", params), handler);
	}

	public void sendLinkMessage(Context activity, KakaoResponseHandler handler, String templateId,
			boolean flagSendToMsg, String imageUrl, HashMap<String, Object> params) {
		// The HashMap becomes a nested JSON object under params.
		kakao.request("sendLinkMessage", params("templateId", templateId, "toMessage", flagSendToMsg,
				"imageUrl", imageUrl, "params", params), handler);
	}

	public void sendMessage(Context activity, KakaoResponseHandler handler, String templateId,
			boolean flagSendToMsg, String url, List<Map<String, String>> params) {
		kakao.request("sendMessage", params("templateId", templateId, "toMessage", flagSendToMsg,
				"url", url, "params", params), handler);
	}

	public void sendPaymentInfo(KakaoResponseHandler handler, String productName, float price,
			String itemCurrency) {
		// price goes as a float; a NaN or infinite price makes params throw
		// IllegalArgumentException before Kakao is asked.
		kakao.request("sendPaymentInfo", params("productName", productName, "price", price,
				"currency", itemCurrency), handler);
	}

	public void sendPushMessage(String templateId, String messageString, String backUrl,
			KakaoResponseHandler handler) {
		kakao.request("sendPushMessage", params("templateId", templateId, "message", messageString,
				"backUrl", backUrl), handler);
	}

	/** Opens the game's own story screen cls, after Kakao has taken the picture. */
	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> cls,
			Bitmap bitmap) {
		// Only the bitmap's width and height are sent, not its pixels; a null bitmap throws before
		// any request.
		kakao.request("startPostStoryActivity", params("width", bitmap.getWidth(),
				"height", bitmap.getHeight()), handler);
		// Started as soon as request returns, not from the handler, so the screen opens whatever
		// Kakao answers later.
		activity.startActivity(new Intent(activity, cls));
	}

	public void updateMe(KakaoResponseHandler handler, int level, int gold, byte[] userImage,
			byte[] imageSmall) {
		// Both images travel as byte counts; a null image is not a byte[], so it goes as JSON
		// null.
		kakao.request("updateMe", params("level", level, "gold", gold, "image", userImage,
				"imageSmall", imageSmall), handler);
	}

	public void updateResult(KakaoResponseHandler handler, String boardId, int gold, int imageFlag,
			byte[] imgLarge, byte[] imgSmall) {
		kakao.request("updateResult", params("boardId", boardId, "gold", gold, "imageFlag", imageFlag,
				"image", imgLarge, "imageSmall", imgSmall), handler);
	}

	public void updateResults(KakaoResponseHandler handler, HashMap<String, Integer> boardAndScoreMap,
			int imageFlag, byte[] imgCache, byte[] imgSmall) {
		// The map becomes a nested object under scores, e.g. board b1 with 300 gives {"b1":300}.
		kakao.request("updateResults", params("scores", boardAndScoreMap, "imageFlag", imageFlag,
				"image", imgCache, "imageSmall", imgSmall), handler);
	}

	public void useHeart(KakaoResponseHandler handler, int count) {
		kakao.request("useHeart", params("count", count), handler);
	}
}
