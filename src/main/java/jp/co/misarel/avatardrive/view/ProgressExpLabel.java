/*
 * The same bar as ProgressLabel, except that the fill falls back to the pink drawable when no
 * progress_color is given.
 */
package jp.co.misarel.avatardrive.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.misarel.avatardrive.R;

public class ProgressExpLabel extends ProgressLabel {
	
	public ProgressExpLabel(Context context, AttributeSet attrs) {
		super(context, attrs);

		int res = attrs.getAttributeResourceValue(null,
				"progress_color", R.drawable.progress_pink);
		mOuterProgress.setBackgroundResource(res);
	}
}
