/*
 * A centred text label that shows an integer, as "value/max" when mMax is positive and as the
 * value alone otherwise. The text is refreshed whenever either number is set, and setBackColorNum
 * swaps the background drawable.
 */
package jp.co.misarel.avatardrive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.misarel.avatardrive.R;

public class ValueLabel extends TextView {

	int mValue = 0;
	int mMax = 0;

	public ValueLabel(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		// In the layout editor preview only a gray background is set; on a device the asset font
		// and the default drawable are loaded.
		if (isInEditMode()) {
			// プレビュー時の処理
			setBackgroundColor(Color.GRAY);
		} else {
			Typeface typeFace = Typeface.createFromAsset(
					context.getAssets(), "histrical.ttf");
			setTypeface(typeFace);
			setBackgroundResource(R.drawable.value_label);

		}

		setGravity(Gravity.CENTER);

		setTextColor(Color.BLACK);
		setTextSize(12);

		setText();
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		mValue = value;
		setText();
	}
	
	/**
	 * Labelの背景色を変更
	 * (黄色、ピンク、緑、赤のみ)
	 * @param colorNum
	 * 黄色 1,ピンク 2,緑 3,赤 4,その他 指定なし
	 */
	public void setBackColorNum(int colorNum) {
		switch (colorNum) {
		case 1:
			setBackgroundResource(R.drawable.value_label_y);
			break;
		case 2:
			setBackgroundResource(R.drawable.value_label_p);
			break;
		case 3:
			setBackgroundResource(R.drawable.value_label_g);
			break;
		case 4:
			setBackgroundResource(R.drawable.value_label_r);
			break;
		default:
			setBackgroundResource(R.drawable.value_label);
			break;
		}
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		mMax = max;
		setText();
	}

	private void setText() {
		// E.g. value 7 with max 10 shows "7/10"; with max 0 or below it shows "7". The
		// constructor's call shows "0".
		if (mMax > 0) {
			setText(String.format("%d/%d", mValue, mMax));
		} else {
			setText(String.format("%d", mValue));
		}
	}
}
