// Replacement for the IBM MQTT client's persistence exception (that client can't be had here).
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
	public MqttPersistenceException(Throwable cause) {
		super(cause);
	}
}
