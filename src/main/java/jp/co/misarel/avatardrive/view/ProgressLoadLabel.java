/*
 * A ProgressLabel whose fallbacks are a yellow fill and an edged base background. Both are set
 * after the superclass constructor, replacing its choices, while XML attributes still take
 * precedence.
 */
package jp.co.misarel.avatardrive.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.misarel.avatardrive.R;

public class ProgressLoadLabel extends ProgressLabel {

	public ProgressLoadLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		int res = attrs.getAttributeResourceValue(null,
				"progress_color", R.drawable.progress_yellow);
		mOuterProgress.setBackgroundResource(res);
			// 背景を読み込み＆セット
		res = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "background",
				R.drawable.footer_progress_base_edge);
		setBackgroundResource(res);
	}
}
