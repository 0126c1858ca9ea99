/*
 * Stand-in for the Cocos2d-x engine's activity (not the engine): it makes the GL view the content
 * view, shows the engine's message dialog and declares the hooks that the native game calls on the
 * game's activity. No native game runs here, so nothing calls those hooks but the tests, which call
 * them as the engine would.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import jp.co.brisarex.android.billing.InAppBillingV3Activity;

public abstract class Cocos2dxActivity extends InAppBillingV3Activity {

	protected GLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new GLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	public void showDialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Whether the game blocks a purchase from its web view; no game runs here, so nothing does.
	 */
	public boolean checkTheSurvival() {
		return false;
	}

	public abstract void LoadingViewEnd();

	public abstract void endActivity();

	public abstract void useGmemory(String params);

	public abstract void webview_load(String Url);

	public abstract void webview_off();

	public abstract void setResultUrl(String Url);

	public abstract void activityfinish();

	public abstract void battleLogAppend(String data);

	public abstract void setDispatchFlag(String setFlag);
}
