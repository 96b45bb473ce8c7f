/*
 * Handles GCM callbacks and passes registration ids and messages either to the Unity object
 * "Fennelia" or to the system notification bar. Whether a message goes to Unity depends on the
 * foreground flag in PushNotifications, which that class's pause and resume methods set. When the
 * app is in the foreground, each message's extras are packed into JSON and sent to Unity as
 * "AddNotification". Otherwise a system notification is posted, with its id taken from the
 * PushNotifications counter, and tapping it opens UnityPlayerProxyActivity.
 */
package com.fennelia.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.fennelia.common.AppHelper;
import com.fennelia.common.Json;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.HashMap;
import java.util.Map;

public class PushIntentService extends GCMBaseIntentService {

	private static final String module = PushIntentService.class.getName();

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(module,"Device registered: registrationId = " + regId);
		// Outside Unity the registration id is only logged.
		if (AppHelper.isRunningOnUnity()) {
			UnityPlayer.UnitySendMessage("Fennelia",
					"SetDeviceTokenForRemoteNotifications", regId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(module,"Device unregistered");
		// This branch only logs; no other unregister handling is done here.
		if (!GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i(module,"Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(module,"Received message: " + intent.getExtras().toString());
		// Bundle.getString gives null when "alert" is absent, so the message text can be null in
		// both paths.
		String message = intent.getExtras().getString("alert");
		if (PushNotifications.isInForeground()){
			Map<String, Object> payload = new HashMap<String, Object>();
			for (String key : intent.getExtras().keySet()) {
				// Every extra is read as a string, and Bundle.getString gives null for a value of
				// any other type.
				payload.put(key, intent.getExtras().getString(key));
			}
			Map<String, Object> notification = new HashMap<String, Object>();
			notification.put("message",message);
			notification.put("payload", payload);
			// The JSON has the form {"message": alertText, "payload": {extraKey: extraValue,
			// ...}}.
			String json = Json.toJson(notification).toString();
			
			Log.d(module, "Send notification: " + json);
			if (AppHelper.isRunningOnUnity()) {
				UnityPlayer.UnitySendMessage("Fennelia", "AddNotification",json);
			}
		}else{
			// A background message carries only the alert text into the notification, and the
			// other extras are dropped.
			generateNotification(context, message);
		}
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(module,"Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(module,"Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(module,"Received recoverable error: " + errorId);
		// The base class decides whether GCM retries the registration.
		return super.onRecoverableError(context, errorId);

	}

	private static void generateNotification(Context context, String message) {
		Log.i(module,"Generate Notification: " + message);
		Log.d(module,"Package name: "+context.getPackageName());
		Resources appR = context.getResources();
		// The title is the app_name string resource, looked up by name in the running package.
		String title = context.getString(appR.getIdentifier("app_name",
				"string", context.getPackageName()));
		Log.d(module,"Title: " + title);
		// read icon from gcm first, if not found then from the app
		int icon = appR.getIdentifier("gcm_icon", "drawable",
				context.getPackageName());
		// getIdentifier returns 0 when no resource matches, so this falls back to app_icon.
		if (icon == 0) {
			icon = appR.getIdentifier("app_icon", "drawable",
					context.getPackageName());
		}
		Log.d(module,"Icon identifier: " + icon);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, message, when);
		Intent notificationIntent = new Intent(context,
				UnityPlayerProxyActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, tapping brings back an existing activity instance instead
		// of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, title, message, intent);
		// Auto cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Use the default vibration
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A new id is used each time, so notifications pile up instead of replacing each other,
		// for example ids 0, 1, 2 until clearNotifications resets the counter.
		notificationManager.notify(PushNotifications.getNotificationId(),
				notification);

	}

}
