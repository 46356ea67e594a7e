/*
 * Drives SFActivity as Unity calls it, through the Beldelin SDK and the AppChina channel, against
 * a BeldelinServerStub made for each test, and checks what Unity receives. setUp points the server
 * url meta-data at that server and resets the static user entity, the paid flag and
 * UnityPlayer.messages. It then builds the activity and waits for init, so each test starts on
 * appchina with no user. Answers can arrive after a call returns, so await and received idle the
 * main looper and read UnityPlayer.messages, taking entry 1 of each array as the method and entry
 * 2 as the message.
 */
package com.sf.zlxj.beldelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.appchina.usersdk.YYHActivity;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.server.BeldelinServerStub;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** SFActivity's jobs, each as Unity calls them, through the SDK core and the appchina channel. */
@RunWith(RobolectricTestRunner.class)
public class SFActivityTest {
	private BeldelinServerStub server;
	private ActivityController<SFActivity> controller;
	private SFActivity activity;

	/** Points the app's server setting at url, as the manifest meta-data would. */
	static void setMetaData(String key, String value) {
		// Any meta-data key can be set, not only the server url; the role-info and unknown-channel
		// tests also switch Beldelin.channel this way. It writes into the package info Robolectric
		// keeps for this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.sf.zlxj.beldelin").applicationInfo.metaData
				.putString(key, value);
	}

