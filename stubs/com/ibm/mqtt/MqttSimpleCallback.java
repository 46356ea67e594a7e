// Replacement for the IBM MQTT client's callback (that client can't be had here).
package com.ibm.mqtt;

public interface MqttSimpleCallback {
	void connectionLost() throws Exception;

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained)
			throws Exception;
}
