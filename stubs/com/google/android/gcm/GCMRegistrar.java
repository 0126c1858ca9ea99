/*
 * Stand-in for Google's GCM client library and push server (not the real ones): register hands out
 * a new registration id, stores it where getRegistrationId reads it, and sends it to the app's
 * GCMIntentService as the push server's registration result.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		Intent result = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		result.setClassName(context, context.getPackageName() + ".GCMIntentService");
		result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(result);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
