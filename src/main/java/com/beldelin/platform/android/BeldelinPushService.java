/*
 * Keeps an MQTT connection open in an Android service and turns verified incoming messages into
 * notifications. Callers send start, stop and ping intents through the static action helpers, and
 * onStart dispatches them to start, stop, sendKeepAlive or reconnect; the synchronized methods
 * share the started flag and the connection field. Connecting runs on a ConnectionThread, which
 * builds an MqttConnection that subscribes, arms a repeating keep-alive alarm and receives
 * messages; failures schedule a reconnect alarm with a growing delay. The started flag and the
 * init() settings are kept in preferences, so a service recreated after its process died can
 * resume.
 */
package com.beldelin.platform.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import org.json.JSONObject;

/**
 * 推送容器
 *
 */
public class BeldelinPushService extends Service {

    /**
     * TAG also names the preferences file.
     */
    public static final String TAG = "BeldelinPushService";
    public static final String PREF_STARTED = "isStarted";
    /**
     * Key for the last reconnect delay in milliseconds, which scheduleReconnect reads and
     * rewrites.
     */
    public static final String PREF_RETRY = "retryInterval";

    private static int mqttPort = 81;
    private static boolean cleanSession = true;
    /**
     * Keep-alive in seconds passed to connect: 900, that is 15 minutes.
     */
    private static short keepAlive = 60 * 15;
    /**
     * One QoS entry for the single subscribed topic; the array starts as zeros, so the QoS is 0.
     */
    private static int[] subscribeQos = new int[1];
    public static String MQTT_CLIENT_ID = "";

    /**
     * These are computed once when the class loads, while MQTT_CLIENT_ID is still empty, so they
     * are ".START", ".STOP", ".KEEP_ALIVE" and ".RECONNECT"; init() does not change them.
     */
    private static final String startAction = MQTT_CLIENT_ID + ".START";
    private static final String stopAction = MQTT_CLIENT_ID + ".STOP";
    private static final String keepAliveAction = MQTT_CLIENT_ID + ".KEEP_ALIVE";
    private static final String reconnectAction = MQTT_CLIENT_ID + ".RECONNECT";

    public static String NOTIF_TITLE = "";
    public static int NOTIF_ICON = 0;
    public static Class NOTIF_CLASS = null;
    public static String ANDROID_ID = "";
    public static String NOTIF_SIGN = "";

    private ConnectivityManager connectivityManager;
    private NotificationManager notificationManager;

    private long lastConnectTime;
    /**
     * Null whenever no connection is up; connect, reconnect and the keep-alive path test it to
     * decide what to do.
     */
    MqttConnection connection;
    private SharedPreferences preferences;
    private boolean started;

    /**
     * Registered in start and unregistered in stop, and the started flag keeps those two calls
     * paired.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
            this);

    /**
     * Persisting the flag lets onCreate see that the service was running when its process ended.
     */
    private void setStarted(boolean started) {
        preferences.edit().putBoolean(PREF_STARTED, started).commit();
        this.started = started;
    }

    /**
     * Prints only in debug mode; with a throwable it logs at error level, otherwise at info level.
     */
    static void log(String message, Throwable e) {
        if (Beldelin.DEBUG_MODE) {
            if (e != null) {
                Log.e(TAG, message, e);
            } else {
                Log.i(TAG, message);
            }
        }
    }

    /**
     * Each helper only sends an intent; the work happens later, in onStart on the service's main
     * thread.
     */
    public static void actionPing(Context context) {
        Intent i = new Intent(context, BeldelinPushService.class);
        i.setAction(keepAliveAction);
        context.startService(i);
    }

    public static void actionStart(Context context) {
        Intent i = new Intent(context, BeldelinPushService.class);
        i.setAction(startAction);
        context.startService(i);
    }

    public static void actionStop(Context context) {
        Intent i = new Intent(context, BeldelinPushService.class);
        i.setAction(stopAction);
        context.startService(i);
    }

