/*
 * A horizontal bar whose fill is a single TextView child with zero width and a layout weight,
 * measured against a weight sum of mMax. The fill therefore covers weight / mMax of the bar, and
 * gravity RIGHT anchors it at the right edge. Each setProgress call records the previous value and
 * starts a short animation that moves the weight from the old value to the new one. The
 * two-argument form marks a rank rise, in which the fill first runs up to the maximum and then
 * restarts from zero.
 */
package jp.co.misarel.avatardrive.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.misarel.avatardrive.R;

public class ProgressENLabel extends LinearLayout {

	int mProgress = 0;
	protected int mMax = 100;

	/** アニメーション中 前の値 */
	int mOldValue = 0;
	/** アニメーション中 ランクアップするときに使う */
	boolean mOrverflow;
	int mRank = 0;

	protected TextView mOuterProgress;
	protected LayoutParams mOuterParams;

	protected ProgressAnimation mAnimation;

	/**
	 * attrs is read directly, so the view must be inflated from XML. The closing setProgress()
	 * starts nothing, since the old and new values are both 0.
	 */
	public ProgressENLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);

		// 背景を読み込み＆セット
		int res = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "background",
				R.drawable.header_base_bar);
		setBackgroundResource(res);
		setGravity(Gravity.RIGHT);

		setWeightSum(mMax);

		mOuterParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		mOuterProgress = new TextView(context);
		res = attrs.getAttributeResourceValue(null, "progress_color",
				R.drawable.progress_en);
		mOuterProgress.setBackgroundResource(res);
		mOuterProgress.setLayoutParams(mOuterParams);
		mOuterParams.setMargins(3, 3, 3, 3);
		addView(mOuterProgress);

		mAnimation = new ProgressAnimation();
		setProgress();
	}

	public void setMagins(Activity activity, int setDP) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		int setPx = (int) (setDP*outMetrics.density);
		mOuterParams.setMargins(setPx,setPx,setPx,setPx);
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mOldValue = mProgress;
		mProgress = progress;
		mOrverflow = false;
		setProgress();
	}

	/**
	 * Overflow is set only when a nonzero stored rank rises, e.g. from 3 to 4; the first call just
	 * records the rank.
	 */
	public void setProgress(int progress, int rank) {
		mOldValue = mProgress;
		mProgress = progress;
		mOrverflow = (mRank != 0) && (mRank < rank);
		mRank = rank;
		setProgress();
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
		setWeightSum(mMax);
		setProgress();
	}

	/**
	 * setMax also lands here and reuses the last call's mOldValue and mOrverflow, so it replays
	 * that transition if it changed anything.
	 */
	protected void setProgress() {
		if (mOldValue != mProgress || mOrverflow) {
			startAnimation(mAnimation);
		}
	}

	public class ProgressAnimation extends Animation {
		public ProgressAnimation() {
			setDuration(10);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Example with max 100, old 80, new 30: at t 0.25 the weight is 80 + (int)(20 * 0.5) =
			// 90, and at t 0.75 it is (int)(30 * 0.5) = 15.
			if (mOrverflow) {
				if (interpolatedTime < 0.5) {
					mOuterParams.weight = mOldValue
							+ (int) ((mMax - mOldValue) * (interpolatedTime * 2));
				} else {
					mOuterParams.weight = (int) (mProgress * ((interpolatedTime - 0.5f) * 2.0f));
				}
			} else {
				mOuterParams.weight = mOldValue
						+ (int) ((mProgress - mOldValue) * interpolatedTime);
			}

			mOuterProgress.requestLayout();
		}
	}
}
