/*
 * Holds the reply's data text unchanged. call gives {} when the reply had no data object.
 */
package com.beldelin.platform.android;

/**
 * The "data" part of a Beldelin server reply, as JSON text.
 */
public class BeldelinDataEntity {
	private final String data;

	public BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
