/*
 * Logs each message instead of delivering it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/** Stand-in for Unity's player: logs what the game objects receive. */
public class UnityPlayer {

	private static final String module = UnityPlayer.class.getName();
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(module, gameObject + "." + method + ": " + message);
	}
}