    private synchronized void connect() {
        log("Connecting...", null);
        String deviceID = ANDROID_ID;
        // Without an id from init or from saved preferences, no connection is tried and nothing is
        // scheduled.
        if (deviceID == null || "".equals(deviceID)) {
            log("Device ID not found.", null);
            return;
        } else {
            log("DeviceId:" + deviceID, null);

            // The connection is built on its own thread, so this returns before connecting
            // finishes, and connection stays null until then.
            new ConnectionThread(deviceID).start();

        }
    }

    private synchronized void sendKeepAlive() {
        try {
            if (started && connection != null) {
                connection.publishKeepAlive();
            }
        } catch (MqttException e) {
            log("MqttException: "
                    + (e.getMessage() != null ? e.getMessage() : "NULL"), e);

            connection.disconnect();
            connection = null;
            cancelReconnect();
        }
    }

    private void cancelKeepAliveAlarm() {
        Intent i = new Intent();
        i.setClass(this, BeldelinPushService.class);
        i.setAction(keepAliveAction);
        // Rebuilds the same intent and request code as the alarm set in MqttConnection, so the
        // PendingIntent matches and cancel removes that alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    final synchronized void reconnect() {
        // Acts only when started and with no connection, so extra reconnect triggers while
        // connected do nothing.
        if (started && connection == null) {
            log("Reconnecting...", null);
            connect();
        }
    }

    /**
     * Sets static fields only; nothing connects until a start intent arrives.
     */
    public static void init(Class notifClass, String notifTitle,
                            String mqttClientID, String deviceID, String notifSign,
                            int notifIcon) {
        NOTIF_CLASS = notifClass;
        NOTIF_TITLE = notifTitle;
        MQTT_CLIENT_ID = mqttClientID;
        ANDROID_ID = deviceID;
        NOTIF_ICON = notifIcon;
        NOTIF_SIGN = notifSign;
    }

