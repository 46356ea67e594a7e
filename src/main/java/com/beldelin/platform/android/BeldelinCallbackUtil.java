/*
 * Hands out increasing ids for stored callbacks and gives each callback back once. Both methods
 * lock the class, so ids stay unique across threads.
 */
package com.beldelin.platform.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps callbacks under a number, so that an Activity started with only an Intent can find its
 * caller's callback.
 */
public class BeldelinCallbackUtil {
	private static final Map<Long, Object> callbacks = new HashMap<Long, Object>();
	private static long lastId;

	public static synchronized long addCallback(Object callback) {
		callbacks.put(++lastId, callback);
		return lastId;
	}

	public static synchronized Object removeCallback(long id) {
		// An unknown or already removed id gives null.
		return callbacks.remove(id);
	}
}
