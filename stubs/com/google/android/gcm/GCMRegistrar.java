/*
 * Keeps the registration id in the "gcm" preferences; register makes one from the sender id, a
 * colon and a random UUID, and broadcasts it back to the app's package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.UUID;

/** Stand-in for GCM's GCMRegistrar, and for Google's push service, which answers at once. */
public final class GCMRegistrar {

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device has no com.google.android.gsf");
		}
	}

	public static void checkManifest(Context context) {
		String name = context.getPackageName();
		PackageManager manager = context.getPackageManager();
		try {
			manager.getPermissionInfo(name + ".permission.C2D_MESSAGE", 0);
			for (ActivityInfo receiver : manager.getPackageInfo(name, PackageManager.GET_RECEIVERS).receivers) {
				if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
					return;
				}
			}
		} catch (NameNotFoundException e) {
		}
		throw new IllegalStateException("Manifest lacks what GCM needs");
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).apply();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	public static void register(Context context, String senderId) {
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(context
				.getPackageName()).putExtra("registration_id", senderId + ":" + UUID.randomUUID()));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
}
