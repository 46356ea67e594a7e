// Replacement for the IBM MQTT client's interface (that client can't be had here); MqttClient
// implements it on the Eclipse Paho client.
package com.ibm.mqtt;

public interface IMqttClient {
	void connect(String clientId, boolean cleanSession, short keepAlive) throws MqttException;

	void registerSimpleHandler(MqttSimpleCallback callback);

	boolean isConnected();

	void subscribe(String[] topics, int[] qos) throws MqttException;

	void publish(String topic, byte[] message, int qos, boolean retained) throws MqttException;

	void disconnect() throws MqttPersistenceException;
}
