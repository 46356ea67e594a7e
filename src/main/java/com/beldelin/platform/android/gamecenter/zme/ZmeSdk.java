/*
 * Wraps the Zing Me and ZingCredits SDKs in static state. init builds the config, base, user-info
 * client and credits client, and every other method uses those objects, so init must run first.
 * login reuses a valid session token or opens the authorize dialog, then sends the access token to
 * Beldelin.thirdPartyLogin under "zingme". getMeInfo is another path: it fetches the user id and
 * sends a parameter set with a checkcode. pay hands a bill to PayTask, which shows the credits
 * dialog.
 */
package com.beldelin.platform.android.gamecenter.zme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.zing.ZME_Base;
import com.android.zing.ZME_Config;
import com.android.zing.ZME_DialogListener;
import com.android.zing.ZME_Environment;
import com.android.zing.ZME_Error;
import com.android.zing.api.ZME_Me;
import com.android.zing.dialog.ZME_DialogError;
import com.android.zing.lang.LanguageEnum;
import com.android.zingcredits.ZC_Environment;
import com.android.zingcredits.ZC_ZCredits;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZmeSdk {
	/**
	 * These three are set at the end of init and read by getMeInfo to build the checkcode and the
	 * login parameters.
	 */
	public static String appname;
	public static String appid;
	public static String appsecret;
	private static ZME_Config zmeConfig;
	private static ZME_Environment zmeEnvironment;
	private static ZC_Environment zcEnvironment;
	private static LanguageEnum language;
	/**
	 * Overwritten by each getMeInfo reply that gets past the type check.
	 */
	private static String uid;

	/**
	 * These stay null until init runs; the getters below return them as they are.
	 */
	private static ZME_Base zmeBase = null;
	private static ZME_Me zmeMe = null;
	private static ZC_ZCredits zcCredits = null;

	/**
	 * Every failure reaches the listener as -100 "[getInfo error]"; on success the result of
	 * Beldelin.thirdPartyLogin is passed on.
	 */
	public static void getMeInfo(final Context context,
			final String access_token, final boolean showLogoutButton,
			final Beldelin.RegistListener listener) {
		try {
			ZmeSdk.getZME_Me().getInfo(context, access_token,
					new BaseRequestListener() {
						public void onComplete(Object data) {
							try {
								// Requires the exact class JSONObject, because the getClass
								// comparison rejects subclasses as well as null.
								if (data == null
										|| data.getClass() != JSONObject.class) {
									Log.e("BaseRequestListener",
											"getZME_Me().getInfo data is null");
									listener.onComplete(-100, "[getInfo error]", null);
									return;
								}
								JSONObject info = (JSONObject) data;
								// A reply without id gives uid "0".
								uid = "" + info.optInt("id", 0);
								// The checkcode is the MD5 of the fixed prefix followed by uid,
								// appname, appid and appsecret; for example, uid "42", appname
								// "g", appid "1" and appsecret "s" hash
								// "beldelin.zme.auth.pref.key42g1s".
								final String keyMd5 = BeldelinUtil
										.md5("beldelin.zme.auth.pref.key" + uid
												+ appname + appid + appsecret);
								List<String> params = new ArrayList<String>();
								params.add("checkcode\":\"" + keyMd5);
								params.add("appname\":\"" + appname);
								params.add("appid\":\"" + appid);
								params.add("appsecret\":\"" + appsecret);
								params.add("uid\":\"" + uid);
								params.add("access_token\":\"" + access_token);
								String jsonStr = BeldelinUtil.listToJson(params);
								Beldelin.thirdPartyLogin(context, jsonStr,
										"zingme", showLogoutButton, listener);
							} catch (Exception e) {
								listener.onComplete(-100, "[getInfo error]",
										null);
								Log.e("BaseRequestListener",
										"Exception in MeInfoRequestListener.onComplete",
										e);
							}
						}

						@Override
						public void onZmeError(ZME_Error error) {
							Log.e("BaseRequestListener",
									"getZME_Me().getInfo onZmeError");
							listener.onComplete(-100, "[getInfo error]", null);
							// After reporting the error, error code -13 also ends the Zing Me
							// session.
							if (error.getErrorCode() == -13) {
								logout(context);
							}
						}
					});
		} catch (Exception e) {
			// Catches exceptions thrown while starting the request, including the
			// NullPointerException from getZME_Me when init has not run.
			listener.onComplete(-100, "[getInfo error]", null);
			Log.e("com.beldelin.platform.android.gamecenter.zme.ZmeSdk",
					"Exception in getMeInfo", e);
		}
	}

	/**
	 * 获取ZME_Base对象
	 * 
	 * @return zme_base对象
	 */
	public static ZME_Base getZME_Base() {
		return zmeBase;
	}

	/**
	 * 获取ZCredits对象
	 * 
	 * @return zc_zcredits对象
	 */
	public static ZC_ZCredits getZME_Credits() {
		return zcCredits;
	}

	/**
	 * 获取ZME_Me对象
	 * 
	 * @return zme_me对象
	 */
	public static ZME_Me getZME_Me() {
		return zmeMe;
	}

	/**
	 * 初始化ZME服务
	 */
	public static void init(String appname, String appid, String appsecret,
			boolean isDebug, boolean isProduction, boolean isCreditsProduction, int lang) {
		if (isProduction)
			zmeEnvironment = ZME_Environment.PRODUCTION;
		else
			zmeEnvironment = ZME_Environment.DEVELOPMENT;

		if (isCreditsProduction)
			zcEnvironment = ZC_Environment.PRODUCTION;
		else
			zcEnvironment = ZC_Environment.DEVELOPMENT;

		// lang 1 selects CN and 2 selects EN; any other value, including 0, selects VI.
		if (lang == 1) {
			language = LanguageEnum.CN;
		} else if (lang == 2) {
			language = LanguageEnum.EN;
		} else {
			language = LanguageEnum.VI;
		}

		zmeConfig = new ZME_Config(appname, appid, appsecret, zmeEnvironment,
				true, isDebug);
		// The order matters: ZME_Me and ZC_ZCredits are built on this ZME_Base, so they share its
		// config and session.
		zmeBase = new ZME_Base(zmeConfig);
		zmeMe = new ZME_Me(zmeBase);
		zcCredits = new ZC_ZCredits(zmeBase, zcEnvironment);
		zmeBase.setLanguage(language);
		ZmeSdk.appname = appname;
		ZmeSdk.appid = appid;
		ZmeSdk.appsecret = appsecret;
	}

	/**
	 * 判断accesstoken是否有效
	 */
	public static boolean isSessionValid(Context context) {
		// Dereferences zmeBase, so calling this before init throws.
		return zmeBase.isSessionValid(context);
	}

	/**
	 * 登录到指定登录位置
	 */
	public static void login(final Context context,
			final boolean showLogoutButton, final Beldelin.RegistListener listener) {
		// A valid stored session skips the authorize dialog and sends only the current access
		// token.
		if (isSessionValid(context)) {
			List<String> params = new ArrayList<String>();
			params.add("access_token\":\"" + zmeBase.getAccessToken());
			Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(params),
					"zingme", showLogoutButton, listener);
			return;
		}
		// The second argument is a random double as a string, for example "0.4821…", so each
		// authorize call gets a new value.
		zmeBase.authorize((Activity) context, Double.toString(Math.random()),
				new ZME_DialogListener() {
					public void onComplete(Bundle bundle) {
						// Checks the session again after the dialog; if it is still invalid,
						// reports -103 and logs out.
						if (isSessionValid(context)) {
							List<String> params = new ArrayList<String>();
							params.add("access_token\":\""
									+ zmeBase.getAccessToken());
							String jsonStr = BeldelinUtil.listToJson(params);
							Beldelin.thirdPartyLogin(context, jsonStr, "zingme",
									showLogoutButton, listener);
						} else {
							listener.onComplete(-103, "[Login error]", null);
							logout(context);
						}
					}

					// Cancel, dialog error and Zing Me error map to -100, -101 and -102, each with
					// a bracketed message.
					public void onCancel() {
						listener.onComplete(-100, "[Login cancel]", null);
					}

					public void onError(ZME_DialogError e) {
						listener.onComplete(-101, "["
								+ e.getLocalizedMessage() + "]", null);
					}

					public void onZmeError(ZME_Error e) {
						listener.onComplete(-102, "["
								+ e.getLocalizedMessage() + "]", null);
					}
				});
	}

	public static void logout(Context context) {
		zmeBase.logout(context);
	}

	/**
	 * 确认计费
	 */
	public static void pay(Context context, String billName, String billNumber) {
		// A new random nonce is made for each bill; PayTask passes it to requestBill unchanged.
		String nonce = Double.toString(Math.random());
		PayTask payTask = new PayTask((Activity) context,
				ZmeSdk.getZME_Credits(), billName, billNumber, nonce);
		// The "" argument only fills the varargs; doInBackground ignores its parameters.
		payTask.execute("");
	}
}
