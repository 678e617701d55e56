package com.fenvitix.mqttpush;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives the watches' messages from the MQTT broker at tcp://<pref use_ip>:<pref mqtt_port,
 * 1883>. Each watch publishes on the topic of its imei a JSON payload {"type", "msgid",
 * "message"}; the service subscribes to the imei of every member and hands each message on as the
 * broadcast com.fenvitix.se.MSGRECVD with the String extras _TOPIC, _MSGID, _TYPE and _MSGBODY.
 */
public class MQTTService extends Service {
	private static final String TAG = "MQTTService";
	public static final String ACTION_MSGRECVD = "com.fenvitix.se.MSGRECVD";

	private static MQTTService sInstance;

	private MqttAsyncClient mClient;
	/** Topics subscribed on the current connection. */
	private final Set<String> mTopics = new HashSet<String>();

	private ContentObserver mMemberObserver;

	/** The running service, or null when it is not running. */
	public static MQTTService getInstance() {
		return sInstance;
	}

	public synchronized boolean isAlreadyConnected() {
		return mClient != null && mClient.isConnected();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Members added after the connection get their topics too.
		mMemberObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				subscribeMembers();
			}
		};
		getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI, true,
				mMemberObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect();
		return START_STICKY;
	}

	/** Starts a connection unless one is open or under way. */
	private synchronized void connect() {
		if (mClient != null) {
			return;
		}
		String host = Util.getPrefKeyValue("use_ip", null);
		if (host == null || host.length() == 0) {
			HealthDayLog.e(TAG, "connect: no server address");
			return;
		}
		String uri = "tcp://" + host + ":" + Util.getPrefKeyValue("mqtt_port", 1883);
		HealthDayLog.i(TAG, "connect " + uri);
		try {
			final MqttAsyncClient client = new MqttAsyncClient(uri,
					MqttAsyncClient.generateClientId(), new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					HealthDayLog.e(TAG, "connectionLost " + cause);
					release(client);
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) {
					onMessage(topic, new String(message.getPayload()));
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(true);
			mClient = client;
			mTopics.clear();
			client.connect(options, null, new IMqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					HealthDayLog.i(TAG, "connected");
					subscribeMembers();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
					HealthDayLog.e(TAG, "connect failed " + exception);
					release(client);
				}
			});
		} catch (MqttException e) {
			HealthDayLog.e(TAG, "connect " + e.toString());
			mClient = null;
		}
	}

	/** Forgets a client whose connection failed or was lost, so the next start connects anew. */
	private synchronized void release(MqttAsyncClient client) {
		if (mClient == client) {
			mClient = null;
		}
		try {
			client.close();
		} catch (MqttException e) {
			HealthDayLog.e(TAG, "close " + e.toString());
		}
	}

	/** Subscribes to the imei (deviceId) of each member not yet subscribed. */
	private synchronized void subscribeMembers() {
		if (!isAlreadyConnected()) {
			return;
		}
		Cursor cursor = HealthControl.getInstance().getMembers();
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String imei = cursor.getString(cursor.getColumnIndex(HealthSettings.Members.DEVICEID));
			if (imei == null || imei.length() == 0 || mTopics.contains(imei)) {
				continue;
			}
			try {
				mClient.subscribe(imei, 1);
				mTopics.add(imei);
				HealthDayLog.i(TAG, "subscribe " + imei);
			} catch (MqttException e) {
				HealthDayLog.e(TAG, "subscribe " + imei + " " + e.toString());
			}
		}
		cursor.close();
	}

	private void onMessage(String topic, String payload) {
		HealthDayLog.i(TAG, "messageArrived topic=" + topic + " payload=" + payload);
		try {
			JSONObject json = new JSONObject(payload);
			Intent intent = new Intent(ACTION_MSGRECVD);
			intent.putExtra(ACTION_MSGRECVD + "_TOPIC", topic);
			intent.putExtra(ACTION_MSGRECVD + "_MSGID", json.optString("msgid"));
			intent.putExtra(ACTION_MSGRECVD + "_TYPE", json.optString("type"));
			intent.putExtra(ACTION_MSGRECVD + "_MSGBODY", json.optString("message"));
			sendBroadcast(intent);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "messageArrived: not a JSON message " + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mMemberObserver);
		sInstance = null;
		final MqttAsyncClient client;
		synchronized (this) {
			client = mClient;
			mClient = null;
		}
		if (client != null) {
			// Disconnecting waits for the broker, so it runs off the main thread.
			new Thread() {
				@Override
				public void run() {
					try {
						client.disconnectForcibly(0, 1000);
					} catch (MqttException e) {
						HealthDayLog.e(TAG, "disconnect " + e.toString());
					}
					try {
						client.close(true);
					} catch (MqttException e) {
						HealthDayLog.e(TAG, "close " + e.toString());
					}
				}
			}.start();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
