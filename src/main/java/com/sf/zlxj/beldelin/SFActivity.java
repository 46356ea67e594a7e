/*
 * Lets Unity drive the Beldelin platform SDK and get its results back. Unity calls init first; it
 * creates the proxy, and every other SDK call does nothing while proxy is null. SDK callbacks go
 * through the activity field, which onCreate sets, to the on* handlers. Those handlers pass the
 * results to UnitySendMessage on the GameObject named by receiverName. Role info arrives as one
 * string with its own delimiter, is parsed into RoleInfo, and is sent on in a channel-specific
 * form. The activity's lifecycle events and activity results are passed to the proxy once it
 * exists.
 */
package com.sf.zlxj.beldelin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Bridges the Beldelin SDK to Unity. SDK results are sent as UnitySendMessage calls to the
 * GameObject named by receiverName.
 */
public class SFActivity extends UnityPlayerActivity {

	/**
	 * Holds the nine fields parsed by setRoleInfo, in the same order as in the incoming string.
	 */
	public class RoleInfo {
		public int step;
		public String id;
		public String name;
		public int level;
		public int zoneId;
		public String zoneName;
		public String vipLevel;
		public int money;
		public String gang;
	}

	protected SFActivity activity;
	protected BeldelinProxy proxy;
	/**
	 * Default receiver. Unity can change it with setReceiver before any results are sent.
	 */
	private String receiverName = "Main Camera";
	private Beldelin.LoginListener loginListener;
	private Beldelin.LogoutListener logoutListener;

	/**
	 * Listeners are built before the proxy is initialised so that login and relogin can pass them
	 * at once. The init callback reports the channel meta-data value, or "" when it is missing.
	 */
	public void init() {
		this.loginListener = new Beldelin.LoginListener() {
			@Override
			public void onComplete(int retCode, String retMsg,
					BeldelinEntity beldelinEntity) {
				activity.onLogin(retCode, retMsg, beldelinEntity);
			}
		};
		this.logoutListener = new Beldelin.LogoutListener() {
			@Override
			public void onLogout(Object result) {
				// The logout result is turned into a string here; onLogout compares it with
				// "success".
				activity.onLogout(result.toString());
			}
		};
		proxy = BeldelinProxy.getInstance();
		proxy.init(this, new Beldelin.initCallback() {
			@Override
			public void onComplete(int retCode, Object subData) {
				activity.onInit(proxy.getMetaData()
						.getString("Beldelin.channel", ""));
			}
		});
	}

	public void login() {
		if (proxy != null) {
			proxy.setLogoutListener(logoutListener);
			proxy.doLogin(this, loginListener);
		}
	}

	public void relogin() {
		if (proxy != null) {
			proxy.setLogoutListener(logoutListener);
			proxy.reLogin(this, loginListener);
		}
	}

	/**
	 * Argument order is changed for the proxy: name, price, count, then paycode.
	 */
	public void pay(String paycode, String itemName, int itemPrice, int itemCnt) {
		if (proxy != null) {
			proxy.purchase(activity, itemName, itemPrice, itemCnt, paycode,
					new Beldelin.PurchaseDialogListener() {
						@Override
						public void onComplete(int retCode, String retMsg) {
							activity.onPay(retCode, retMsg);
						}
					});
		}
	}

