/*
 * Dispatches each intent straight to one callback, chosen by action, then registration id,
 * unregistered flag and error.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Stand-in for GCM's GCMBaseIntentService. */
public abstract class GCMBaseIntentService extends IntentService {

	public GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String regId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
			} else {
				onMessage(this, intent);
			}
		} else if (regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (intent.hasExtra("unregistered")) {
			onUnregistered(this, GCMRegistrar.getRegistrationId(this));
			GCMRegistrar.setRegistrationId(this, "");
		} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			onRecoverableError(this, error);
		} else {
			onError(this, error);
		}
	}

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	protected abstract void onError(Context context, String errorId);

	// GCM's default: retry (this stand-in retries nothing).
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
