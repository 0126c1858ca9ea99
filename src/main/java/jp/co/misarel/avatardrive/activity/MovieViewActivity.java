/*
 * Plays a bundled video full-screen, then closes and optionally opens MainWebViewActivity.
 * onCreate points the VideoView at a raw resource and registers this activity for prepare and
 * completion, and onPrepared starts playback at half volume. Unless the cancelEnable extra is
 * false, the first touch reveals a pulsing skip label, and tapping that label or pressing Back
 * skips the video. Skipping and reaching the end of the video both go through onCompletion, which
 * picks the next screen from the StartMeinWebViewFlag extra.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.VideoView;

import jp.co.misarel.avatardrive.R;

public class MovieViewActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private TextView skipText;
	private boolean touchFlag;
	private boolean cancelEnableFlag;
	private boolean mStartMeinWebViewFlag = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set layout.
		setContentView(R.layout.movie_layout);

		// Set video view.
		videoView = (VideoView)findViewById(R.id.video);
		// Builds an android.resource URI from the package name and the resource id of R.raw.opmovie.
		videoView.setVideoPath("android.resource://" +
							   getApplicationContext().getPackageName() +
							   "/" + R.raw.opmovie);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);

		// set skip button.
		skipText = (TextView)findViewById(R.id.btn_movie_skip);
		skipText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCompletion does not use its MediaPlayer argument, so skipping can pass null.
				onCompletion(null);
			}
		});
		skipText.setVisibility(View.INVISIBLE);

		touchFlag = true;

		// キャンセルオプションを取得.
		Intent intent = getIntent();
		// The launching intent must carry extras, since the bundle is read without a null check.
		Bundle extras = intent.getExtras();
		cancelEnableFlag = extras.getBoolean("cancelEnable", true);

		// 再生終了後の遷移先を取得.
		mStartMeinWebViewFlag = extras.getBoolean("StartMeinWebViewFlag",false);
		
	}

	/** Called when the activity is movie finished.*/
	public void onCompletion(MediaPlayer mp) {
		videoView.setVideoURI(null);
		if(mStartMeinWebViewFlag) {
			Intent intent = new Intent(MovieViewActivity.this, MainWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	/** Called when the movie is prepared.*/
	public void onPrepared(MediaPlayer mp) {
		// Plays at half volume on both the left and right channels.
		mp.setVolume(.5f,.5f);
		videoView.start();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first touch starts the animation; later touches while the label is
				// visible change nothing.
				if (cancelEnableFlag && skipText.getVisibility() != View.VISIBLE) {
					// Show skip button.
					skipText.setVisibility(View.VISIBLE);
					// Start animation.
					AlphaAnimation anim = new AlphaAnimation(0, 1);
					anim.setDuration(1000);
					// The label fades from invisible to visible over one second and back again,
					// repeating until the activity closes.
					anim.setRepeatCount(Animation.INFINITE);
					anim.setRepeatMode(Animation.REVERSE);
					skipText.startAnimation(anim);
				}
				break;
			default:
				break;
		}
		// Consumes every touch so nothing beneath reacts to it.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back skips the video exactly like the skip label does, when skipping is allowed.
			if (cancelEnableFlag) {
				onCompletion(null);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
