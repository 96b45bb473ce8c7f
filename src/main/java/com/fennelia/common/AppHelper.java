/*
 * Gives other code the activity Unity's player holds, and whether one is held at all.
 */
package com.fennelia.common;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class AppHelper {

	public static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	// False when a push starts the app without the game.
	public static boolean isRunningOnUnity() {
		return UnityPlayer.currentActivity != null;
	}
}
