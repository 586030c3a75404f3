/*
 * STAND-IN for GCMRegistrar of Google's retired GCM client library (gcm.jar, not served by any
 * registry; GCM itself is shut down). It keeps only the members the app calls, under the names
 * the app calls them (a is obfuscated). No Google server is involved: registering makes up a
 * registration id on the device and hands it to the app's GCMBaseIntentService subclass as the
 * real REGISTRATION intent would, before the call returns.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, "" when not registered. */
	public static String getRegistrationId(Context context) {
		// The stored id is returned as it is, where the library also gives "" once the app version
		// has changed since it was stored.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers (again, e.g. after the app version changed) under a new registration id, which the
	 * stand-in hands at once to the app's GCMBaseIntentService (see GCMBaseIntentService.deliver).
	 */
	public static void a(Context context) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
				Class<?> type = Class.forName(service.name);
				if (GCMBaseIntentService.class.isAssignableFrom(type)) {
					GCMBaseIntentService.deliver(context, type.asSubclass(GCMBaseIntentService.class), intent);
				}
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
		}
	}
}
