/*
 * Holds static state shared with PushIntentService: GCM registration, a foreground flag and a
 * counter for notification ids. Unity calls registration, pause, resume and clearing, and the
 * service reads the flag and takes ids.
 */
package com.fennelia.pushnotifications;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.fennelia.common.AppHelper;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class PushNotifications {

	private static final String module = PushNotifications.class.getName();
	/**
	 * Starts false, so messages that arrive before the first resume become system notifications.
	 */
	private static boolean _isInForeground = false;
	private static int _count = 0;



	public static void registerForRemoteNotifications(String senderId) {
		Log.i(module,"registerForRemoteNotifications");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(AppHelper.getActivity());
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(AppHelper.getActivity());
		// Get GCM registration id
		final String regId = GCMRegistrar
				.getRegistrationId(AppHelper.getActivity());
		// An empty id means none is stored, so registration starts and the id comes back later
		// through PushIntentService.onRegistered.
		if (regId.equals("")) {
			GCMRegistrar.register(AppHelper.getActivity(), senderId);
		} else {
			Log.i(module,"Already registered: registrationId = " + regId);
			if (AppHelper.isRunningOnUnity()) {
				UnityPlayer.UnitySendMessage("Fennelia",
						"SetDeviceTokenForRemoteNotifications", regId);
			}
		}
	}

	public static void clearNotifications() {
		NotificationManager notificationManager = (NotificationManager) AppHelper.getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		// Resetting after cancelAll restarts ids at 0.
		_count = 0;
	}
	
	public static void pause(){
		Log.i(module,"pause");
		_isInForeground = false;
	}
	
	public static void resume(){
		Log.i(module,"resume");
		_isInForeground = true;
	}
	
	public static boolean isInForeground(){
		return _isInForeground;
	}
	
	public static int getNotificationId(){
		// Post-increment returns the current value and then advances it: 0, then 1, then 2.
		return _count++;
	}
}
