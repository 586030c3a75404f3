/*
 * STAND-IN for GCMBaseIntentService of Google's retired GCM client library (gcm.jar, not served
 * by any registry). Like the real one it is an IntentService that stores the id of a REGISTRATION
 * intent and passes it to the registered callback, and passes a RECEIVE intent (a delivered
 * message) to onMessage. The callbacks keep the obfuscated names the app overrides:
 * b = registered; a = unregistered and c = error, which this stand-in never reports.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		// senderIds is ignored here, where the library keeps it for its getSenderIds.
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void a(Context context, String registrationId);

	protected abstract void b(Context context, String registrationId);

	protected abstract void c(Context context, String errorId);

	/**
	 * Hands a registration to a new instance of the app's service class, as GCM's answer would. The
	 * broadcast the app's callback sends stays (sticky) for the process, so a receiver the app
	 * registers right after asking to register still gets the id.
	 */
	static void deliver(Context context, Class<? extends GCMBaseIntentService> type, Intent intent)
			throws ReflectiveOperationException {
		GCMBaseIntentService service = type.getDeclaredConstructor().newInstance();
		service.attachBaseContext(new ContextWrapper(context.getApplicationContext()) {
			@Override
			public void sendBroadcast(Intent broadcast) {
				sendStickyBroadcast(broadcast);
			}
		});
		service.onHandleIntent(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			// An intent without registration_id is dropped here, where the library passes an error
			// or unregistered extra on to the matching callback.
			if (regId != null) {
				getSharedPreferences(GCMRegistrar.PREFERENCES, MODE_PRIVATE).edit()
						.putString(GCMRegistrar.PROPERTY_REG_ID, regId).apply();
				b(this, regId);
			}
		}
	}
}
