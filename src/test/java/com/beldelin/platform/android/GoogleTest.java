/*
 * Robolectric tests that run the Beldelin SDK against a local server stub and a billing service
 * bound to Google Play's intent. setUp logs a user in and waits for the answer; order() then
 * obtains a server order id, and purchase() drives GooglePlayV3Activity through the billing screen
 * to its closing dialog. Callbacks append text to answers, which tests poll with await. Further
 * tests cover Google Play Games sign-in through GoogleGameSdk, with and without Play services and
 * accounts, and MATSdk calls reaching the tracker.
 */
package com.beldelin.platform.android;

import static com.beldelin.platform.android.PushAndPollTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.vending.billing.GooglePlayBillingStandIn;
import com.beldelin.platform.android.google.GoogleGameSdk;
import com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity;
import com.beldelin.platform.android.tracker.mat.MATSdk;
import com.beldelin.server.BeldelinServerStub;
import com.google.android.gms.common.ConnectionResult;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Google Play purchases, Google Play Games sign-in and MAT tracking. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled from callback threads too, so every append locks on the list itself.
	 */
	private final List<String> answers = new ArrayList<String>();
	private BeldelinServerStub server;

	@Before
	public void setUp() throws Exception {
		server = new BeldelinServerStub();
		Beldelin.setServerUrl(server.url());
		Beldelin.PRODUCT_ID = "sfzlxj";
		Beldelin.SERVICE_LOCATION = "";
		// Every test starts unpaid; the paid tests switch it on themselves.
		GooglePlayBillingStandIn.setPaidForTest(false);
		// Google Play answers only its own billing intent, as on a device.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "billing"), new GooglePlayBillingStandIn(app));
		Bundle account = new Bundle();
		account.putString("username", "ann");
		account.putString("userpass", "pw");
		Beldelin.loginRequst(app, account, (code, msg, user) -> answer("login " + code));
		// Waiting for the login answer makes each test start logged in, with answers holding
		// exactly that one entry.
		await(() -> answers.size() == 1);
	}

	@After
	public void tearDown() {
		// Stops the SDK's timer so none of its tasks runs into the next test.
		BeldelinTimer.cancel();
		server.stop();
	}

	private void answer(String text) {
		synchronized (answers) {
			answers.add(text);
		}
	}

	private String order() throws Exception {
		// The close callback records msg, which tests match against the dialog text.
		Beldelin.prepareSingleChannelPurchase(app, "cp-9", (code, msg) -> answer("closed " + msg));
		String[] id = new String[1];
		// The order data comes back as JSON whose order_id field the purchase must carry.
		Beldelin.getOrder("googleplay", (code, msg, data) -> id[0] = data.getData());
		await(() -> id[0] != null);
		return BeldelinUtil.parseJson(id[0]).getString("order_id");
	}

	/** Starts the purchase as a game does, lets Google Play's screen answer, and answers the dialog. */
	private AlertDialog purchase(String orderId) throws Exception {
		Intent start = new Intent(app, GooglePlayV3Activity.class).putExtra("sku", "gem10")
				.putExtra("orderId", orderId).putExtra("isLandscape", true);
		GooglePlayV3Activity activity = Robolectric.buildActivity(GooglePlayV3Activity.class, start).setup().get();
		// The activity sets up billing first, so the purchase flow appears only after a wait.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
		// The billing screen is created from the flow's intent, and its result is fed back to the
		// activity as an activity result.
		Activity screen = Robolectric.buildActivity(GooglePlayBillingStandIn.PurchaseScreen.class, flow.intent).create().get();
		shadowOf(activity).receiveResult(flow.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// A progress dialog may show first; only a plain alert counts as the answer.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private int unfinished() {
		// Each report the server has not yet accepted is one entry in this preferences file.
		return app.getSharedPreferences("beldelin_unfinished_purchase", Context.MODE_PRIVATE).getAll().size();
	}

	@Test
	public void unpaidPurchaseComplainsAndOkClosesIt() throws Exception {
		AlertDialog dialog = purchase(order());
		// Unpaid, the billing result is IabHelper's -1005 User canceled text, after the SDK's own
		// prefix.
		assertEquals("Error purchasing:User canceled.", message(dialog));
		// The neutral button closes the purchase with the dialog's text as the message.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> answers.contains("closed Error purchasing:User canceled."));
	}

	@Test
	public void japaneseTextsForJapan() throws Exception {
		Beldelin.SERVICE_LOCATION = "jp";
		// Only the SDK's prefix changes with the location; the billing description stays in
		// English.
		assertEquals("チャージエラー：User canceled.", message(purchase(order())));
	}

	@Test
	public void paidPurchaseIsConsumedAndReported() throws Exception {
		GooglePlayBillingStandIn.setPaidForTest(true);
		assertEquals("Pay Success", message(purchase(order())));
		assertTrue(answers.contains("closed Google Play onPurchaseStateChange onComplete"));
		// A paid purchase is consumed and reported, leaving no unfinished report.
		assertEquals(0, unfinished());
	}

	@Test
	public void unverifiedPayloadStaysOwnedThenIsConsumedAndReportedOnNextStart() throws Exception {
		GooglePlayBillingStandIn.setPaidForTest(true);
		// With no order id the payload does not verify, so the purchase is neither consumed nor
		// reported.
		assertEquals("Error purchasing. Authenticity verification failed.", message(purchase("")));
		// The next start consumes the owned purchase first; its order is unknown, so the report is kept.
		assertEquals("Pay Success", message(purchase(order())));
		// The earlier purchase's report waits in the preferences, hence exactly one unfinished
		// entry.
		await(() -> unfinished() == 1);
	}

	@Test
	public void refusedReportIsKeptAndTheTimerReportsItLater() throws Exception {
		GooglePlayBillingStandIn.setPaidForTest(true);
		String orderId = order();
		BeldelinEntity user = Beldelin.BELDELIN_USER_ENTITY;
		// With no logged-in user the report cannot be sent, so it is kept as unfinished.
		Beldelin.BELDELIN_USER_ENTITY = null;
		assertEquals("Pay Success", message(purchase(orderId)));
		assertEquals(1, unfinished());
		Beldelin.BELDELIN_USER_ENTITY = user;
		// Running the timer task directly retries kept reports without waiting for its schedule.
		new BeldelinTimer.UnfinishedPurchaseTask().run();
		await(() -> unfinished() == 0);
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Play services count as present once their package is installed.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	private GoogleGameSdk startSignIn() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GoogleGameSdk.login(game, (code, msg, user) -> answer(code + " " + (user == null ? msg : user.getUname())));
		Intent started = shadowOf(game).getNextStartedActivity();
		// Null when login answered without starting the sign-in activity.
		return started == null ? null : Robolectric.buildActivity(GoogleGameSdk.class, started).setup().get();
	}

	@Test
	public void gamesSignInWithoutServicesAnswersTheError() {
		answers.clear();
		assertEquals(null, startSignIn());
		// Without Play services no activity starts, and the answer is -1 with SERVICE_MISSING.
		assertEquals("[-1 SERVICE_MISSING]", answers.toString());
	}

	@Test
	public void gamesSignInLogsInWithTheToken() throws Exception {
		installPlayServices();
		// A Google account lets the sign-in get a token, and the user name becomes the account
		// name prefixed with googleplay_.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
		answers.clear();
		GoogleGameSdk activity = startSignIn();
		await(() -> answers.size() == 1);
		assertEquals("[0 googleplay_ann@example.com]", answers.toString());
		// The sign-in activity finishes itself after answering.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gamesSignInFailingTwiceAnswersCancelled() throws Exception {
		installPlayServices();
		answers.clear();
		GoogleGameSdk activity = startSignIn();
		// With no account the sign-in asks to add one; cancelling that resolution answers -101.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(android.provider.Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
		shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
		await(() -> answers.size() == 1);
		assertEquals("[-101 Cancelled]", answers.toString());
	}

	@Test
	public void gamesSignInAnswersAFailureWithoutResolutionOrToken() throws Exception {
		installPlayServices();
		answers.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GoogleGameSdk.login(game, (code, msg, user) -> answer(code + " " + msg));
		GoogleGameSdk screen = Robolectric.buildActivity(GoogleGameSdk.class, shadowOf(game).getNextStartedActivity()).create().get();
		// A failure without a resolution answers -101 straight away.
		screen.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
		assertEquals("[-101 Cancelled]", answers.toString());
		assertTrue(screen.isFinishing());

		answers.clear();
		GoogleGameSdk activity = startSignIn();
		activity.onConnected(null); // no Google account on the device, so no token
		await(() -> answers.size() == 1);
		// -102 reports the failed token fetch.
		assertEquals("[-102 Token failed]", answers.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void matCallsReachTheTrackerOnceMade() {
		// Tracked before any tracker exists, and absent from the tracker's events, as the
		// assertion shows.
		MATSdk.trackAction("early");
		MobileAppTracker tracker = MATSdk.newTracker(app, "adv", "key", true);
		MATSdk.trackRegist();
		MATSdk.trackPurchase(9.5, "USD");
		MATSdk.trackInstall(app);
		// Events keep call order, starting with the tracker's creation and the two flags its true
		// argument set.
		assertEquals("[new adv key, allowDuplicates true, debugMode true, action registration, "
				+ "action purchase 9.5 USD, install]", tracker.events.toString());
	}
}
