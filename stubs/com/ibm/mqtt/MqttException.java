// Replacement for the IBM MQTT client's exception (that client can't be had here).
package com.ibm.mqtt;

public class MqttException extends Exception {
	public MqttException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
