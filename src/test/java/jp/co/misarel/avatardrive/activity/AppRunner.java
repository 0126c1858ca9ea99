package jp.co.misarel.avatardrive.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.co.misarel.avatardrive.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app under Robolectric, its host here, as a user launches it.
 */
public final class AppRunner {

	private AppRunner() {
	}

	/**
	 * Gives the host's media player a length for any media, and the real player's errors for a
	 * call made in the wrong state.
	 */
	public static void setUpHost() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	/**
	 * Starts the game-server stand-in at the address top_url names, serving the folder's files
	 * under img_url.
	 */
	public static GameServer startServer(File folder, int gMemory) throws IOException {
		android.content.Context app = RuntimeEnvironment.getApplication();
		return new GameServer(app.getString(R.string.top_url), app.getString(R.string.img_url), folder, gMemory);
	}

	/**
	 * Starts StartActivity and follows each screen it opens until the main screen: the splash is
	 * waited on until it leaves, the opening movie is played to its end. Each screen is handed to
	 * onScreen before it is left; the screens are returned in order.
	 */
	public static List<Activity> launch(Consumer<Activity> onScreen) throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		Intent next = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
		while (next != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(type, next).setup().get();
			screens.add(screen);
			if (screen instanceof SplashActivity) {
				waitFor(screen::isFinishing);
			}
			onScreen.accept(screen);
			if (screen instanceof MainWebViewActivity) {
				break;
			}
			if (screen instanceof MovieViewActivity) {
				VideoView movie = (VideoView) screen.findViewById(R.id.video);
				shadowOf(movie).getOnCompletionListener().onCompletion(null);
			}
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return screens;
	}

	/**
	 * Runs the main thread's queue until the condition holds, while background work goes on.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The text a user sees on the screen, and the page a web view shows.
	 */
	public static String visibleText(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof WebView) {
			texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		}
		if (view instanceof VideoView) {
			texts.add("[movie " + shadowOf((VideoView) view).getVideoPath() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
