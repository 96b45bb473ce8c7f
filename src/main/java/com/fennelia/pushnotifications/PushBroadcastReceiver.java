/*
 * Points the GCM base receiver at PushIntentService by its fully qualified class name.
 */
package com.fennelia.pushnotifications;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.fennelia.pushnotifications.PushIntentService";
	}
}
