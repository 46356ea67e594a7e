/*
 * Connects the OneMobile SDK to Beldelin login and purchase. login starts a new OneMobile sign-in,
 * then hands the result to Beldelin, either as a username/password login or as a third-party
 * login. purchase first gets a Beldelin order id, then opens OneMobile's purchase screen.
 * onActivityResult turns that screen's result code into a message for Beldelin.purchaseClose.
 * login and purchase cast the Context to Activity, so callers must pass an Activity.
 */
package com.beldelin.platform.android.gamecenter.onemobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import me.onemobile.sdk.LoginListener;
import me.onemobile.sdk.OneMobile;
import me.onemobile.sdk.bean.AuthInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OneMobileSdk {

	/**
	 * Reports every outcome through the given RegistListener: the Beldelin login result on
	 * success, -103 on cancel and -104 on failure.
	 */
	public static void login(final Context context,
			final boolean showLogoutButton, final Beldelin.RegistListener listener) {
		final String CLIENT_ID = "me.onemobile.sdk.CLIENT_ID";
		// Signs out first, so the login call below starts from a signed-out OneMobile state.
		OneMobile.logout(context);
		OneMobile.login((Activity) context, new LoginListener() {

			// This two-argument overload does nothing; successful logins are handled only by the
			// overload that also gets AuthInfo.
			@Override
			public void onSucceeded(String userId, String accessToken) {
			}

			@Override
			public void onSucceeded(String userId, String accessToken,
					AuthInfo authInfo) {
				// For auth type "4", the name and pass from AuthInfo are sent to
				// Beldelin.loginRequst as username and userpass, and its result goes to the
				// listener unchanged.
				if ("4".equals(authInfo.getAuthType())) {
					String authName = authInfo.getAuthName();
					String authPass = authInfo.getAuthPass();
					Bundle params = new Bundle();
					params.putString("username", authName);
					params.putString("userpass", authPass);
					Beldelin.loginRequst(context, params,
							new Beldelin.LoginListener() {
								@Override
								public void onComplete(int ret_code,
										String msg, BeldelinEntity data) {
									listener.onComplete(ret_code, msg, data);
								}
							});
				} else {
					// Each entry is a key and a value joined by a quote-colon-quote sequence,
					// which listToJson joins into the JSON for the "onemobile" channel.
					List<String> params = new ArrayList<String>();
					params.add("appid\":\"" + BeldelinUtil.getMetadata(context, CLIENT_ID));
					params.add("token\":\"" + accessToken);
					params.add("uid\":\"" + userId);
					String jsonStr = BeldelinUtil.listToJson(params);
					Beldelin.thirdPartyLogin(context, jsonStr, "onemobile",
							showLogoutButton, listener);
				}
			}

			@Override
			public void onCanceled() {
				listener.onComplete(-103, "登录取消", null);
			}

			@Override
			public void onFailed(int i) {
				// The SDK's int failure code is dropped; callers always get -104.
				listener.onComplete(-104, "登录失败", null);
			}
		});
	}

	/**
	 * On Activity Result.
	 */
	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		String msg = "";
		// Any code not listed leaves msg empty, and purchaseClose is still called with it.
		switch (resultCode) {
		case 100:
			msg = "登录成功";
			break;
		case 110:
			msg = "登录失败";
			break;
		case 0:
			msg = "取消";
			break;
		case 200:
			msg = "充值成功";
			break;
		case 210:
			msg = "充值失败";
			break;
		case 300:
			msg = "现金支付成功";
			break;
		case 310:
			msg = "现金支付失败";
			break;
		case 400: {
			// Only the 400 case reads the intent, taking order_id into the message; for example,
			// "A1" gives "[A1]".
			String order_id = data.getStringExtra("order_id");
			msg = "商品购买成功，订单号: [" + order_id + "]";
		}
			break;
		case 410:
			msg = "商品购买失败";
			break;
		case 1000:
			msg = "服务器错误";
			break;
		default:
			break;
		}
		// Every result code ends here, including the login codes 100 and 110.
		Beldelin.purchaseClose(msg);
		return;
	}

	/**
	 * Buy OneMobile product.
	 */
	public static void purchase(final Context context, final String productName,
			final int productPrice, final String productDescription,
			Beldelin.PurchaseDialogListener listener) {
		// Prepares the purchase dialog before asking for an order, so purchaseClose on any later
		// failure has something to close.
		Beldelin.prepareSingleChannelPurchase(context, productDescription,
				listener);

		Beldelin.getOrder("onemobile", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(final int ret_code, final String msg,
					final BeldelinDataEntity data) {
				// ret_code 0 means Beldelin returned an order; its JSON payload must hold
				// order_id.
				if (ret_code == 0) {
					String returnData = data.getData();
					JSONObject retData;
					try {
						retData = BeldelinUtil.parseJson(returnData);
						final String orderId = retData.getString("order_id");
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The OneMobile purchase runs on the UI thread because this
								// listener may be called elsewhere.
								String CLIENT_ID = "me.onemobile.sdk.CLIENT_ID";
								String appId = BeldelinUtil.getMetadata(
										context, CLIENT_ID);
								// The item id sent to OneMobile is the CLIENT_ID metadata value,
								// three underscores, and the order id; for example, app "abc" and
								// order "17" give "abc___17".
								OneMobile.purchase((Activity) context, appId
										+ "___" + orderId,
										productName, productPrice);
							}
						});
					} catch (JSONException e) {
						// A payload without valid JSON or order_id is reported as a network error,
						// both as a toast and as the close message.
						BeldelinToastUtil.showMessage(context,
								"Network error.Please try again");
						Beldelin.purchaseClose("Network error.Please try again");
					}
				} else {
					// Any non-zero ret_code shows Beldelin's own message and closes the purchase.
					BeldelinToastUtil.showMessage(context,
							msg);
					Beldelin.purchaseClose(msg);
				}
			}
		});
	}
}
