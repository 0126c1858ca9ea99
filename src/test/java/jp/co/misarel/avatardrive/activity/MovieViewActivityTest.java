/*
 * Checks the opening movie screen: it plays the raw opmovie resource, shows the skip button only
 * after a touch, and leaves to the main screen on skip or at the movie's end when the
 * "StartMeinWebViewFlag" extra is true. Back with the flag false finishes the screen without
 * starting another.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import jp.co.misarel.avatardrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieViewActivityTest {

	/**
	 * Builds the screen with the flag that decides whether finishing also opens
	 * MainWebViewActivity.
	 */
	private MovieViewActivity movie(boolean toMain) {
		return Robolectric.buildActivity(MovieViewActivity.class,
				new Intent().putExtra("StartMeinWebViewFlag", toMain)).setup().get();
	}

	@Test
	public void theFirstTouchShowsSkipAndSkipOpensTheMainScreen() {
		MovieViewActivity movie = movie(true);
		View skip = movie.findViewById(R.id.btn_movie_skip);
		assertEquals(View.INVISIBLE, skip.getVisibility());
		// The video path ends with the numeric id of the raw resource.
		assertTrue(shadowOf((VideoView) movie.findViewById(R.id.video)).getVideoPath().endsWith("/" + R.raw.opmovie));

		// A single ACTION_DOWN at (1, 1) is enough to reveal the skip button.
		movie.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, skip.getVisibility());

		skip.performClick();
		assertTrue(movie.isFinishing());
		assertEquals(MainWebViewActivity.class.getName(), shadowOf(movie).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAndTheMoviesEndLeaveToTheMainScreenOnlyWhenAsked() {
		MovieViewActivity back = movie(false);
		// A null KeyEvent is passed; only the key code matters for this path.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getNextStartedActivity());

		MovieViewActivity ended = movie(true);
		// The completion listener is called directly to simulate the movie ending.
		shadowOf((VideoView) ended.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
		assertTrue(ended.isFinishing());
		assertEquals(MainWebViewActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
	}
}
