// Replacement for the IBM MQTT client (that client can't be had here): it hands on to the
// Eclipse Paho client. The connection string is IBM's "tcp://host@port"; nothing is persisted.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
	private final String serverUri;
	private org.eclipse.paho.client.mqttv3.MqttClient client;
	private MqttSimpleCallback callback;

	private MqttClient(String serverUri) {
		this.serverUri = serverUri;
	}

	public static IMqttClient createMqttClient(String connection, Object persistence)
			throws MqttException {
		int at = connection.lastIndexOf('@');
		return new MqttClient(at < 0 ? connection
				: connection.substring(0, at) + ":" + connection.substring(at + 1));
	}

	@Override
	public void connect(String clientId, boolean cleanSession, short keepAlive)
			throws MqttException {
		try {
			client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId,
					new MemoryPersistence());
			client.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					try {
						if (callback != null) {
							callback.connectionLost();
						}
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (callback != null) {
						callback.publishArrived(topic, message.getPayload(), message.getQos(),
								message.isRetained());
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(cleanSession);
			options.setKeepAliveInterval(keepAlive);
			client.connect(options);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	@Override
	public void subscribe(String[] topics, int[] qos) throws MqttException {
		try {
			client.subscribe(topics, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void publish(String topic, byte[] message, int qos, boolean retained)
			throws MqttException {
		try {
			client.publish(topic, message, qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	@Override
	public void disconnect() throws MqttPersistenceException {
		try {
			if (client.isConnected()) {
				client.disconnect();
			}
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttPersistenceException(e);
		}
	}
}