    private boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        // Only a connected network counts here, not one that is still connecting.
        return info.isConnected();
    }

    private synchronized void start() {
        log("Starting service...", null);
        // started becomes true here, before connecting, so a stop that comes while the first
        // connection is still being made is not ignored.
        if (started) {
            Log.w(TAG, "Attempt to start connection that is already active");
            return;
        }
        setStarted(true);

        // connect returns at once; the receiver is then registered for connectivity changes and
        // for the user-present broadcast.
        connect();

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(connectivityReceiver, filter);
    }

    private synchronized void stop() {
        if (!started) {
            Log.w(TAG, "Attempt to stop connection not active.");
            return;
        }
        setStarted(false);

        unregisterReceiver(connectivityReceiver);
        cancelReconnect();

        // Disconnecting also cancels the keep-alive alarm.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Matches the alarm set in scheduleReconnect by its action and request code 0, so cancel
     * removes that alarm.
     */
    public void cancelReconnect() {
        Intent i = new Intent();
        i.setClass(this, BeldelinPushService.class);
        i.setAction(reconnectAction);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is reached only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("Creating service", null);

        // Until a connection succeeds, the first backoff is measured from the time the service was
        // created.
        lastConnectTime = System.currentTimeMillis();

        preferences = getSharedPreferences(TAG, MODE_PRIVATE);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Statics are lost when the process dies, so they are restored from preferences if init()
        // has not run in this process, and saved there when it has. An unknown class name leaves
        // NOTIF_CLASS unchanged.
        if (ANDROID_ID == null || "".equals(ANDROID_ID)) {
            // 恢复已保存的配置。
            try {
                NOTIF_CLASS = Class.forName(preferences.getString(
                        "NOTIF_CLASS", ""));
            } catch (ClassNotFoundException excep) {
            }
            NOTIF_TITLE = preferences.getString("NOTIF_TITLE", "");
            MQTT_CLIENT_ID = preferences.getString("MQTT_CLIENT_ID", "");
            ANDROID_ID = preferences.getString("ANDROID_ID", "");
            NOTIF_ICON = preferences.getInt("NOTIF_ICON", 0);
            NOTIF_SIGN = preferences.getString("NOTIF_SIGN", "");
        } else {
            preferences.edit().putString("NOTIF_CLASS", NOTIF_CLASS == null ? "" : NOTIF_CLASS.getName())
                    .putString("NOTIF_TITLE", NOTIF_TITLE).putString("MQTT_CLIENT_ID", MQTT_CLIENT_ID)
                    .putString("ANDROID_ID", ANDROID_ID).putInt("NOTIF_ICON", NOTIF_ICON)
                    .putString("NOTIF_SIGN", NOTIF_SIGN).commit();
        }

        // A true flag at creation means the service was running and was not stopped. The old
        // keep-alive alarm is cleared and start runs again, which this fresh instance allows
        // because its own started field is false.
        if (preferences.getBoolean(PREF_STARTED, false)) {
            log("Handling crashed service...", null);
            cancelKeepAliveAlarm();
            start();
        }
    }

    @Override
    public void onDestroy() {
        log("Service destroyed (started=" + started + ")", null);

        // After a stop intent started is already false, so stop is not repeated here.
        if (started) {
            stop();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        log("Service started with intent=" + intent, null);
        // A null intent is ignored, as is any action not listed below.
        if (intent != null) {
            if (intent.getAction().equals(stopAction)) {
                stop();
                stopSelf();
            } else if (intent.getAction().equals(startAction)) {
                start();
            } else if (intent.getAction().equals(keepAliveAction)) {
                sendKeepAlive();
            } else if (intent.getAction().equals(reconnectAction)) {
                // A reconnect alarm is ignored while offline.
                if (isNetworkAvailable()) {
                    reconnect();
                }
            }
        }
    }

    /**
     * Doubles the stored delay when the last connection was made less than that delay ago, capped
     * at 30 minutes, and otherwise resets it to 10 seconds. With 10000 stored and a connection 4
     * seconds ago, the new delay is 20000; if that connection was 60 seconds ago, it is 10000. The
     * new delay is saved, and a single wake-up alarm fires the reconnect action after it.
     */
    public void scheduleReconnect(long startTime) {
        long interval = preferences.getLong(PREF_RETRY, 10 * 1000);

        long now = System.currentTimeMillis();
        long elapsed = now - startTime;

        if (elapsed < interval) {
            interval = Math.min(interval * 2, 30 * 60 * 1000);
        } else {
            interval = 10 * 1000;
        }

        log("Rescheduling connection in " + interval + "ms.", null);

        preferences.edit().putLong(PREF_RETRY, interval).commit();

        Intent i = new Intent();
        i.setClass(this, BeldelinPushService.class);
        i.setAction(reconnectAction);
        // Request code 0 and the reconnect action make this the same PendingIntent that
        // cancelReconnect cancels, and setting it again replaces any pending alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
    }

    /**
     * Wraps one connected MQTT client. Its constructor does all the connecting and throws on
     * failure, and the object is also the callback for a lost connection and for arriving
     * messages.
     */
    class MqttConnection implements MqttSimpleCallback {

        private IMqttClient client = null;
        private BeldelinPushService service = BeldelinPushService.this;

        public MqttConnection(String mqttServer, String clientID)
                throws MqttException {
            client = MqttClient.createMqttClient("tcp://" + mqttServer + "@"
                    + mqttPort, null);
            // The client id is MQTT_CLIENT_ID/ANDROID_ID, while the topic below uses the id passed
            // in; ConnectionThread passes the same ANDROID_ID that connect read.
            client.connect(MQTT_CLIENT_ID + "/" + ANDROID_ID, cleanSession,
                    keepAlive);

            client.registerSimpleHandler(this);

            // 订阅topic
            String topic = MQTT_CLIENT_ID + "/" + clientID;
            // If the client is not connected, the subscription is skipped, but the constructor
            // still completes and the object is stored as the connection.
            if (client != null && client.isConnected()) {
                client.subscribe(new String[] { topic }, subscribeQos);
            } else {
                log("Connection errorNo connection", null);
            }

            log("Connection success.", null);
            log("Topic:" + MQTT_CLIENT_ID, null);

            lastConnectTime = System.currentTimeMillis();

            // Repeating keep-alive alarm every 28 minutes
            Intent i = new Intent();
            i.setClass(BeldelinPushService.this, BeldelinPushService.class);
            i.setAction(keepAliveAction);
            PendingIntent pi = PendingIntent.getService(BeldelinPushService.this,
                    0, i, 0);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            long alarmInterval = 28 * 60 * 1000L;
            // setRepeating with the same PendingIntent replaces any earlier keep-alive alarm, so
            // repeated connections do not stack alarms.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System
                            .currentTimeMillis() + alarmInterval, alarmInterval,
                    pi);
        }

        /**
         * Called by the client when the link drops; clearing connection first is what lets
         * reconnect() pass its null check.
         */
        public void connectionLost() throws Exception {
            log("Loss of connection connection downed", null);
            service.cancelKeepAliveAlarm();

            connection = null;

            if (isNetworkAvailable()) {
                reconnect();
            }
        }

        /**
         * The keep-alive alarm is cancelled before the client disconnects, and only persistence
         * errors are caught.
         */
        public final void disconnect() {
            try {
                service.cancelKeepAliveAlarm();
                client.disconnect();
            } catch (MqttPersistenceException e) {
                log("MqttException"
                        + (e.getMessage() != null ? e.getMessage()
                        : " NULL"), e);
            }
        }

        /**
         * Publishes the device id at QoS 0, not retained.
         */
        public final void publishKeepAlive() throws MqttException {
            log("Sending keep alive", null);
            // publish to a keep-alive topic
            String topic = MQTT_CLIENT_ID + "/keepalive";
            String message = ANDROID_ID;
            if (client != null && client.isConnected()) {
                client.publish(topic, message.getBytes(), 0, false);
            } else {
                log("No connection to public to", null);
            }
        }

        public void publishArrived(final String topicName,
                                   final byte[] payload, final int qos, final boolean retained) {
            // The payload is decoded with the platform default charset.
            String msg = new String(payload);
            // Show a notification
            Notification notif = new Notification();
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            notif.defaults = Notification.DEFAULT_ALL;
            notif.icon = NOTIF_ICON;
            notif.when = System.currentTimeMillis();
            String alert = "";
            String device = "";
            String sign = "";
            // A missing key or bad JSON stops parsing at that point, and the fields not yet read
            // stay empty strings for the check below.
            try {
                JSONObject result = BeldelinUtil.parseJson(msg);
                // 根据不同key处理格式。
                alert = result.getString("a");
                device = result.getString("d");
                // 接收到的
                sign = result.getString("s");

            } catch (Exception e) {
                log(TAG + ":Parse Json error:" + e.getMessage(), null);
            }

            if (!alert.equals("") && device.equals(ANDROID_ID)
                    && sign.equals(NOTIF_SIGN)) {
                PendingIntent contentIntent = PendingIntent.getActivity(
                        service, 0, new Intent(service, NOTIF_CLASS), 0);

                notif.extras.putCharSequence(Notification.EXTRA_TITLE, NOTIF_TITLE);
                notif.extras.putCharSequence(Notification.EXTRA_TEXT, alert);
                notif.contentIntent = contentIntent;

                // The id is always 0, so each new message replaces the previous notification.
                notificationManager.notify(0, notif);
            } else {
                log("sign not match.", null);
            }

            log("Got message: " + msg, null);
        }
    }

    /**
     * Builds the connection off the main thread. Locking on MqttConnection.class lets only one
     * such thread connect at a time, and each thread checks for an existing connection first.
     */
    private class ConnectionThread extends Thread {
        private String deviceId = "";
        private BeldelinPushService service = BeldelinPushService.this;

        public ConnectionThread(String id) {
            deviceId = id;
        }

        public final void run() {
            synchronized (MqttConnection.class) {
                try {
                    // already connected: leave the started state untouched
                    if (service.connection != null) {
                        return;
                    }
                    log("ConnectionThread:start:", null);
                    service.connection = new MqttConnection(
                            "api.apns.example", deviceId);
                } catch (MqttException e) {
                    log("MqttException: "
                            + (e.getMessage() != null ? e.getMessage() : "NULL"),
                            null);
                    // A failed connect leaves connection null and, when online, schedules a
                    // backoff retry measured from the last successful connect time.
                    if (isNetworkAvailable()) {
                        service.scheduleReconnect(service.lastConnectTime);
                    }
                }
                // A stop that came while connecting left started false: drop what was made.
                synchronized (service) {
                    if (!service.started && service.connection != null) {
                        service.connection.disconnect();
                        service.connection = null;
                    }
                }
            }
        }
    }
}
