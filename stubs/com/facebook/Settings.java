/*
 * Stand-in for the Facebook SDK's Settings (ad attribution, not the real SDK): reporting the
 * install is an ad service that is not rebuilt here, so the call does nothing.
 */
package com.facebook;

import android.content.Context;

public final class Settings {

	private Settings() {
	}

	public static void publishInstallAsync(Context context, String applicationId) {
	}
}