	public void quit() {
		if (proxy != null) {
			proxy.exit(this, new Beldelin.ExitCallback() {
				@Override
				public void onComplete() {
					activity.onQuit();
				}

				@Override
				public void onNodialog() {
					// Shown only when the SDK has no exit dialog of its own. The negative button
					// has no listener, so it only closes the dialog; the positive button reports
					// the quit to Unity.
					new AlertDialog.Builder(activity)
							.setTitle("您确定要退出游戏吗？")
							.setNegativeButton(Beldelin.NOTICE_LANAGE_3, null)
							.setPositiveButton(Beldelin.NOTICE_LANAGE_2,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											activity.onQuit();
										}
									}).create().show();
				}
			});
		}
	}

	public void setServerId(String id) {
		if (this.proxy != null) {
			this.proxy.setBeldelinServerId(id);
			debugMessage("setServerId: " + id);
		}
	}

	public void setReceiver(String receiverName) {
		this.receiverName = receiverName;
	}

	/**
	 * The format is a delimiter, one space, then nine fields joined by that delimiter. For
	 * example, "# 0#r1#Bob#10#3#S3#2#500#G" gives the delimiter "#" and nine fields. A string with
	 * a leading space or no space is rejected. The delimiter is used as a regular expression.
	 */
	public void setRoleInfo(String roleInfoString) {
		int linePos = roleInfoString.indexOf(' ');
		if (linePos <= 0) {
			debugMessage("SDK role info string format error, Can not identify delimiter.\r\n"
					+ roleInfoString);
			return;
		}
		String delimiter = roleInfoString.substring(0, linePos);
		String paramString = roleInfoString.substring(linePos + 1);
		// split drops trailing empty strings, so an empty last field (gang) gives a count of 8 and
		// the string is rejected.
		String[] roleInfo = paramString.split(delimiter);
		if (roleInfo.length != 9) {
			debugMessage("SDK role info string format error, Parameter count is not match("
					+ Integer.toString(roleInfo.length)
					+ "!=9).\r\n"
					+ roleInfoString);
			return;
		}
		int idx = 0;
		RoleInfo param = new RoleInfo();
		// step, level, zoneId and money must be integers. Any other text throws
		// NumberFormatException out of this method.
		param.step = Integer.parseInt(roleInfo[idx++]);
		param.id = roleInfo[idx++];
		param.name = roleInfo[idx++];
		param.level = Integer.parseInt(roleInfo[idx++]);
		param.zoneId = Integer.parseInt(roleInfo[idx++]);
		param.zoneName = roleInfo[idx++];
		param.vipLevel = roleInfo[idx++];
		param.money = Integer.parseInt(roleInfo[idx++]);
		param.gang = roleInfo[idx++];

		// Requires init to have created the proxy. The "uc" check runs first, so a channel name
		// containing both "uc" and "xiaomi" is treated as UC.
		String channel = proxy.getMetaData().getString("Beldelin.channel", "");
		if (channel.contains("uc")) {
			processUCRoleInfo(param);
		} else if (channel.contains("xiaomi")) {
			processXiaoMiRoleInfo(param);
		} else {
			debugMessage("Not Implemented Channel: " + channel);
		}
	}

	protected void processUCRoleInfo(RoleInfo param) {
		// Step 0 submits a JSON role record directly to the UC SDK. Any other step sends only the
		// id, name and level through the proxy.
		if (param.step == 0) {
			try {
				JSONObject roleinfo = new JSONObject();
				roleinfo.put("roleId", param.id);
				roleinfo.put("roleName", param.name);
				roleinfo.put("roleLevel", Integer.toString(param.level));
				roleinfo.put("zoneId", param.zoneId);
				roleinfo.put("zoneName", param.zoneName);

				// The UC SDK is reached by reflection so it need not be linked in
				Class<?> cls = Class.forName("cn.uc.gamesdk.UCGameSDK");
				// defaultSDK is static, so it is invoked without a target object.
				Object instance = cls.getMethod("defaultSDK").invoke(null, null);
				Method m = cls.getMethod("submitExtendData", String.class,
						JSONObject.class);
				m.invoke(instance, "loginGameRole", roleinfo);
				debugMessage("setRoleInfo succeed!!!");
			} catch (Exception e) {
				debugMessage("setRoleInfo failed: " + e.toString());
			}
		} else {
			Bundle roleinfo = new Bundle();
			roleinfo.putString("roleId", param.id);
			roleinfo.putString("roleName", param.name);
			roleinfo.putString("roleLevel", Integer.toString(param.level));
			BeldelinProxy.getInstance().setRoleInfo(roleinfo);
			debugMessage("setRoleInfo succeed!!!");
		}
	}

	protected void processXiaoMiRoleInfo(RoleInfo param) {
		// Only step 1 is forwarded for this channel; other steps are ignored without a message.
		if (param.step == 1) {
			Bundle roleinfo = new Bundle();
			roleinfo.putString("balance", Integer.toString(param.money));
			roleinfo.putString("vip", param.vipLevel);
			roleinfo.putString("lv", Integer.toString(param.level));
			roleinfo.putString("partyName", param.gang);
			roleinfo.putString("roleName", param.name);
			roleinfo.putString("roleId", param.id);
			roleinfo.putString("serverName", param.zoneName);
			BeldelinProxy.getInstance().setRoleInfo(roleinfo);
			debugMessage("setRoleInfo succeed!!!");
		}
	}

	protected void sendMessage(String methodName) {
		sendMessage(methodName, "");
	}

	protected void sendMessage(String methodName, String message) {
		UnityPlayer.UnitySendMessage(this.receiverName, methodName, message);
	}

	protected void debugMessage(String message) {
		// Messages reach Unity and the toast only when Beldelin.DEBUG_MODE is set.
		if (Beldelin.DEBUG_MODE) {
			sendMessage("OnSDKDebugMessage", message);
			BeldelinToastUtil.showMessage(activity, message);
		}
	}

	protected void onInit(String channel) {
		sendMessage("OnSDKInit", channel);
		debugMessage("SDK initialized.");
	}

	protected void onLogin(int retCode, String retMsg, BeldelinEntity beldelinEntity) {
		// Fields are joined by "#@#", and the text starts with that separator. The code is
		// preceded by a space, as in "#@# 0#@#ok#@#true#@#…".
		String message = "#@#";
		message += " " + Integer.toString(retCode);
		message += "#@#" + retMsg;
		if (retCode == 0 && beldelinEntity != null) {
			message += "#@#" + Boolean.toString(beldelinEntity.getIsNewUser());
			message += "#@#" + beldelinEntity.getUserId();
			message += "#@#" + beldelinEntity.getUname();
			message += "#@#" + beldelinEntity.getKLSSO();
			message += "#@#" + beldelinEntity.getKLPERSON();
			message += "#@#" + beldelinEntity.getIpv4();
		} else {
			// The placeholders keep the same number of fields as in the success case: a not-new
			// user, user id "0" and four empty values.
			message += "#@#" + Boolean.toString(false);
			message += "#@#" + "0";
			message += "#@#";
			message += "#@#";
			message += "#@#";
			message += "#@#";
		}
		message += "#@#"
				+ proxy.getMetaData().getString("Beldelin.productId");
		message += "#@#" + proxy.getMetaData().getString("Beldelin.channel");
		sendMessage("OnSDKLogin", message);
		if (retCode == 0 && beldelinEntity != null) {
			debugMessage("Welcome back：" + beldelinEntity.getUname());
		} else {
			debugMessage("[Login Result] Code: " + Integer.toString(retCode)
					+ " Message: " + retMsg);
		}
	}

	protected void onLogout(String result) {
		// Unity receives "true" only when the result is exactly "success".
		sendMessage("OnSDKLogout", Boolean.toString("success".equals(result)));
		debugMessage("Logout account: " + result);
	}

	protected void onPay(int retCode, String retMsg) {
		if (retCode == 0) {
			sendMessage("OnSDKPay", retMsg);
		} else {
			sendMessage("OnSDKPayFailed", retMsg);
		}
		debugMessage("[Pay Result] Code: " + Integer.toString(retCode)
				+ " Message: " + retMsg);
	}

	protected void onQuit() {
		sendMessage("OnSDKQuit");
		debugMessage("Quit game.");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Uses "AppStarter" only if the receiver is null at this point.
		if (this.receiverName == null) {
			this.receiverName = "AppStarter";
		}
		// Resets the proxy so that SDK calls do nothing until Unity calls init again.
		this.proxy = null;
		this.activity = this;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != proxy) {
			proxy.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supResult = false;
		// Back starts the quit flow instead of the default handling, and the method returns false
		// for that key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.quit();
		} else {
			supResult = super.onKeyDown(keyCode, event);
		}
		return supResult;
	}

	@Override
	public void onStop() {
		// The proxy is told before super for stop, pause and destroy, and after super for resume
		// and restart.
		if (proxy != null) {
			proxy.onStop(this);
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != proxy) {
			proxy.onResume(this);
		}
	}

	@Override
	public void onPause() {
		if (proxy != null) {
			proxy.onPause(this);
		}
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (proxy != null) {
			proxy.onRestart(this);
		}

	}

	@Override
	public void onDestroy() {
		if (null != proxy) {
			proxy.onDestroy(this);
		}
		super.onDestroy();
	}

}
