/*
 * Entry screen that shows a loading layout, resets the web view user agent and launches
 * SplashActivity each time it starts. It keeps itself in a static field so endApplication can
 * finish it and kill the process from anywhere; onDestroy clears that field.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.misarel.avatardrive.R;

public class StartActivity extends Activity {

	/** Static activity.*/
	private static StartActivity s_StartActivity = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_layout);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Initialize useragent code.
		MainWebViewActivity.resetUserAgentAD(this, null);

		// Show splash screen.
		Intent intent= new Intent(StartActivity.this, SplashActivity.class);
		// onStart runs again whenever this activity returns to view, so the splash screen is
		// launched again each time.
		startActivity(intent);

		s_StartActivity = this;
	}

	@Override
	protected void onDestroy() {
		s_StartActivity = null;
		super.onDestroy();
	}

	public static void endApplication() {
		if (s_StartActivity != null) {
			s_StartActivity.finish();
			// Killing this process ends every activity and thread of the app at once; when no
			// instance is alive the call does nothing.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
