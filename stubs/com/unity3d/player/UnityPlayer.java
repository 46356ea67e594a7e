// Stand-in for Unity's player: the engine is not rebuilt. UnitySendMessage logs each message and
// keeps it, so that a run can read what Unity would receive.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Each message as {gameObject, method, message}, oldest first. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
		synchronized (messages) {
			messages.add(new String[] {gameObject, method, message});
		}
	}
}