	/** Idles the main looper until Unity has received method, and answers its last message. */
	static String await(String method) throws InterruptedException {
		// 500 rounds with 20 ms sleeps bound the wait to about ten seconds plus idling time, after
		// which the test fails naming the method.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				// Scanning from the end takes the newest message for method and removes it, so
				// awaiting the same method again needs a new message, and received no longer sees
				// this one.
				for (int j = UnityPlayer.messages.size() - 1; j >= 0; j--) {
					if (UnityPlayer.messages.get(j)[1].equals(method)) {
						return UnityPlayer.messages.remove(j)[2];
					}
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("Unity never received " + method);
	}

	/**
	 * Idles once, doesn't wait and removes nothing: it gives every message for method in arrival
	 * order, or an empty list, which tests use to prove a message never came.
	 */
	static List<String> received(String method) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> found = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			if (m[1].equals(method)) {
				found.add(m[2]);
			}
		}
		return found;
	}

	@Before
	public void setUp() throws Exception {
		server = new BeldelinServerStub();
		setMetaData("Beldelin.serverUrl", server.url());
		UnityPlayer.messages.clear();
		SDKApi.setPaidForTest(false);
		Beldelin.BELDELIN_USER_ENTITY = null;
		controller = Robolectric.buildActivity(SFActivity.class).setup();
		activity = controller.get();
		activity.init();
		assertEquals("appchina", await("OnSDKInit"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** login(): the AppChina sign-in screen answers, and Beldelin's third-party login follows. */
	private String login() throws InterruptedException {
		// login() only starts the AppChina screen; Robolectric doesn't launch started activities,
		// so the intent is taken here and the screen is created by hand.
		activity.login();
		Intent signIn = shadowOf(activity).getNextStartedActivity();
		assertEquals(YYHActivity.class.getName(), signIn.getComponent().getClassName());
		YYHActivity screen = Robolectric.buildActivity(YYHActivity.class, signIn).create().get();
		assertTrue(screen.isFinishing());
		return await("OnSDKLogin");
	}

	@Test
	public void initReportsChannelAndDebugMessage() throws Exception {
		assertEquals("SDK initialized.", await("OnSDKDebugMessage"));
	}

	@Test
	public void initWithUnknownChannelAnswersError() {
		setMetaData("Beldelin.channel", "nochannel");
		final int[] code = {0};
		BeldelinProxy.getInstance().init(activity, new Beldelin.initCallback() {
			@Override
			public void onComplete(int retCode, Object subData) {
				code[0] = retCode;
			}
		});
		assertEquals(-1, code[0]);
		setMetaData("Beldelin.channel", "appchina");
	}

	@Test
	public void loginSendsFieldsAndLogoutButtonLogsOut() throws Exception {
		// Splitting with limit -1 keeps trailing empty fields, so the count stays 11 even when the
		// last fields are empty.
		String[] f = login().split("#@#", -1);
		assertEquals(11, f.length);
		assertEquals("", f[0]);
		// The code field keeps a leading space: " 0" is success, and the other tests see " -1" for
		// a refused login and " -100" for a cancelled one.
		assertEquals(" 0", f[1]);
		assertEquals("true", f[3]);
		BeldelinEntity user = Beldelin.BELDELIN_USER_ENTITY;
		assertEquals(user.getUserId(), f[4]);
		assertTrue(f[5].startsWith("appchina_"));
		assertEquals(user.getKLSSO(), f[6]);
		assertTrue(f[7].startsWith("uid=" + f[4] + "&"));
		assertEquals("127.0.0.1", f[8]);
		assertEquals("sfzlxj", f[9]);
		assertEquals("appchina", f[10]);

		// A second login of the same AppChina account is the same user, no longer new.
		String[] again = login().split("#@#", -1);
		assertEquals("false", again[3]);
		assertEquals(f[4], again[4]);

		// Two logins leave one logout button; pressing it logs out once and takes it away.
		List<View> buttons = logoutButtons();
		assertEquals(1, buttons.size());
		buttons.get(0).performClick();
		// await removes the one OnSDKLogout, so an empty received right after proves the click
		// sent exactly one.
		assertEquals("true", await("OnSDKLogout"));
		assertTrue(received("OnSDKLogout").isEmpty());
		assertTrue(logoutButtons().isEmpty());
		assertNull(Beldelin.BELDELIN_USER_ENTITY);
	}

	private List<View> logoutButtons() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<View> buttons = new ArrayList<View>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof Button) {
				buttons.add(content.getChildAt(i));
			}
		}
		return buttons;
	}

	@Test
	public void refusedLoginSendsFailureForm() throws Exception {
		// With the server stopped before login, OnSDKLogin carries the failure form: code " -1",
		// isNew false, user id 0, four empty fields, then game and channel.
		server.stop();
		String message = login();
		assertTrue(message, message.startsWith("#@# -1#@#"));
		assertTrue(message, message.endsWith("#@#false#@#0#@##@##@##@##@#sfzlxj#@#appchina"));
		server = new BeldelinServerStub();
	}

	@Test
	public void reloginOpensAccountCentre() {
		activity.relogin();
		Intent centre = shadowOf(activity).getNextStartedActivity();
		assertEquals(YYHActivity.class.getName(), centre.getComponent().getClassName());
		assertFalse(centre.getBooleanExtra("login", false));
	}

	@Test
	public void paidPurchaseReachesPurchaseListenerWithOrderId() throws Exception {
		login();
		activity.setServerId("s7");
		final List<String> paid = new ArrayList<String>();
		BeldelinProxy.getInstance().purchaseListener = new Beldelin.PurchaseListener() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				paid.add(retCode + ":" + retMsg);
			}
		};
		SDKApi.setPaidForTest(true);
		activity.pay("cp-1", "3", 600, 1);
		assertEquals("AppChina onPaymentCompleted", await("OnSDKPay"));
		assertEquals("[0:sfzlxj-s7-1]", paid.toString());

		// Unpaid: the payment ends, but the purchase listener hears nothing.
		SDKApi.setPaidForTest(false);
		activity.pay("cp-2", "3", 600, 1);
		await("OnSDKPay");
		// Still one entry: the unpaid payment still ends with OnSDKPay, but the purchase listener
		// was not called.
		assertEquals(1, paid.size());
	}

	@Test
	public void orderWithoutUserIsRefused() throws Exception {
		activity.pay("cp-1", "3", 600, 1);
		assertEquals("请先登录", await("OnSDKPayFailed"));
		assertTrue(ShadowToast.showedToast("请先登录"));
	}

	@Test
	public void quitAndBackKeyAskThenQuit() throws Exception {
		activity.quit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("OnSDKQuit");

		// The back key is not passed on (false) and opens a new exit dialog; its negative button
		// cancels, so no OnSDKQuit follows the one await already removed.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(back != dialog && back.isShowing());
		back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(received("OnSDKQuit").isEmpty());
	}

	@Test
	public void setReceiverChangesGameObject() throws Exception {
		activity.setReceiver("Player");
		activity.setServerId("1");
		// Read from the list end without idling, so setServerId must add its message during the
		// call, addressed to the new receiver.
		String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		assertEquals("Player", last[0]);
		assertEquals("setServerId: 1", last[2]);
	}

	@Test
	public void setRoleInfoFollowsChannelAndRejectsMalformed() throws Exception {
		Bundle meta = BeldelinProxy.getInstance().getMetaData();
		UnityPlayer.messages.clear();
		// Role info is one string: its first character is the delimiter, then 9 fields follow,
		// here " 1", r1, Ann, 5, 3, Zone, 2, 100, Guild.
		activity.setRoleInfo("# 1#r1#Ann#5#3#Zone#2#100#Guild");
		assertEquals("Not Implemented Channel: appchina", await("OnSDKDebugMessage"));

		// On uc_xiaomi a leading " 0" fails with a reason and " 1" succeeds; on xiaomi below, " 0"
		// sends no debug message at all.
		meta.putString("Beldelin.channel", "uc_xiaomi");
		activity.setRoleInfo("# 0#r1#Ann#5#3#Zone#2#100#Guild");
		assertTrue(await("OnSDKDebugMessage").startsWith("setRoleInfo failed: "));
		activity.setRoleInfo("# 1#r1#Ann#5#3#Zone#2#100#Guild");
		assertEquals("setRoleInfo succeed!!!", await("OnSDKDebugMessage"));

		meta.putString("Beldelin.channel", "xiaomi");
		activity.setRoleInfo("# 0#r1#Ann#5#3#Zone#2#100#Guild");
		assertTrue(received("OnSDKDebugMessage").isEmpty());
		activity.setRoleInfo("# 1#r1#Ann#5#3#Zone#2#100#Guild");
		assertEquals("setRoleInfo succeed!!!", await("OnSDKDebugMessage"));

		// Malformed input: without the leading delimiter it is refused, and with the last field
		// empty only 8 fields are counted against the 9 required.
		activity.setRoleInfo(" 1#r1#Ann#5#3#Zone#2#100#Guild");
		assertTrue(await("OnSDKDebugMessage").contains("Can not identify delimiter"));
		activity.setRoleInfo("# 1#r1#Ann#5#3#Zone#2#100#");
		assertTrue(await("OnSDKDebugMessage").contains("(8!=9)"));
		meta.putString("Beldelin.channel", "appchina");
	}

	@Test
	public void resumeAfterUnfinishedLoginAnswersCancel() throws Exception {
		activity.login();
		// Pausing and resuming while the AppChina screen was never created counts as an abandoned
		// login: OnSDKLogin brings code " -100" and isNew false.
		controller.pause().resume();
		assertTrue(await("OnSDKLogin").startsWith("#@# -100#@#取消登录#@#false"));
	}

	@Test
	public void debugMessagesOnlyInDebugMode() throws Exception {
		received("OnSDKDebugMessage");
		UnityPlayer.messages.clear();
		int toasts = ShadowToast.shownToastCount();
		Beldelin.DEBUG_MODE = false;
		activity.setServerId("2");
		assertTrue(received("OnSDKDebugMessage").isEmpty());
		assertEquals(toasts, ShadowToast.shownToastCount());
		Beldelin.DEBUG_MODE = true;
		activity.setServerId("3");
		assertEquals("setServerId: 3", await("OnSDKDebugMessage"));
		assertEquals("setServerId: 3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plainLoginDialogCreatesThenRefusesWrongPassword() throws Exception {
		final List<String> results = new ArrayList<String>();
		Beldelin.LoginListener listener = new Beldelin.LoginListener() {
			@Override
			public void onComplete(int retCode, String retMsg, BeldelinEntity user) {
				synchronized (results) {
					results.add(retCode + ":" + (user == null ? retMsg : user.getIsNewUser()));
				}
			}
		};
		// Three rounds as "ann": the first creates the account (new), the second signs in (not
		// new), and the wrong password is refused with code -2.
		for (String pass : new String[] {"secret", "secret", "wrong"}) {
			Beldelin.doLogin(activity, listener);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
			((EditText) form.getChildAt(0)).setText("ann");
			((EditText) form.getChildAt(1)).setText(pass);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Each round waits up to 500 × 20 ms for its own result before opening the next
			// dialog, which keeps results in round order.
			int expected = results.size() + 1;
			for (int i = 0; i < 500 && results.size() < expected; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
		assertEquals("[0:true, 0:false, -2:密码错误]", results.toString());
		assertNotNull(Beldelin.BELDELIN_USER_ENTITY);
	}
}
