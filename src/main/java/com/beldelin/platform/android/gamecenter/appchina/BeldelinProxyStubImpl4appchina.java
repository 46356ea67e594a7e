/*
 * Connects the Beldelin platform's proxy-stub interface to the AppChina account SDK and the
 * iapppay payment SDK. init must run first: it stores the shared BeldelinProxy, whose metadata
 * every later method reads for orientation, app ids, keys and feature flags. Login opens the
 * AppChina login screen and, on success, passes the account to Beldelin.thirdPartyLogin. The
 * loginPending flag, read in onResume, turns a login screen that closes without any callback into
 * a cancel result. A purchase first fetches an order from Beldelin, then signs a PayRequest and
 * starts payment on the UI thread.
 */
package com.beldelin.platform.android.gamecenter.appchina;

import android.app.Activity;
import android.content.Intent;

import com.appchina.model.ErrorMsg;
import com.appchina.model.LoginErrorMsg;
import com.appchina.usersdk.Account;
import com.appchina.usersdk.AccountCenterListener;
import com.appchina.usersdk.AccountCenterOpenShopListener;
import com.appchina.usersdk.AccountManager;
import com.appchina.usersdk.CallBackListener;
import com.appchina.usersdk.OnCancelledListener;
import com.appchina.usersdk.OpenShopResult;
import com.appchina.usersdk.YYHToolBar;
import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BeldelinProxyStubImpl4appchina implements BeldelinProxyStub {
	/**
	 * Created at most once, after the first successful login and only when the showToolBar flag is
	 * set, then shown after every later login and hidden in onDestroy.
	 */
	YYHToolBar toolBar;
	
	BeldelinProxy proxy;
	
	private Beldelin.LoginListener loginListener;
	/**
	 * True from the moment the login screen opens until an SDK callback answers; if onResume still
	 * sees it true, the user left the login screen without a result.
	 */
	private boolean loginPending = false;

	//帐号中心监听器
	private AccountCenterListener accountCenterListener = new AccountCenterListener() {
		@Override
		public void onExitLogin(Activity activity) {
		}

		@Override
		public void onExSuccess(Activity activity, int type) {
		}
	};
	
	// 充值中心监听器
	private AccountCenterOpenShopListener openShopListener = new AccountCenterOpenShopListener() {
		@Override
		public void onError(Activity activity, ErrorMsg msg) {
		}

		@Override
		public void onSuccess(Activity activity, OpenShopResult result) {
			// Closes the shop activity the SDK passes in once a top-up succeeds; errors leave it
			// open.
			activity.finish();
		}
	};

	@Override
	public void doLogin(final Activity activity, final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "login");
		loginListener = listener;
		loginPending = true;
		
		// 0为横屏，1为竖屏
		int orientation = 1;
		// Orientation is 1 unless the isLandScape flag is true, in which case it is 0.
		if (proxy.getMetaData().getBoolean("Beldelin.appchina.isLandScape")) {
			orientation = 0;
		}
		
		AccountManager.openYYHLoginActivity(activity, orientation, new CallBackListener() {
			// 登录成功时回调
			@Override
			public void onLoginSuccess(Activity loginActivity, Account account) {
				List<String> params = new ArrayList<String>();
				// Each entry already carries the quote-colon-quote separator between key and
				// value, so the list holds ready-made key/value fragments for listToJson.
				params.add("appid\":\"" + proxy.getMetaData().get("APPCHINA_ACCOUNT_APPID"));
				params.add("uid\":\"" + account.userId);
				params.add("token\":\"" + account.ticket);
				String data = BeldelinUtil.listToJson(params);
				BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
				Beldelin.thirdPartyLogin(activity, data, "appchina", Beldelin.DEBUG_MODE, new Beldelin.RegistListener() {
					@Override
					public void onComplete(int code, String msg, BeldelinEntity data) {
						BeldelinToastUtil.hideProgressDialog();
						listener.onComplete(code, msg, data);
					}
				});
				// Cleared before the login activity finishes, so the onResume that follows does
				// not report a cancel.
				loginPending = false;
				loginActivity.finish();
				
				if (toolBar == null && proxy.getMetaData().getBoolean("Beldelin.appchina.showToolBar")) {
					toolBar = new YYHToolBar(activity, 2, 0, 1, false, 
							accountCenterListener, true, openShopListener, true);
				}
				if (toolBar != null) {
					toolBar.show();
				}
			}
			// 登录出错时回调
			@Override
			public void onLoginError(Activity activity, LoginErrorMsg msg) {
				loginPending = false;
				// -102 is sent for a login error and -101 for a request error, so callers can tell
				// these apart from the -100 cancel sent by onResume.
				listener.onComplete(-102, "登录失败", null);
				activity.finish();
			}

			// 请求出错时回调
			@Override
			public void onError(Activity activity, ErrorMsg msg) {
				loginPending = false;
				listener.onComplete(-101, "登录错误", null);
				activity.finish();
			}
			
		}
		, true);
	}

	@Override
	public void exit(Activity activity, final Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "exit");
		// Shows no platform exit dialog and hands control straight back through onNodialog.
		callback.onNodialog();
	}

	@Override
	public void init(Activity activity, final Beldelin.initCallback callback) {
		// Every other method that reads metadata uses this field, so calling any of them before
		// init dereferences null.
		proxy = BeldelinProxy.getInstance();
	    BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "init");
	    int orientation = 1;
	    if (proxy.getMetaData().getBoolean("Beldelin.appchina.isLandScape")) {
	    	orientation = 0;
	    }
	    SDKApi.init(activity, orientation, String.valueOf(proxy.getMetaData().get("Beldelin.appchina.appid")));
	    
	    AccountManager.initSetting(activity);
	    callback.onComplete(0, "finish");
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onActivityResult: requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
	}
	
	@Override
	public void onCreate(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onCreate");
	}
	
	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onDestroy");
		if (toolBar != null) {
			toolBar.hide();
		}
	}
	
	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onResume");
		// Only one cancel is reported per login attempt because the flag is reset before the
		// listener is notified.
		if (loginPending) {
			loginPending = false;
			if (loginListener != null) {
				loginListener.onComplete(-100, "取消登录", null);
			}
		}
	}
	
	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "onStop");
	}

	@Override
	public void purchase(final Activity activity, final String waresId, final int price, int quantity, 
			String cpOrderId,	final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "purchase:" + waresId + "," + price + "," + quantity + "," + cpOrderId);
	    // The caller's purchase listener is registered with Beldelin here, before the order
	    // request, under the caller's cpOrderId.
	    Beldelin.prepareSingleChannelPurchase(activity, cpOrderId, listener);
		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		Beldelin.getOrder("appchina", new Beldelin.GetOrderListener(){
			@Override
			public void onComplete(int code, String msg, BeldelinDataEntity entity) {
				BeldelinToastUtil.hideProgressDialog();
				if (code == 0) {
					try {
						final String data = entity.getData();
						final JSONObject o = BeldelinUtil.parseJson(data);
						// getString throws when order_id is missing, which ends in the catch below
						// with code -1.
						final String orderId = o.getString("order_id");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// optInt yields 0 when wares_id is absent or not a number, so "0"
								// selects the caller's waresId; either value must be numeric
								// because it is parsed with Integer.parseInt.
								String origWaresId = String.valueOf(o.optInt("wares_id"));
								if ("0".equals(origWaresId)) {
									origWaresId = waresId;
								}
								
								PayRequest payRequest = new PayRequest();
								//添加post参数
								payRequest.addParam("notifyurl", Beldelin.APPCHINA_PAYMENT_INTERFACE);
								payRequest.addParam("appid", String.valueOf(proxy.getMetaData().get("Beldelin.appchina.appid")));
								payRequest.addParam("waresid", Integer.parseInt(origWaresId));
								// Quantity is always sent as 1, whatever quantity the caller
								// passed, and exorderno carries the order_id from the server
								// response.
								payRequest.addParam("quantity", 1);
								payRequest.addParam("exorderno", orderId);
								payRequest.addParam("price", price);
								payRequest.addParam("cpprivateinfo", "");
								
								String appKey = proxy.getMetaData().getString("Beldelin.appchina.appkey");
								//最新参数签名生成，优先调用
								String signature = "";
								try {
									Class<?> cls = payRequest.getClass();  
								    //取得带参数的方法  
								    Method method = cls.getDeclaredMethod("genSignedUrlParamString", String.class);  
								    if (method != null) {
								    	signature = (String) method.invoke(payRequest, appKey);
								    }
								} catch (Exception ex) {
								}
								
								//使用老版签名生成方法
								if ("".equals(signature)) {
									try {
										Class<?> cls = payRequest.getClass();  
									    //取得带参数的方法  
									    Method method = cls.getDeclaredMethod("genSignedOrdingParams", String.class);  
									    if (method != null) {
									    	signature = (String) method.invoke(payRequest, appKey);
									    }
									} catch (Exception ex) {
									}									
								}
								
								BeldelinUtil.logd("KunlunProxyStubImpl4appchina", signature);
								
								// 调用立即购买接口
								SDKApi.startPay(activity, signature, new IPayResultCallback(){
									@Override
									public void onPayResult(int resultCode, String signValue, String resultInfo) {
										// Only result code 1001, handled here as a successful
										// payment, notifies the proxy's purchaseListener with the
										// order id; the caller's dialog listener is told 0 on
										// every result.
										if (1001 == resultCode) {
											// 支付成功处理
											if (proxy.purchaseListener != null) {
												proxy.purchaseListener.onComplete(0, orderId);
											}
										}
										listener.onComplete(0, "AppChina onPaymentCompleted");
									}
								});
							}
						});
					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity, "生成订单失败，请稍后再试");
						listener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					// A non-zero code from getOrder is shown as a toast and forwarded unchanged to
					// the listener.
					BeldelinToastUtil.showMessage(activity, msg);
					listener.onComplete(code, msg);
				}
			}
		});
	}

	@Override
	public void reLogin(Activity activity, final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4appchina", "reLogin");
		// 开启用户中心
		int orientation = 1;
		if (proxy.getMetaData().getBoolean("Beldelin.appchina.isLandScape")) {
			orientation = 0;
		}
		
		// Opens the AppChina account center; its events go to accountCenterListener and the cancel
		// callback, both of which do nothing here, and the listener argument is not called.
		AccountManager.openYYHAccountCenter(activity, orientation, true, accountCenterListener, new OnCancelledListener() {
			@Override
			public void onCancelled() {
			}
		});
	}
}
