/*
 * Drives every partner login and pay entry point of BeldelinSdkMarket and OneMobileSdk the way a
 * game calls them, under Robolectric against a fresh BeldelinServerStub. Every listener writes one
 * text into the shared heard list, and heard() reads these texts in arrival order. Pay calls go
 * through close(), which registers the single-channel purchase listener before the call runs, so
 * the message that ends the purchase is always caught. Each payment that reaches a partner SDK is
 * stored as a formatted string in PartnerSdk.payments, and lastPayment() checks the order id,
 * price and notice URL passed on. Order ids come out as "sfzlxj--N", where N counts the orders
 * made in one test.
 */
package com.beldelin.platform.android;

import static com.beldelin.platform.android.PushAndPollTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.gamecenter.appota.AppotaHandler;
import com.beldelin.platform.android.gamecenter.onemobile.OneMobileSdk;
import com.beldelin.platform.android.gamecenter.zme.ZmeSdk;
import com.beldelin.server.BeldelinServerStub;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.onemobile.sdk.OneMobile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Every partner platform through BeldelinSdkMarket (and OneMobileSdk), as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	/**
	 * Synchronized so that texts added by callbacks and removals in heard() cannot interleave
	 * badly; heard() returns texts in the order they arrived.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Records "code uname" on success, or "code msg" when the user is null, so a failed login also
	 * ends a heard() wait.
	 */
	private final Beldelin.RegistListener logins = (code, msg, user) -> heard.add(code + " " + (user == null ? msg : user.getUname()));
	/**
	 * Shared by the purchase-style calls, which take a handler; its login text matches the "code
	 * uname" shape used by logins.
	 */
	private final AppotaHandler appota = new AppotaHandler() {
		public void onLoginResult(int code, String message, BeldelinEntity user) {
			heard.add(code + " " + user.getUname());
		}

		public void onPaymentResult(int code, String message) {
			heard.add(code + " " + message);
		}
	};
	/**
	 * Replaced in every setUp, so order numbering starts again at 1 in each test.
	 */
	private BeldelinServerStub server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = new BeldelinServerStub();
		Beldelin.setServerUrl(server.url());
		// Becomes the "sfzlxj--" prefix of every order id asserted below.
		Beldelin.PRODUCT_ID = "sfzlxj";
		Beldelin.PAY_ORDER_EXT = "";
		BeldelinProxy.getInstance().setBeldelinServerId("");
		// Every test starts logged out; pay calls that need a user and logout assertions depend on
		// this.
		Beldelin.BELDELIN_USER_ENTITY = null;
		// Recorded payments are static, so they are cleared here; otherwise lastPayment() and the
		// isEmpty check would see earlier tests.
		PartnerSdk.payments.clear();
		// setup() runs the whole lifecycle, so the activity is resumed and its content view exists
		// for the float-view checks.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Frees the port, so the next test's server can start.
		server.stop();
	}

	/** Idles until a listener was heard, launching each screen the game was asked to start. */
	private String heard() throws Exception {
		// Launching inside the wait loop matters because some flows only call back after the
		// screen they started has been created.
		await(() -> {
			launchStarted();
			return !heard.isEmpty();
		});
		// Takes the oldest text, so two heard() calls in a row read two callbacks in the order
		// they were fired.
		return heard.remove(0);
	}

	private void launchStarted() throws Exception {
		// Taking the intent consumes it, so each requested screen is created only once across loop
		// rounds.
		Intent started = shadowOf(game).getNextStartedActivity();
		if (started != null) {
			// The activity class is loaded by the name in the intent's component and built with
			// that intent, so the screen sees the extras the SDK put there.
			Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).create();
		}
	}

	/** Runs a pay call as a game does and answers the message that closed the purchase. */
	private String close(Runnable payCall) throws Exception {
		// Must come before payCall; the listener records only msg, which is the closing text
		// compared by the tests.
		Beldelin.prepareSingleChannelPurchase(game, "cp-1", (code, msg) -> heard.add(msg));
		payCall.run();
		return heard();
	}

	private String login() throws Exception {
		Bundle account = new Bundle();
		account.putString("username", "ann");
		account.putString("userpass", "pw");
		// Records the user id, so the caller gets the id the server assigned.
		Beldelin.loginRequst(game, account, (code, msg, user) -> heard.add(user.getUserId()));
		return heard();
	}

	private String lastPayment() {
		// Fails with an index error when nothing was recorded, which also fails the test.
		return PartnerSdk.payments.get(PartnerSdk.payments.size() - 1);
	}

	/** Every pay call, each with its order channel and its words for a reply without an order. */
	private Object[][] payCalls() {
		// The two texts a pay call shows when an order request gets no order back: network for the
		// handler-based purchase calls and the OneMobile purchase, failed for the rest.
		String failed = "生成订单失败，请稍后再试", network = "Network error.Please try again";
		// Each row holds the channel expected in the order request, the expected closing text, and
		// the call. Rows 1 to 4 are the four handler purchases, which the Appota test reaches by
		// index.
		return new Object[][] {
			{"sumsung", failed, (Runnable) () -> BeldelinSdkMarket.kenoPay(game, "gem", "d", "0.99", "USD", true, "cp")},
			{"appota", network, (Runnable) () -> BeldelinSdkMarket.AppotaPaypalPurchase(game, "cp", appota)},
			{"appota", network, (Runnable) () -> BeldelinSdkMarket.AppotaCardPurchase(game, "cp", appota)},
			{"appota", network, (Runnable) () -> BeldelinSdkMarket.AppotaBankPurchase(game, "cp", appota)},
			{"appota", network, (Runnable) () -> BeldelinSdkMarket.AppotaSmsPurchase(game, "cp", appota)},
			{"appota", failed, (Runnable) () -> BeldelinSdkMarket.appota2Pay(game, "cp")},
			{"2324", failed, (Runnable) () -> BeldelinSdkMarket.game2324Pay(game, 6f, "cp")},
			{"lexun", failed, (Runnable) () -> BeldelinSdkMarket.lexunPay(game, "cp")},
			{"zingme", failed, (Runnable) () -> BeldelinSdkMarket.zingMePay(game, "gem", "3,4", "a,b", "1,1", "5,5", "10", "cp")},
			{"cmge", failed, (Runnable) () -> BeldelinSdkMarket.cmgePurchase(game, "gem", 600, "t", 1, "d", 0, "cp", new Handler())},
			{"anzhi", failed, (Runnable) () -> BeldelinSdkMarket.anzhiPay(game, "gem", "d", 6f, "acct", "cp")},
			{"kkkwan", failed, (Runnable) () -> BeldelinSdkMarket.kkkwanPay(game, "1001", "vip3", 6f, "cp")},
			{"baidugame", failed, (Runnable) () -> BeldelinSdkMarket.baiduGamePay(game, 10, "gem", "d", "cp")},
			{"baidu", failed, (Runnable) () -> BeldelinSdkMarket.baiduPay(game, 10, "cp")},
			{"onemobile", network, (Runnable) () -> OneMobileSdk.purchase(game, "gem", 99, "d", (code, msg) -> heard.add(msg))},
		};
	}

	@Test
	public void everyPayCallClosesOnAReplyWithoutOrderAndOnARefusal() throws Exception {
		// Port 0 lets the OS choose a free port, read back through getAddress().
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> sent = new ArrayList<String>();
		fake.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			// Request bodies are URL-decoded before storing, so the checks below can match plain
			// text such as the ext JSON.
			sent.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
			// A success code with an empty data object: the reply carries no order, so every pay
			// call must close with its failure text.
			byte[] reply = "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{}}".getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		fake.start();
		// Run before the loop so that the baiduPay order request carries this app id in its ext
		// field.
		BeldelinSdkMarket.baiduInit(game, true, "bd-app", "key");
		try {
			Beldelin.setServerUrl("http://127.0.0.1:" + fake.getAddress().getPort());
			for (Object[] call : payCalls()) {
				// close() returns the first text heard, which must be the failure text of that
				// row.
				assertEquals(call[1], close((Runnable) call[2]));
				// The toast is posted to the main looper, so it only counts as shown after idling.
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(ShadowToast.showedToast((String) call[1]));
				// The trailing "&" pins the whole value: "channel=baidu&" does not match a request
				// that sent "channel=baidugame&".
				assertTrue(sent.get(sent.size() - 1), sent.get(sent.size() - 1).contains("channel=" + call[0] + "&"));
			}
			// The last two rows are baiduPay then the OneMobile purchase, so size()-2 is the
			// baiduPay request.
			assertTrue(sent.get(sent.size() - 2).contains("ext={\"appid\":\"bd-app\"}"));
		} finally {
			fake.stop(0);
		}
		// The stub refuses orders when no user is logged in, so each call now closes with the
		// stub's refusal text.
		Beldelin.setServerUrl(server.url());
		for (Object[] call : payCalls()) {
			assertEquals("请先登录", close((Runnable) call[2]));
		}
		// No call got an order in either loop, so no payment may have reached a partner SDK.
		assertTrue(PartnerSdk.payments.isEmpty());
	}

	@Test
	public void kenoLogsInWithTheSdkLoginAndPaysWithTheUserId() throws Exception {
		BeldelinSdkMarket.kenoLogin(game, (code, msg, user) -> heard.add(user.getUserId()));
		// The login form is a dialog whose view holds the user-name and password fields as its
		// first two children.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(0)).setText("ann");
		((EditText) form.getChildAt(1)).setText("pw");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String uid = heard();
		// Makes the partner report a completed payment; it is reset straight after so later pay
		// calls cancel.
		PartnerSdk.setPaidForTest("keno", true);
		assertEquals("Keno onPaymentCompleted", close(() -> BeldelinSdkMarket.kenoPay(game, "gem", "d", "0.99", "USD", true, "cp")));
		PartnerSdk.setPaidForTest("keno", false);
		// First order of the test, hence sfzlxj--1, followed by the user id from the dialog login,
		// product, price with currency, notice interface and the flag passed to kenoPay.
		assertEquals("keno: sfzlxj--1, " + uid + ", gem, 0.99 USD, " + Beldelin.SUMSUNG_PAYMENT_INTERFACE + ", true", lastPayment());
	}

	@Test
	public void appotaLoginPurchasesTopUpsAndAppota2() throws Exception {
		// The login callback comes through the appota handler as "code uname".
		BeldelinSdkMarket.AppotaLogin(game, "app1", false, appota);
		assertTrue(heard().startsWith("0 appota_"));
		String notice = Beldelin.APPOTA_PAYMENT_INTERFACE;
		String[] actions = {"inAppPaypal", "inAppCard", "inAppBank", "inAppSMS"};
		Object[][] calls = payCalls();
		// Each purchase fires twice: the handler text "-1 …" arrives first, then the purchase
		// listener's text. Orders are numbered 1 to 4 in loop order.
		for (int i = 0; i < 4; i++) {
			Beldelin.prepareSingleChannelPurchase(game, "cp", (code, msg) -> heard.add(msg));
			((Runnable) calls[i + 1][2]).run();
			assertEquals("-1 Appota " + actions[i] + " onPaymentCancelled", heard());
			assertEquals("Appota " + actions[i] + " onPaymentCancelled", heard());
			assertEquals("appota: sfzlxj--" + (i + 1) + ", " + actions[i] + ", " + notice, lastPayment());
		}
		// Top-ups make no order, so their records start with an empty order id ("appota: , ").
		BeldelinSdkMarket.AppotaPaypalBuyTYM(game, "cp");
		BeldelinSdkMarket.AppotaCardBuyTYM(game);
		BeldelinSdkMarket.AppotaBankBuyTYM(game);
		BeldelinSdkMarket.AppotaSmsBuyTYM(game, appota);
		List<String> topups = new ArrayList<String>();
		// The four top-up callbacks can arrive in any order, so all are collected first and
		// checked with contains.
		for (int i = 0; i < 4; i++) {
			topups.add(heard());
		}
		for (String topup : new String[] {"topupPaypal", "topupCard", "topupBank", "topupSMS"}) {
			assertTrue(topups.contains("-1 Appota " + topup + " onPaymentCancelled"));
			assertTrue(PartnerSdk.payments.contains("appota: , " + topup + ", " + notice));
		}

		BeldelinSdkMarket.appota2Init(game, "app2", "key", true, logins);
		BeldelinSdkMarket.appota2Login(game);
		assertTrue(heard().startsWith("0 appota_"));
		BeldelinSdkMarket.appota2ShowUserInfo();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Appota user "));
		assertEquals("Appota onPaymentCancelled", close(() -> BeldelinSdkMarket.appota2Pay(game, "cp")));
		// Fifth order of the test, after the four purchases; the record adds "___sfzlxj" to the
		// order id.
		assertEquals("appota: sfzlxj--5___sfzlxj, " + notice, lastPayment());
		BeldelinSdkMarket.appota2Logout();
		assertNull(Beldelin.BELDELIN_USER_ENTITY);
		BeldelinSdkMarket.appota2Finish();
	}

	@Test
	public void game2324LexunAndLine() throws Exception {
		// The init callback reports 0 before any login is tried.
		BeldelinSdkMarket.game2324Init(game, 7, 1, code -> heard.add("init " + code));
		assertEquals("init 0", heard());
		BeldelinSdkMarket.game2324Login(game, false, logins);
		assertTrue(heard().startsWith("0 2324_"));
		assertEquals("2324 onPaymentCancelled", close(() -> BeldelinSdkMarket.game2324Pay(game, 6f, "cp")));
		// First order of this test; the float price 6f is recorded as "6.0".
		assertEquals("2324: sfzlxj--1, 6.0", lastPayment());
		BeldelinSdkMarket.game2324Logout();
		assertNull(Beldelin.BELDELIN_USER_ENTITY);

		BeldelinSdkMarket.lexunInit(game, "lx", "key");
		BeldelinSdkMarket.lexunLogin(game, false, logins);
		assertTrue(heard().startsWith("0 lexun_"));
		assertEquals("Lexun onPaymentCancelled", close(() -> BeldelinSdkMarket.lexunPay(game, "cp")));
		// Order numbering continues in the same test, so this is order 2.
		assertEquals("lexun: sfzlxj--2, " + Beldelin.LEXUN_PAYMENT_INTERFACE, lastPayment());

		BeldelinSdkMarket.lineInit(game);
		// Only login and logout are exercised for this channel; it has no pay call here.
		BeldelinSdkMarket.lineLogin(game, true, logins);
		assertTrue(heard().startsWith("0 line_"));
		BeldelinSdkMarket.lineLogout();
		assertNull(Beldelin.BELDELIN_USER_ENTITY);
	}

	@Test
	public void zingMeAuthorizesOnceThenUsesTheSessionAndPaysTheEncodedBill() throws Exception {
		BeldelinSdkMarket.zingMeInit("zlxj", "zapp", "secret", false, true, true, 2);
		BeldelinSdkMarket.zingMeLogin(game, false, logins);
		// The first login authorizes and creates the user, so it is marked new.
		String first = heard();
		assertTrue(first.startsWith("0 zingme_"));
		assertTrue(Beldelin.BELDELIN_USER_ENTITY.getIsNewUser());
		// The second login reuses the stored session: the same "code uname" text comes back and
		// the user is no longer new.
		BeldelinSdkMarket.zingMeLogin(game, false, logins);
		assertEquals(first, heard());
		assertFalse(Beldelin.BELDELIN_USER_ENTITY.getIsNewUser());
		// Asking for the user info with the session's access token gives another login callback.
		ZmeSdk.getMeInfo(game, ZmeSdk.getZME_Base().getAccessToken(), false, logins);
		assertTrue(heard().startsWith("0 zingme_"));

		Runnable pay = () -> BeldelinSdkMarket.zingMePay(game, "gem", "3,4", "a,b", "1,1", "5,5", "10", "cp");
		// Without the paid flag the partner cancels and closes with its own text.
		assertEquals("user cancel", close(pay));
		PartnerSdk.setPaidForTest("zingme", true);
		// With the paid flag the closing text is JSON whose status is 0.
		assertEquals(0, new JSONObject(close(pay)).getInt("status"));
		PartnerSdk.setPaidForTest("zingme", false);
		// The text between "zingme: " and ", gem" is Base64. The paid order is the second of the
		// test (the cancelled one was sfzlxj--1), so it decodes to order id, item amounts and
		// total joined by "|".
		String bill = lastPayment().substring("zingme: ".length(), lastPayment().indexOf(", gem"));
		assertEquals("sfzlxj--2|3,4|10", new String(Base64.getDecoder().decode(bill)));

		// Logout drops the session, so the next login authorizes again and the user is new once
		// more.
		BeldelinSdkMarket.zingMeLogout(game);
		BeldelinSdkMarket.zingMeLogin(game, false, logins);
		assertTrue(heard().startsWith("0 zingme_"));
		assertTrue(Beldelin.BELDELIN_USER_ENTITY.getIsNewUser());
	}

	@Test
	public void cmgeLoginPurchaseFloatViewAndRecycle() throws Exception {
		BeldelinSdkMarket.cmgeInit(game);
		BeldelinSdkMarket.cmgeLogin(game, "p1", true, logins);
		assertTrue(heard().startsWith("0 cmge_"));
		// The pay result comes back as a Message on the main looper and is recorded as "what obj".
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				heard.add(msg.what + " " + msg.obj);
			}
		};
		BeldelinSdkMarket.cmgePurchase(game, "gem", 600, "t", 1, "d", 0, "cp", handler);
		assertEquals("-1 CMGE onPaymentCancelled", heard());
		// The record joins the order id and product with "___", then the price, name and count
		// passed to cmgePurchase.
		assertEquals("cmge: sfzlxj--1___gem, 600, t, 1", lastPayment());

		// The float view is added to the activity's content frame, so its child count shows
		// whether the view is present.
		ViewGroup content = game.findViewById(android.R.id.content);
		int views = content.getChildCount();
		BeldelinSdkMarket.cmgeShowFloatView(game, 100, 50);
		// The sized call adds one child at the end whose layout width is the 100 given.
		assertEquals(100, content.getChildAt(views).getLayoutParams().width);
		BeldelinSdkMarket.cmgeShowFloatView(game);
		// Showing again without a size keeps a single float view rather than adding a second.
		assertEquals(views + 1, content.getChildCount());
		BeldelinSdkMarket.cmgeRemoveFloatView();
		assertEquals(views, content.getChildCount());
		BeldelinSdkMarket.cmgeRecycle();
	}

	@Test
	public void anzhiAndBaiduPay() throws Exception {
		// Logs in through the server first; the anzhi pay call here has no login of its own.
		login();
		assertEquals("Anzhi onPaymentCancelled", close(() -> BeldelinSdkMarket.anzhiPay(game, "gem", "d", 6f, "acct", "cp")));
		assertEquals("anzhi: sfzlxj--1, gem, 6.0, acct", lastPayment());

		BeldelinSdkMarket.baiduGameInit(game, "bg", "key", false);
		BeldelinSdkMarket.baiduGameLogin(game, false, logins);
		assertTrue(heard().startsWith("0 baidugame_"));
		assertEquals("Baidu game onPaymentCancelled", close(() -> BeldelinSdkMarket.baiduGamePay(game, 10, "gem", "d", "cp")));
		assertEquals("baidugame: sfzlxj--2, 10, gem", lastPayment());

		// baiduInit and baiduLogin come before baiduPay; the order is the third of this test.
		BeldelinSdkMarket.baiduInit(game, true, "bd-app", "key");
		BeldelinSdkMarket.baiduLogin(game, true, logins);
		assertTrue(heard().startsWith("0 baidu_"));
		assertEquals("Baidu onPaymentCancelled", close(() -> BeldelinSdkMarket.baiduPay(game, 10, "cp")));
		assertEquals("baidu: sfzlxj--3, 1, 10, " + Beldelin.BAIDU_PAYMENT_INTERFACE, lastPayment());
	}

	@Test
	public void kkkwanKeepsTokensOnlyFromACompleteReply() throws Exception {
		BeldelinSdkMarket.kkkwanLogin(game, "agent7", "imei9", true, logins);
		assertTrue(heard().startsWith("0 kkkwan_"));
		// kkkwan login keeps its uid and access token in this preferences file, which the later
		// checks read directly.
		SharedPreferences auth = game.getSharedPreferences("beldelin.kkkwan.auth.pref.key", 0);
		String uid = auth.getString("uid", "");
		String oldToken = auth.getString("access_token", "");
		// While logged in, the account callback reports 0 with the stored uid.
		BeldelinSdkMarket.kkkwanShowAccount(game, (code, who) -> heard.add(code + " " + who));
		assertEquals("0 " + uid, heard());

		assertEquals("kkkWan onPaymentCancelled", close(() -> BeldelinSdkMarket.kkkwanPay(game, "1001", "vip3", 6f, "cp")));
		// The pay call refreshes the access token even though the purchase is then cancelled.
		String newToken = auth.getString("access_token", "");
		assertFalse(oldToken.equals(newToken));
		// Order id with the login's imei appended, uid, price, an MD5 of order id plus uid plus
		// the first pay argument, then the new token.
		assertEquals("kkkwan: sfzlxj--1_imei9, " + uid + ", 6.0, " + BeldelinUtil.md5("sfzlxj--1" + uid + "1001")
				+ ", " + newToken, lastPayment());

		BeldelinSdkMarket.kkkwanExit(game);
		BeldelinSdkMarket.kkkwanShowAccount(game, (code, who) -> heard.add(code + " " + who));
		// After exit, the account callback reports -1 but still gives the uid.
		assertEquals("-1 " + uid, heard());
		// Without a refresh token the server sends no new tokens: the reply is incomplete.
		assertEquals("生成订单失败，请稍后再试", close(() -> BeldelinSdkMarket.kkkwanPay(game, "1001", "vip3", 6f, "cp")));
		// The incomplete reply removes the stored access token instead of keeping the old one.
		assertFalse(auth.contains("access_token"));
	}

	@Test
	public void kakaoCallsGoThroughTheOneInstance() throws Exception {
		// Collects the what of each Message the init handler receives; the check at the end
		// compares the whole sequence.
		List<Integer> tokens = new ArrayList<Integer>();
		BeldelinSdkMarket.kakaoInit(game, "k-app", "secret", Kakao.LogLevel.Debug, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				tokens.add(msg.what);
			}
		});
		// Successful calls record "api params" and failed calls record "httpStatus api", so each
		// assertion shows which API was called and with what.
		KakaoResponseHandler handler = new KakaoResponseHandler() {
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				heard.add(result.optString("api") + " " + result.optJSONObject("params"));
			}

			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				heard.add(httpStatus + " " + result.optString("api"));
			}
		};
		BeldelinSdkMarket.kakaoLogin(game, false, true, logins);
		assertTrue(heard().startsWith("0 kakao_"));
		// Login through the wrapper stores tokens in the one instance that kakaoGetKakao returns.
		assertTrue(BeldelinSdkMarket.kakaoGetKakao().hasTokens());
		BeldelinSdkMarket.kakaoFriends(handler);
		assertEquals("friends {}", heard());
		BeldelinSdkMarket.kakaoLoadLeaderboard(handler, "b1");
		assertEquals("loadLeaderboard {\"boardId\":\"b1\"}", heard());
		BeldelinSdkMarket.kakaoUpdateMe(handler, 3, 50, new byte[7], null);
		// The 7-byte image is recorded by its length and the missing small image as null.
		assertEquals("updateMe {\"level\":3,\"gold\":50,\"image\":7,\"imageSmall\":null}", heard());
		HashMap<String, Object> link = new HashMap<String, Object>();
		link.put("k", "v");
		BeldelinSdkMarket.kakaoSendLinkMessage(game, handler, "t1", true, "img", link);
		assertEquals("sendLinkMessage {\"templateId\":\"t1\",\"toMessage\":true,\"imageUrl\":\"img\",\"params\":{\"k\":\"v\"}}", heard());
		BeldelinSdkMarket.kakaoSendPaymentInfo(handler, "gem", 1.5f, "KRW");
		assertEquals("sendPaymentInfo {\"productName\":\"gem\",\"price\":1.5,\"currency\":\"KRW\"}", heard());
		BeldelinSdkMarket.kakaoUseHeart(handler, 1);
		assertEquals("useHeart {\"count\":1}", heard());
		BeldelinSdkMarket.kakaoStartPostStoryActivity(handler, game, Activity.class, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		// The bitmap is recorded by its size, 4 by 3.
		assertEquals("startPostStoryActivity {\"width\":4,\"height\":3}", heard());

		BeldelinSdkMarket.kakaoLogout(handler);
		assertEquals("logout {}", heard());
		assertNull(Beldelin.BELDELIN_USER_ENTITY);
		BeldelinSdkMarket.kakaoLoadGameMe(handler);
		// After logout the tokens are gone, so this call fails with HTTP 401.
		assertEquals("401 loadGameMe", heard());
		BeldelinSdkMarket.kakaoLogin(game, false, true, logins);
		heard();
		BeldelinSdkMarket.kakaoUnregister(handler);
		assertEquals("unregister {}", heard());
		assertFalse(BeldelinSdkMarket.kakaoGetKakao().hasTokens());
		shadowOf(Looper.getMainLooper()).idle();
		// One message per token change: login 1, logout 0, second login 1, unregister 0.
		assertEquals("[1, 0, 1, 0]", tokens.toString());
	}

	@Test
	public void oneMobileLoginByAuthTypeAndPurchaseResult() throws Exception {
		// With no game account signed in, login gives a generated onemobile_ user.
		OneMobileSdk.login(game, false, logins);
		assertTrue(heard().startsWith("0 onemobile_"));
		OneMobile.signInWithGameAccountForTest("bob", "pw");
		// Once a game account is signed in, login reports that account's name.
		OneMobileSdk.login(game, false, logins);
		assertEquals("0 bob", heard());
		// Sign-out is needed so the purchase below runs without the game account.
		OneMobile.signInWithGameAccountForTest(null, null);

		PartnerSdk.setPaidForTest("onemobile", true);
		OneMobileSdk.purchase(game, "gem", 99, "d", (code, msg) -> heard.add(msg));
		// The purchase starts its pay screen for a result after the order request, so the test
		// waits for it.
		await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(game).getNextStartedActivityForResult().intent;
		Activity screen = Robolectric.buildActivity(OneMobile.PayActivity.class, pay).create().get();
		// The screen's result is passed back through onActivityResult as a game would, which
		// closes the purchase.
		OneMobileSdk.onActivityResult(game, OneMobile.REQUEST_PURCHASE, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		PartnerSdk.setPaidForTest("onemobile", false);
		assertEquals("商品购买成功，订单号: [sfzlxj--1]", heard());
		// The record puts "___" before the order id, then product and price.
		assertEquals("onemobile: ___sfzlxj--1, gem, 99", lastPayment());
	}
}
