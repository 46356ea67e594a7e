package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.server.BeldelinServerStub;
import com.sf.zlxj.beldelin.R;
import com.sf.zlxj.beldelin.SFActivity;

import io.moquette.broker.Server;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The push service against a real MQTT broker, the poll service, and the user-age store. */
@RunWith(RobolectricTestRunner.class)
public class PushAndPollTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final SharedPreferences pushPrefs =
			app.getSharedPreferences(BeldelinPushService.TAG, Context.MODE_PRIVATE);

	/**
	 * At most 500 rounds of 20 ms, about ten seconds plus idling; the condition is checked once
	 * more at the end so a timeout fails with "timed out".
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** Hands the intent that the last action(context) call sent to the service, as the system does. */
	private void deliver(ServiceController<BeldelinPushService> service) {
		// Takes the intent the last action call started and runs onStartCommand with it, using
		// flags 0 and start id 1.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
	}

	private String shownText() {
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		// Text of the first notification shown, or null while there is none.
		return shown.isEmpty() ? null : String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushConnectsNotifiesKeepsAliveRestartsAndStops() throws Exception {
		Properties config = new Properties();
		config.put("host", "127.0.0.1");
		config.put("port", "81");
		config.put("persistence_enabled", "false");
		config.put("allow_anonymous", "true");
		Server broker = new Server();
		broker.startServer(config);
		MqttClient peer = new MqttClient("tcp://127.0.0.1:81", "peer", new MemoryPersistence());
		try {
			peer.connect();
			BlockingQueue<String> keepAlive = new LinkedBlockingQueue<String>();
			peer.subscribe("game/keepalive", (topic, message) -> keepAlive.add(new String(message.getPayload())));

			// Device id dev1 and sign sign1 must match the "d" and "s" fields of an incoming
			// message; the peer publishes on game/dev1.
			BeldelinPushService.init(SFActivity.class, "News", "game", "dev1", "sign1", R.drawable.app_icon);
			ServiceController<BeldelinPushService> first = Robolectric.buildService(BeldelinPushService.class).create();
			BeldelinPushService.actionStart(app);
			deliver(first);
			BeldelinPushService service = first.get();
			// The connection is made off the test thread, so the test waits until the field is
			// set.
			await(() -> service.connection != null);

			peer.publish("game/dev1", "{\"a\":\"hello\",\"d\":\"dev1\",\"s\":\"sign1\"}".getBytes(), 0, false);
			await(() -> "hello".equals(shownText()));
			Notification shown = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("News", shown.extras.getCharSequence(Notification.EXTRA_TITLE));
			assertEquals(SFActivity.class.getName(),
					shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
			// A wrong sign or a wrong device id must be ignored; after the pause the only text
			// shown is still "hello".
			peer.publish("game/dev1", "{\"a\":\"bad sign\",\"d\":\"dev1\",\"s\":\"x\"}".getBytes(), 0, false);
			peer.publish("game/dev1", "{\"a\":\"bad device\",\"d\":\"dev2\",\"s\":\"sign1\"}".getBytes(), 0, false);
			Thread.sleep(500);
			assertEquals("hello", shownText());

			// A ping publishes the device id on game/keepalive, which the peer's subscription
			// queues.
			BeldelinPushService.actionPing(app);
			deliver(first);
			assertEquals("dev1", keepAlive.poll(10, TimeUnit.SECONDS));

			// The process dies without stopping: statics are lost, the started flag stays.
			service.connection.disconnect();
			// Clears the statics as a new process would have them; the values must come back from
			// stored preferences.
			BeldelinPushService.init(null, "", "", "", "", 0);
			ServiceController<BeldelinPushService> second = Robolectric.buildService(BeldelinPushService.class).create();
			assertEquals("News", BeldelinPushService.NOTIF_TITLE);
			assertEquals("dev1", BeldelinPushService.ANDROID_ID);
			assertEquals(SFActivity.class, BeldelinPushService.NOTIF_CLASS);
			// The new service connects again by itself because the started flag was never cleared.
			await(() -> second.get().connection != null);

			BeldelinPushService.actionStop(app);
			deliver(second);
			assertNull(second.get().connection);
			assertFalse(pushPrefs.getBoolean(BeldelinPushService.PREF_STARTED, true));

			// A stop that comes while the first connection is still being made.
			int receivers = shadowOf(app).getRegisteredReceivers().size();
			ServiceController<BeldelinPushService> third = Robolectric.buildService(BeldelinPushService.class).create();
			BeldelinPushService.actionStart(app);
			deliver(third);
			// The stop is delivered right after the start, while the connection may still be
			// opening; after the pause no connection may remain.
			BeldelinPushService.actionStop(app);
			deliver(third);
			third.destroy();
			Thread.sleep(1000);
			assertNull(third.get().connection);
			assertFalse(pushPrefs.getBoolean(BeldelinPushService.PREF_STARTED, true));
			assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
		} finally {
			peer.disconnect();
			broker.stopServer();
		}
	}

	@Test
	public void reconnectBackoffDoublesToThirtyMinutesThenResets() {
		BeldelinPushService service = Robolectric.buildService(BeldelinPushService.class).create().get();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Starts at 10 s and doubles each call: 20, 40, 80, 160, 320, 640 and 1280 s, then 2560 s
		// is capped at 1800 s from the eighth call on.
		long expected = 10 * 1000;
		for (int i = 0; i < 9; i++) {
			expected = Math.min(expected * 2, 30 * 60 * 1000);
			long now = System.currentTimeMillis();
			service.scheduleReconnect(now);
			assertEquals(expected, pushPrefs.getLong(BeldelinPushService.PREF_RETRY, 0));
			// The alarm must fire no earlier than the stored delay after the time passed in.
			assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime >= now + expected);
		}
		assertEquals(30 * 60 * 1000, expected);
		// Passing 0 resets the stored delay to 10 s.
		service.scheduleReconnect(0);
		assertEquals(10 * 1000, pushPrefs.getLong(BeldelinPushService.PREF_RETRY, 0));
	}

	@Test
	public void pollRegistersThenShowsTheFiveNewestNotices() throws Exception {
		BeldelinServerStub server = new BeldelinServerStub();
		try {
			Beldelin.setServerUrl(server.url());
			Beldelin.PRODUCT_ID = "sfzlxj";
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
			SharedPreferences prefs = app.getSharedPreferences(
					"com.beldelin.platform.android.BeldelinPollService", Context.MODE_PRIVATE);
			// The first call only registers: it stores the device id "1" and the poll URL from the
			// server.
			BeldelinPollService.getNotification(app);
			await(() -> prefs.contains("api_url"));
			assertEquals("1", prefs.getString("did", ""));
			assertEquals(server.url() + "/poll", prefs.getString("api_url", ""));

			// Each round posts one more notice and polls. Notices use ids counting from 0, and at
			// most five stay shown.
			for (int i = 1; i <= 6; i++) {
				server.postNotice("notice " + i);
				BeldelinPollService.getNotification(app);
				int count = i;
				await(() -> shadowOf(notifications).getNotification(count - 1) != null
						&& shadowOf(notifications).getAllNotifications().size() == Math.min(count, 5));
			}
			List<Notification> shown = shadowOf(notifications).getAllNotifications();
			// After six notices, id 0 (the oldest) is removed and id 5 shows the sixth notice.
			assertNull(shadowOf(notifications).getNotification(0));
			assertEquals("notice 6", shadowOf(notifications).getNotification(5).extras.getCharSequence(Notification.EXTRA_TEXT));
			assertEquals("zlxj", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
		} finally {
			server.stop();
		}
	}

	@Test
	public void userAgeRoundTripReplacesAndDefaultsToZero() {
		BeldelinUserDBHelper db = new BeldelinUserDBHelper(app);
		db.setUserAge("u1", 17);
		db.setUserAge("u2", 30);
		// A second age for u1 replaces the first, and an unknown user reads as 0.
		db.setUserAge("u1", 18);
		assertEquals(18, db.getUserAge("u1"));
		assertEquals(30, db.getUserAge("u2"));
		assertEquals(0, db.getUserAge("nobody"));
	}
}
