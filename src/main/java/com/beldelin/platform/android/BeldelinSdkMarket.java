/*
 * Forwards a game's login, payment and social calls to the per-partner SDK wrappers, adding
 * Beldelin order handling around each purchase. A purchase runs in two stages: the caller's thread
 * stores the partner order id and, for some partners, a static extra payload in
 * Beldelin.PAY_ORDER_EXT. The order callback then parses the reply and posts the partner call to
 * the UI thread. The kkkwan and baidu payloads are built from values kept in private
 * SharedPreferences files, and the kkkwan flow writes refreshed tokens back into its file. Appota
 * top-up methods skip the order step and start AppotaActivity at once, with the action string
 * selecting the flow.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.jiubang.game2324.InitCallBack;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kkkwan.loginpayweb.callback.AccountCallbackListener;
import com.beldelin.platform.android.gamecenter.anzhi.AnzhiSdk;
import com.beldelin.platform.android.gamecenter.appota.AppotaActivity;
import com.beldelin.platform.android.gamecenter.appota.AppotaHandler;
import com.beldelin.platform.android.gamecenter.appota.AppotaSdk;
import com.beldelin.platform.android.gamecenter.appota.AppotaSdkApi;
import com.beldelin.platform.android.gamecenter.baidu.BaiduSdk;
import com.beldelin.platform.android.gamecenter.baidugame.BaiduGameSdk;
import com.beldelin.platform.android.gamecenter.cmge.CmgeSdk;
import com.beldelin.platform.android.gamecenter.game2324.Game2324Sdk;
import com.beldelin.platform.android.gamecenter.kakao.KakaoSdk;
import com.beldelin.platform.android.gamecenter.keno.KenoSdk;
import com.beldelin.platform.android.gamecenter.kkkwan.kkkWanSdk;
import com.beldelin.platform.android.gamecenter.lexun.LexunSdk;
import com.beldelin.platform.android.gamecenter.line.LineSdk;
import com.beldelin.platform.android.gamecenter.zme.ZmeSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for each partner platform's login, payment and account calls. Most methods
 * hand straight to the matching gamecenter SDK. The pay methods share one flow: store the partner
 * order id, request an order from Beldelin under a channel name, read the returned JSON, then start
 * the partner payment on the UI thread. Any failure before that shows a toast and ends the
 * purchase through Beldelin.purchaseClose with the same message.
 */
public class BeldelinSdkMarket {
	/***************Keno*****************/
	public static void kenoLogin(Context activity, Beldelin.LoginListener callback) {
		// Keno login goes through Beldelin's own doLogin, not a KenoSdk call, so the listener gets
		// whatever doLogin reports.
		Beldelin.doLogin(activity, callback);
	}
	
	/**
	 * Keno purchases are ordered under the channel name "sumsung" and paid through
	 * Beldelin.SUMSUNG_PAYMENT_INTERFACE. The currencyCode and isTest arguments are forwarded to
	 * KenoSdk.pay unchanged.
	 */
	public static void kenoPay(final Context activity, final String productName,
			final String productDesc, final String price,
			final String currencyCode, final Boolean isTest, String partnerOrderId) {
		// The partner order id is stored before getOrder is called, so it is already set when the
		// order request starts.
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("sumsung", new Beldelin.GetOrderListener() {

					@Override
					public void onComplete(int code, String msg,
							BeldelinDataEntity data) {
						// A code of 0 is the only success case. Any other code takes the else
						// branch, which shows msg as given and closes the purchase with it.
						if (code == 0) {
							String s = data.getData();
							try {
								// Only a JSONException is caught here. A reply without an order_id
								// key makes getString throw, so the catch block runs and reports
								// the fixed failure message instead of the server's text.
								JSONObject json = BeldelinUtil.parseJson(s);
								// The Context passed in must be an Activity. The cast happens
								// inside the callback, so a plain Context fails there with
								// ClassCastException, after getOrder has already reported success.
								final String orderId = json
										.getString("order_id");
								((Activity) activity)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {

												// The user id is read from
												// Beldelin.BELDELIN_USER_ENTITY when the runnable
												// runs on the UI thread, not when kenoPay was
												// called.
												KenoSdk.pay(
														activity,
														productName,
														Beldelin.BELDELIN_USER_ENTITY
																.getUserId(),
														productDesc,
														orderId,
														price,
														Beldelin.SUMSUNG_PAYMENT_INTERFACE,
														currencyCode, isTest);
											}
										});

							} catch (JSONException e) {
								// The toast and purchaseClose carry the same fixed text, so the
								// game receives the same message the player sees.
								BeldelinToastUtil
										.showMessage(
												activity,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(activity, msg);
							Beldelin.purchaseClose(msg);
						}
					}
				});
	}

	/***************Appota*****************/
	public static void AppotaLogin(final Activity activity, final String appId,
			final boolean isForce,AppotaHandler handler) {
		// init(activity) returns the api object that setAppotaHandler is chained on. This runs
		// before startActivity, so the handler is already registered when AppotaActivity opens.
		AppotaSdkApi.getInstance().init(activity).setAppotaHandler(handler);
		Intent login = new Intent(activity, AppotaActivity.class);
		// These extras are the whole input AppotaActivity gets for this flow: action "login", the
		// appId and the isForce flag.
		login.putExtra("action", "login");
		login.putExtra("appId", appId);
		login.putExtra("isForce", isForce);
		activity.startActivity(login);
	}
	
	/**
	 * Unlike the top-up variants, a Paypal purchase first requests an order under channel
	 * "appota", and the returned order_id travels to AppotaActivity as an extra.
	 */
	public static void AppotaPaypalPurchase(final Activity activity, String partnerOrderId,
			final AppotaHandler handler) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("appota", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String message,
					BeldelinDataEntity data) {
				if (errorCode == 0) {
					String sData = data.getData();
					try {
						JSONObject jObj = BeldelinUtil.parseJson(sData);
						final String orderId = jObj.getString("order_id");
						// The activity parameter is already typed as Activity here, so no cast is
						// needed before posting to the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// The handler is set inside the runnable, after a successful order
								// reply. A failed order therefore never registers this handler.
								AppotaSdkApi.getInstance().init(activity)
												.setAppotaHandler(handler);
								Intent intent = new Intent(activity,
										AppotaActivity.class);
								// Sets the action to "inAppPaypal". The card and bank purchase
								// methods build the same intent and change only this action
								// string.
								intent.putExtra("action", "inAppPaypal");
								intent.putExtra("noticeURL",
										Beldelin.APPOTA_PAYMENT_INTERFACE);
								intent.putExtra("orderId", orderId);
								activity.startActivity(intent);
							}
						});
					} catch (JSONException e) {
						// The Appota failure text is English, while the other partners use a fixed
						// Chinese message. In both cases the same text goes to the toast and to
						// purchaseClose.
						BeldelinToastUtil.showMessage(activity,
								"Network error.Please try again");
						Beldelin.purchaseClose(
								"Network error.Please try again");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					Beldelin.purchaseClose(message);
				}
			}
		});

	}
	
	/**
	 * Top-up flows request no Beldelin order. AppotaActivity gets only an action and noticeURL, with
	 * no orderId extra.
	 */
	public static void AppotaPaypalBuyTYM(final Activity activity,String partnerOrderId) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Intent intent = new Intent(activity, AppotaActivity.class);
		intent.putExtra("action", "topupPaypal");
		intent.putExtra("noticeURL", Beldelin.APPOTA_PAYMENT_INTERFACE);
		activity.startActivity(intent);
	}

	/**
	 * Card purchase follows the Paypal purchase step for step, with the same channel, the same
	 * reply key and the same failure handling. Only the action extra differs.
	 */
	public static void AppotaCardPurchase(final Activity activity,
			final String partnerOrderId, final AppotaHandler handler) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("appota", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String message,
					BeldelinDataEntity data) {
				if (errorCode == 0) {
					String sData = data.getData();
					try {
						JSONObject jObj = BeldelinUtil.parseJson(sData);
						final String orderId = jObj.getString("order_id");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								AppotaSdkApi.getInstance().init(activity)
												.setAppotaHandler(handler);
								Intent intent = new Intent(activity,
										AppotaActivity.class);
								// The action "inAppCard" is the only value that separates this
								// intent from the Paypal and bank purchase intents.
								intent.putExtra("action", "inAppCard");
								intent.putExtra("noticeURL",
										Beldelin.APPOTA_PAYMENT_INTERFACE);
								intent.putExtra("orderId", orderId);
								activity.startActivity(intent);
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity,
								"Network error.Please try again");
						Beldelin.purchaseClose(
								"Network error.Please try again");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					Beldelin.purchaseClose(message);
				}
			}
		});
	}
	
	/**
	 * Card top-up neither stores a partner order id nor registers a handler, unlike
	 * AppotaPaypalBuyTYM, which stores one. Any handler set by an earlier call on AppotaSdkApi is
	 * not touched here.
	 */
	public static void AppotaCardBuyTYM(Activity activity) {
		Intent intent = new Intent(activity, AppotaActivity.class);
		intent.putExtra("action", "topupCard");
		intent.putExtra("noticeURL", Beldelin.APPOTA_PAYMENT_INTERFACE);
		activity.startActivity(intent);
	}

	/**
	 * Bank purchase repeats the card purchase flow under channel "appota", with action
	 * "inAppBank".
	 */
	public static void AppotaBankPurchase(final Activity activity,
			final String partnerOrderId,final AppotaHandler handler) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("appota", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String message,
					BeldelinDataEntity data) {
				if (errorCode == 0) {
					String sData = data.getData();
					try {
						JSONObject jObj = BeldelinUtil.parseJson(sData);
						final String orderId = jObj.getString("order_id");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								AppotaSdkApi.getInstance().init(activity)
												.setAppotaHandler(handler);
								Intent intent = new Intent(activity,
										AppotaActivity.class);
								intent.putExtra("action", "inAppBank");
								intent.putExtra("noticeURL",
										Beldelin.APPOTA_PAYMENT_INTERFACE);
								intent.putExtra("orderId", orderId);
								activity.startActivity(intent);
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity,
								"Network error.Please try again");
						Beldelin.purchaseClose(
								"Network error.Please try again");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					Beldelin.purchaseClose(message);
				}
			}
		});
	}
	
	/**
	 * Bank top-up mirrors card top-up: no order, no partner order id and no handler, only action
	 * "topupBank" and the notice URL.
	 */
	public static void AppotaBankBuyTYM(Activity activity) {
		Intent intent = new Intent(activity, AppotaActivity.class);
		intent.putExtra("action", "topupBank");
		intent.putExtra("noticeURL", Beldelin.APPOTA_PAYMENT_INTERFACE);
		activity.startActivity(intent);
	}

	/**
	 * SMS purchase does not open AppotaActivity. After the order reply it calls inAppSMS on the
	 * api object with the notice URL and the new order id.
	 */
	public static void AppotaSmsPurchase(final Activity activity,
			final String partnerOrderId,final AppotaHandler handler) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("appota", new Beldelin.GetOrderListener() {
			@Override
			public void onComplete(int errorCode, String message,
					BeldelinDataEntity data) {
				if (errorCode == 0) {
					String sData = data.getData();
					try {
						JSONObject jObj = BeldelinUtil.parseJson(sData);
						final String orderId = jObj.getString("order_id");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// init(activity) runs on the UI thread here. The same returned
								// object receives both the handler and the inAppSMS call.
								AppotaSdkApi appota = AppotaSdkApi.getInstance().init(activity);
								appota.setAppotaHandler(handler);
								appota.inAppSMS(Beldelin.APPOTA_PAYMENT_INTERFACE,orderId);
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity,
								"Network error.Please try again");
						Beldelin.purchaseClose(
								"Network error.Please try again");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, message);
					Beldelin.purchaseClose(message);
				}
			}
		});
	}
	
	/**
	 * SMS top-up calls topupSMS directly; no Beldelin order is requested.
	 */
	public static void AppotaSmsBuyTYM(Activity activity,AppotaHandler handler) {
		// The handler is set on the initialised api object before topupSMS is called on that same
		// object.
		AppotaSdkApi pay = AppotaSdkApi.getInstance().init(activity);
		pay.setAppotaHandler(handler);
		pay.topupSMS(Beldelin.APPOTA_PAYMENT_INTERFACE);
	}

	/**
	 * The appota2 methods form a second Appota path built on AppotaSdk rather than AppotaSdkApi.
	 * Init passes both the config and the payment interface along with the app credentials,
	 * orientation flag and listener.
	 */
	public static void appota2Init(Context activity, String appId, String appKey,
			boolean isLandscape, Beldelin.RegistListener callback) {
		AppotaSdk.init(activity, Beldelin.APPOTA_CONFIG_INTERFACE, Beldelin.APPOTA_PAYMENT_INTERFACE,
				appId, appKey, isLandscape, callback);
	}

	/**
	 * Login, logout, user info and finish forward directly, with no Beldelin order or preference
	 * handling.
	 */
	public static void appota2Login(Context activity) {
		AppotaSdk.login(activity);
	}

	public static void appota2Logout() {
		AppotaSdk.logout();
	}

	public static void appota2ShowUserInfo() {
		AppotaSdk.showUserInfo();
	}

	public static void appota2Finish() {
		AppotaSdk.finish();
	}

	/**
	 * productId is read from Beldelin.PRODUCT_ID when appota2Pay is called, not when the order reply
	 * arrives.
	 */
	public static void appota2Pay(final Context activity, String partnerOrderId) {
		final String productId = Beldelin.PRODUCT_ID;
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("appota", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity data) {
				if (code == 0) {
					String s = data.getData();
					try {
						JSONObject json = BeldelinUtil.parseJson(s);
						final String orderId = json.getString("order_id");
						((Activity) activity).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The pay payload joins the order id and the product id with three
								// underscores. For example, order "A17" and product "p5" give
								// "A17___p5".
								AppotaSdk.pay(orderId + "___" + productId);
							}
						});

					} catch (JSONException e) {
						BeldelinToastUtil
								.showMessage(
										activity,
										"生成订单失败，请稍后再试");
						Beldelin.purchaseClose(
										"生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, msg);
					Beldelin.purchaseClose(msg);
				}
			}
		});
	}

	/***************2324*****************/
	public static void game2324Init(Context activity, final int appId,
			final int channelId,final InitCallBack callBack) {
		// appId and channelId are ints here and are passed to Game2324Sdk.init as given, together
		// with the InitCallBack.
		Game2324Sdk.init(activity, appId, channelId,callBack);
	}

	/**
	 * The order is requested under channel "2324". The float price is then passed to
	 * Game2324Sdk.pay next to the Beldelin order id.
	 */
	public static void game2324Pay(final Context activity, final float price,
			String partnerOrderId) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("2324", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity data) {
				if (code == 0) {
					String s = data.getData();
					try {
						JSONObject json = BeldelinUtil.parseJson(s);
						final String orderId = json.getString("order_id");
						((Activity) activity).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Game2324Sdk.pay(activity, price, orderId);
							}
						});

					} catch (JSONException e) {
						BeldelinToastUtil
								.showMessage(
										activity,
										"生成订单失败，请稍后再试");
						Beldelin.purchaseClose(
										"生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, msg);
					Beldelin.purchaseClose(msg);
				}
			}
		});

	}
	
	public static void game2324Login(final Context activity,
			final boolean showPaperButton,
			final Beldelin.RegistListener callback) {
		Game2324Sdk.login(activity, showPaperButton, callback);
	}
	
	public static void game2324Logout() {
		Game2324Sdk.logout();
	}

	/***************lexun****************/
	public static void lexunInit(Context activity,String appId,String appKey) {
		LexunSdk.init(activity,appId,appKey);
	}
	
	public static void lexunLogin(Context activity,boolean showCloseButton,Beldelin.RegistListener listener) {
		LexunSdk.login(activity,showCloseButton,listener);
	}
	
	/**
	 * Lexun purchases pass only the order id and Beldelin.LEXUN_PAYMENT_INTERFACE. This method
	 * takes no price or product argument.
	 */
	public static void lexunPay(final Context activity,String partnerOrderId) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		Beldelin.getOrder("lexun",
				new Beldelin.GetOrderListener() {
					@Override
					public void onComplete(int errorCode, String message,
							BeldelinDataEntity data) {
						if (errorCode == 0) {
							String sData = data.getData();
							try {
								JSONObject jObj = BeldelinUtil.parseJson(sData);
								final String orderId = jObj
										.getString("order_id");
								((Activity) activity)
										.runOnUiThread(new Runnable() {
											public void run() {
												LexunSdk.pay(activity,orderId,Beldelin.LEXUN_PAYMENT_INTERFACE);
											}
										});
							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												activity,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(activity, message);
							Beldelin.purchaseClose(message);
						}
					}
				});
	}

	/***************line****************/
	public static void lineInit(Context activity) {
		LineSdk.init(activity);
	}

	public static void lineLogin(Context activity, boolean isLandscape, Beldelin.RegistListener callback) {
		LineSdk.login(activity, isLandscape, callback);
	}

	public static void lineLogout() {
		LineSdk.logout();
	}
	
	/**
	 * zingMeInit takes no Context. The app name, id, secret, the three flags and lang go straight
	 * to ZmeSdk.init.
	 */
	public static void zingMeInit(String appname,String appid,String appsecret,boolean isDebug,boolean isProduction,boolean isCreditsProduction,int lang) {
		ZmeSdk.init(appname, appid, appsecret,isDebug,isProduction,isCreditsProduction,lang);
	}
	
	public static void zingMeLogout(final Context activity) {
		ZmeSdk.logout(activity);

	}
	
	/**
	 * The item fields reach the server only through PAY_ORDER_EXT. ZmeSdk.pay later gets just
	 * productName and the encodedData from the order reply.
	 */
	public static void zingMePay(final Context activity,
			final String productName, final String itemIds,
			final String itemNames, final String itemQuantities,
			final String itemPrices, final String amount, String partnerOrderId) {
		Beldelin.setPartenersOrderId(partnerOrderId);
		// Each entry is a key, the ":" separator and a raw value; for example, itemIds "3,7" gives
		// itemIDs":"3,7. BeldelinUtil.listToJson turns the whole list into the stored text.
		List<String> ext = new ArrayList<String>();
		ext.add("zingMeFlag\":\"android_"
				+ Beldelin.PRODUCT_ID);
		ext.add("itemIDs\":\"" + itemIds);
		ext.add("itemNames\":\"" + itemNames);
		ext.add("itemQuantities\":\"" + itemQuantities);
		ext.add("itemPrices\":\"" + itemPrices);
		ext.add("amount\":\"" + amount);
		// PAY_ORDER_EXT is a static field. It is set here before getOrder is called, and it is
		// overwritten by the next pay method that builds its own ext list (kkkwanPay or baiduPay).
		Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(ext);

		Beldelin.getOrder("zingme",
				new Beldelin.GetOrderListener() {
					@Override
					public void onComplete(int errorCode, String message,
							BeldelinDataEntity data) {
						if (errorCode == 0) {
							String s = data.getData();
							try {
								JSONObject json = BeldelinUtil.parseJson(s);
								// This reply is read for encodedData rather than order_id. A reply
								// without that key takes the catch path.
								final String encodedData = json
										.getString("encodedData");
								((Activity) activity)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												ZmeSdk.pay(activity,
														productName,
														encodedData);

											}
										});

							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												activity,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(activity, message);
							Beldelin.purchaseClose(message);
						}
					}
				});
	}
	
	public static void zingMeLogin(final Context activity,final boolean isLandscape,final Beldelin.RegistListener callback) {
		ZmeSdk.login(activity,isLandscape,callback);
	}
	
	public static void cmgeInit(Context activity) {
        CmgeSdk.init(activity);
    }

    /**
     * partnerId is passed to CmgeSdk.login unchanged, together with the orientation flag and the
     * listener.
     */
    public static void cmgeLogin(final Context activity,String partnerId,final boolean isLandscape,final Beldelin.RegistListener callback) {
    	CmgeSdk.login(activity, partnerId, isLandscape, callback);
    }

    public static void cmgeRecycle() {
        CmgeSdk.recycle();
    }

    /**
     * money, tradeName, count, tradeDesc and customInfoLen go to CmgeSdk.purchase as given, and
     * the Handler is forwarded unchanged. productName is used only inside the certificate string.
     */
    public static void cmgePurchase(final Context activity, final String productName, final int money, final String tradeName, final int count, final String tradeDesc, final int customInfoLen, String partnerOrderId, final Handler handler) {
    	Beldelin.setPartenersOrderId(partnerOrderId);
        Beldelin.getOrder("cmge",
    			new Beldelin.GetOrderListener() {
    				@Override
    				public void onComplete(int errorCode, String message,
    						BeldelinDataEntity data) {
    					if (errorCode == 0) {
    						String sData = data.getData();
    						try {
    							JSONObject jObj = BeldelinUtil.parseJson(sData);
    							final String orderId = jObj
    									.getString("order_id");
    		                    // The certificate joins the order id and the product name with
    		                    // three underscores. For example, order "A17" and product "gems"
    		                    // give "A17___gems". It is built on the callback thread before the
    		                    // runnable is posted.
    		                    final String certificate = orderId + "___" + productName;
    							((Activity) activity)
    									.runOnUiThread(new Runnable() {
    										public void run() {
    		                                    CmgeSdk.purchase(money, tradeName, count, tradeDesc, customInfoLen, certificate, handler);										
    										}
    									});
    						} catch (JSONException e) {
    							BeldelinToastUtil
    									.showMessage(
    											activity,
    											"生成订单失败，请稍后再试");
    							Beldelin.purchaseClose(
    											"生成订单失败，请稍后再试");
    						}
    					} else {
    						BeldelinToastUtil.showMessage(activity, message);
    						Beldelin.purchaseClose(message);
    					}
    				}
    			});
    }
    
    /**
     * There are two overloads. This one passes an explicit width and height, while the one below
     * calls CmgeSdk.showFloatView with the Context alone.
     */
    public static void cmgeShowFloatView(Context activity, int width, int height) {
        CmgeSdk.showFloatView(activity, width, height);
    }

    public static void cmgeShowFloatView(Context activity) {
        CmgeSdk.showFloatView(activity);
    }

    public static void cmgeRemoveFloatView() {
        CmgeSdk.removeFloatView();
    }

    /***************anzhi****************/
    public static void anzhiPay(final Context activity, final String orderName, final String orderDetail, final float amount,
            final String loginAccount, String partnerOrderId) {
    	Beldelin.setPartenersOrderId(partnerOrderId);
    	// Anzhi orders use channel "anzhi". loginAccount and the float amount pass through to
    	// AnzhiSdk.pay alongside the order id.
    	Beldelin.getOrder("anzhi", new Beldelin.GetOrderListener() {

					@Override
					public void onComplete(int code, String msg,
							BeldelinDataEntity data) {
						if (code == 0) {
							String s = data.getData();
							try {
								JSONObject json = BeldelinUtil.parseJson(s);
								final String orderId = json
										.getString("order_id");
								((Activity) activity)
										.runOnUiThread(new Runnable() {
			
											@Override
											public void run() {
			
												AnzhiSdk.pay(activity, orderName, orderDetail, amount,
									                    loginAccount, orderId);
											}
										});
			
							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												activity,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(activity, msg);
							Beldelin.purchaseClose(msg);
						}
					}
				});
    }

       /***************kkkWan****************/
    public static void kkkwanLogin(Context activity, String agentId, String imei, boolean isShowQuickLogin, Beldelin.RegistListener callback){
    	// The Beldelin MOBILE_CENTER_URL is passed to kkkWanSdk ahead of the caller's values.
    	kkkWanSdk.login(activity, Beldelin.MOBILE_CENTER_URL, agentId, imei,isShowQuickLogin, callback);
    }
    
    public static void kkkwanExit(Context activity){
    	// This pref file is the same one kkkwanPay reads and writes. If no uid was ever stored, an
    	// empty string is passed.
    	SharedPreferences pref = activity.getSharedPreferences("beldelin.kkkwan.auth.pref.key", Context.MODE_PRIVATE);
    	String header = pref.getString("uid", "");
    	kkkWanSdk.exit(activity, header);
    }
    
    public static void kkkwanShowAccount(Context activity, AccountCallbackListener listener){
    	kkkWanSdk.showAccount(activity, listener);
    }
    
    public static void kkkwanPay(final Context context, final String amount, final String vip, final float price, String partnerOrderId) {
    	Beldelin.setPartenersOrderId(partnerOrderId);
        
    	// Reads the stored auth values once, on the caller's thread. Missing keys become empty
    	// strings and are still sent.
    	final SharedPreferences pref = context.getSharedPreferences("beldelin.kkkwan.auth.pref.key", Context.MODE_PRIVATE);
    	final String clientId = pref.getString("client_id", "");
    	final String fromId = pref.getString("fromid", "");
		final String uId = pref.getString("uid", "");
    	String accessToken = pref.getString("access_token", "");
    	String refreshToken = pref.getString("refresh_token", "");
    	
    	List<String> ext = new ArrayList<String>();
    	// The amount argument is stored under areaid and vip under areaName. The notify URL, both
    	// tokens and the stored ids travel in the same ext list.
    	ext.add("access_token\":\"" + accessToken);
    	ext.add("refresh_token\":\"" + refreshToken);
    	ext.add("areaid\":\"" + amount);
    	ext.add("areaName\":\"" + vip);
    	ext.add("fromid\":\"" + fromId);
    	ext.add("client_id\":\"" + clientId);
    	ext.add("notifyUrl\":\"" + Beldelin.KKKWAN_PAYMENT_INTERFACE);
    	ext.add("uid\":\"" + uId);
		Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(ext);
    	// Channel "kkkwan". The ext list was stored in PAY_ORDER_EXT just before this call.
    	Beldelin.getOrder("kkkwan", new Beldelin.GetOrderListener() {

					@Override
					public void onComplete(int code, String msg,
							BeldelinDataEntity data) {
						if (code == 0) {
							String s = data.getData();
							try {
								JSONObject json = BeldelinUtil.parseJson(s);
								final String orderId = json
										.getString("order_id");
								// All four keys are read before anything is saved. If sign,
								// access_token or refresh_token is missing, the catch path runs
								// and the stored tokens stay unchanged.
								final String sign = json
										.getString("sign");
								final String access_token = json
										.getString("access_token");
								final String refresh_token = json
										.getString("refresh_token");
								// orderSn joins the order id and the stored client id with one
								// underscore. For example, order "A17" and client "c9" give
								// "A17_c9", and an unset client id gives "A17_".
								final String orderSn = orderId+"_"+clientId;
								// commit writes the returned tokens back synchronously before the
								// pay call is posted. The next kkkwanPay therefore reads the new
								// tokens into its ext list.
								pref.edit().putString("access_token", access_token).putString("refresh_token", refresh_token).commit();
								((Activity) context)
										.runOnUiThread(new Runnable() {
			
											@Override
											public void run() {
			
												// fromId and uId are the values read when kkkwanPay
												// began, while access_token is the one just
												// returned. The empty string argument is passed as
												// is.
												kkkWanSdk.pay(context,fromId,uId,amount,vip,sign,Beldelin.KKKWAN_PAYMENT_INTERFACE,access_token, "", orderSn, price);
											}
										});
			
							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												context,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(context, msg);
							Beldelin.purchaseClose(msg);
						}
					}
				});
    }

    /***************baidu game****************/   
    public static void baiduGameInit(Context context, String appId, String appKey, boolean showPaperButton) {
        BaiduGameSdk.init(context, appId, appKey, showPaperButton);
    }
    
    public static void baiduGameLogin(Context context, boolean showPaperButton, Beldelin.RegistListener callback) {
        BaiduGameSdk.login(context, showPaperButton, callback);
    }
    
    /**
     * rate, productName and productDesc are passed through unchanged, with the order id obtained
     * under channel "baidugame".
     */
    public static void baiduGamePay(final Context context, final int rate, final String productName, final String productDesc, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);
        Beldelin.getOrder("baidugame", new Beldelin.GetOrderListener() {

					@Override
					public void onComplete(int code, String msg,
							BeldelinDataEntity data) {
						if (code == 0) {
							String s = data.getData();
							try {
								JSONObject json = BeldelinUtil.parseJson(s);
								final String orderId = json
										.getString("order_id");
								((Activity) context)
										.runOnUiThread(new Runnable() {
			
											@Override
											public void run() {
												BaiduGameSdk.pay(context, rate, productName, productDesc, orderId);
											}
										});
			
							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												context,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(context, msg);
							Beldelin.purchaseClose(msg);
						}
					}
				});
        
    }

    /***************baidu****************/
    public static void baiduInit(Context context,boolean isOrientationLand,String baiduAppId,String baiduAppKey) {
    	BaiduSdk.init(context, isOrientationLand, baiduAppId, baiduAppKey);
    }
    
    public static void baiduLogin(Context context, boolean isOrientationLand, Beldelin.RegistListener callback) {
    	BaiduSdk.login(context, isOrientationLand, callback);
    }
    
    public static void baiduPay(final Context context,final int rate, String partnerOrderId) {
        Beldelin.setPartenersOrderId(partnerOrderId);
		// The appid sent in PAY_ORDER_EXT comes from the baidu auth preference file and defaults
		// to an empty string when none is stored.
		SharedPreferences pref = context.getSharedPreferences("beldelin.baidu.auth.pref.key", Context.MODE_PRIVATE);
		String appid = pref.getString("appid", "");
		List<String> ext = new ArrayList<String>();
		ext.add("appid\":\"" + appid);
    	Beldelin.PAY_ORDER_EXT = BeldelinUtil.listToJson(ext);
    	Beldelin.getOrder("baidu", new Beldelin.GetOrderListener() {

					@Override
					public void onComplete(int code, String msg,
							BeldelinDataEntity data) {
						if (code == 0) {
							String s = data.getData();
							try {
								JSONObject json = BeldelinUtil.parseJson(s);
								final String orderId = json.getString("order_id");
								((Activity) context)
										.runOnUiThread(new Runnable() {
			
											@Override
											public void run() {
			
												// The literal 1 and the rate argument are passed to
												// BaiduSdk.pay ahead of the order id and
												// Beldelin.BAIDU_PAYMENT_INTERFACE. rate is used
												// nowhere else.
												BaiduSdk.pay(context, 1, rate, orderId, Beldelin.BAIDU_PAYMENT_INTERFACE);
											}
										});
			
							} catch (JSONException e) {
								BeldelinToastUtil
										.showMessage(
												context,
												"生成订单失败，请稍后再试");
								Beldelin.purchaseClose(
												"生成订单失败，请稍后再试");
							}
						} else {
							BeldelinToastUtil.showMessage(context, msg);
							Beldelin.purchaseClose(msg);
						}
					}
				});
    }

    /**********************kakao**************************/
    public static void kakaoInit(Context context, String appKey, String appSecretKey, Kakao.LogLevel logLevel, Handler handler) {
		// Every kakao method below goes through KakaoSdk.getInstance(). Init passes the key pair,
		// log level and Handler to the instance returned there.
		KakaoSdk.getInstance().init(context, appKey, appSecretKey, logLevel, handler);
	}

	public static void kakaoOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Passes the host activity's request code, result code and result Intent on to KakaoSdk
		// unchanged.
		KakaoSdk.getInstance().onActivityResult(context, requestCode, resultCode, data);
	}

	public static void kakaoAcceptAllMessages(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().acceptAllMessages(handler);
	}

	public static void kakaoAcceptMessage(KakaoResponseHandler handler, String receiverId) {
		KakaoSdk.getInstance().acceptMessage(handler, receiverId);
	}

	public static void kakaoDeleteMe(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().deleteMe(handler);
	}

	public static void kakaoFriends(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().friends(handler);
	}

	/**
	 * Returns the Kakao object held by KakaoSdk. This is the only method in the class that returns
	 * a value.
	 */
	public static Kakao kakaoGetKakao() {
		return KakaoSdk.getInstance().getKakao();
	}

	public static void kakaoLoadGameFriends(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().loadGameFriends(handler);
	}

	public static void kakaoLoadGameInfo(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().loadGameInfo(handler);
	}

	public static void kakaoLoadGameMe(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().loadGameMe(handler);
	}

	public static void kakaoLoadGameMessages(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().loadGameMessages(handler);
	}

	public static void kakaoLoadLeaderboard(KakaoResponseHandler handler, String boardId) {
		KakaoSdk.getInstance().loadLeaderboard(handler, boardId);
	}

	/**
	 * isSilent is a primitive while autoLogin is a boxed Boolean, so a null autoLogin can be
	 * passed through to KakaoSdk.login.
	 */
	public static void kakaoLogin(Context activity, boolean isSilent, Boolean autoLogin, Beldelin.RegistListener loginListener) {
		KakaoSdk.getInstance().login(activity, isSilent, autoLogin, loginListener);
	}

	public static void kakaoLogout(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().logout(handler);
	}

	public static void kakaoMessageBlock(KakaoResponseHandler handler, boolean blockFlag) {
		KakaoSdk.getInstance().messageBlock(handler, blockFlag);
	}

	public static void kakaoPostStory(KakaoResponseHandler handler, String message, String url, boolean write,
	                                  ArrayList<Map<String, String>> metaInfoArray) {
		// The metaInfoArray list and the write flag are forwarded unchanged with the message and
		// url.
		KakaoSdk.getInstance().postStory(handler, message, url, write, metaInfoArray);
	}

	public static void kakaoSendGameMessage(Context activity, KakaoResponseHandler handler, String templateId,
	                                        String title, String description, int imageWidth, byte[] byteImage, List<Map<String, String>> params) {
		// imageWidth and the raw image bytes are forwarded with the template id and the params
		// list unchanged.
		KakaoSdk.getInstance().sendGameMessage(activity, handler, templateId, title, description, imageWidth, byteImage, params);
	}

	public static void kakaoSendInviteMessage(Context activity, KakaoResponseHandler handler, String templateId,
	                                          boolean flagSendToMsg, String inviteUrl, List<Map<String, String>> params) {
		KakaoSdk.getInstance().sendInviteMessage(activity, handler, templateId, flagSendToMsg, inviteUrl, params);
	}

	public static void kakaoSendLinkMessage(Context activity, KakaoResponseHandler handler, String templateId,
	                                        boolean flagSendToMsg, String imageUrl, HashMap<String, Object> params) {
		// Unlike the other send methods, link messages take a HashMap<String, Object> of params
		// and an image URL.
		KakaoSdk.getInstance().sendLinkMessage(activity, handler, templateId, flagSendToMsg, imageUrl, params);
	}

	public static void kakaoSendMessage(Context activity, KakaoResponseHandler handler, String templateId,
	                                    boolean flagSendToMsg, String url, List<Map<String, String>> params) {
		KakaoSdk.getInstance().sendMessage(activity, handler, templateId, flagSendToMsg, url, params);
	}

	public static void kakaoSendPaymentInfo(KakaoResponseHandler handler, String productName, float price,
	                                        String itemCurrency) {
		// Only reports payment info to KakaoSdk. Unlike the pay methods above, no Beldelin order
		// is requested and no partner order id is stored.
		KakaoSdk.getInstance().sendPaymentInfo(handler, productName, price, itemCurrency);
	}

	public static void kakaoSendPushMessage(String templateId, String messageString, String backUrl,
	                                        KakaoResponseHandler handler) {
		KakaoSdk.getInstance().sendPushMessage(templateId, messageString, backUrl, handler);
	}

	public static void kakaoStartPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> cls, Bitmap bitmap) {
		KakaoSdk.getInstance().startPostStoryActivity(handler, activity, cls, bitmap);
	}

	public static void kakaoUnregister(KakaoResponseHandler handler) {
		KakaoSdk.getInstance().unregister(handler);
	}

	public static void kakaoUpdateMe(KakaoResponseHandler handler, int level, int gold, byte[] userImage, byte[] imageSmall) {
		// level, gold and both image byte arrays are forwarded as given. No size or null check
		// happens here.
		KakaoSdk.getInstance().updateMe(handler, level, gold, userImage, imageSmall);
	}

	public static void kakaoUpdateResult(KakaoResponseHandler handler, String boardId, int gold, int imageFlag, byte[] imgLarge,
	                                     byte[] imgSmall) {
		KakaoSdk.getInstance().updateResult(handler, boardId, gold, imageFlag, imgLarge, imgSmall);
	}

	public static void kakaoUpdateResults(KakaoResponseHandler handler, HashMap<String, Integer> boardAndScoreMap,
	                                      int imageFlag, byte[] imgCache, byte[] imgSmall) {
		// Sends several board scores in one call through the map, where kakaoUpdateResult sends a
		// single boardId and gold value.
		KakaoSdk.getInstance().updateResults(handler, boardAndScoreMap, imageFlag, imgCache, imgSmall);
	}

	public static void kakaoUseHeart(KakaoResponseHandler handler, int count) {
		// count is forwarded to useHeart as given, with no range check in this method.
		KakaoSdk.getInstance().useHeart(handler, count);
	}
}
