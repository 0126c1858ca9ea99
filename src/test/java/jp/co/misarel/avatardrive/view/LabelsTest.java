/*
 * Checks the progress and value labels: the weight of the inner bar across the grow animation,
 * which drawable each label and bar gets, and the value label's text. Animation steps are driven
 * by hand: applyTransformation on mAnimation is called with a chosen time, and the weight is read
 * back from mOuterParams.
 */
package jp.co.misarel.avatardrive.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

import jp.co.misarel.avatardrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AttributeSet attrs = Robolectric.buildAttributeSet().build();

	/**
	 * Returns the drawable resource id that the view's background was created from, through
	 * Robolectric's shadow.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Runs the label's animation at a fraction from 0 to 1 and returns the bar's layout weight at
	 * that point.
	 */
	private static float weightAt(ProgressLabel label, float time) {
		label.mAnimation.applyTransformation(time, new Transformation());
		return label.mOuterParams.weight;
	}

	@Test
	public void progressGrowsAndARankUpOverflowsFirst() {
		ProgressLabel label = new ProgressLabel(app, attrs);
		// From 0 to 40 the weight grows linearly: 20 at half time and 40 at the end.
		label.setProgress(40);
		assertEquals(20f, weightAt(label, 0.5f), 0f);
		assertEquals(40f, weightAt(label, 1f), 0f);

		label.setProgress(80, 1);
		// Rank 2 after rank 1 is a rank up, so the first half of the animation fills from 80 to
		// 100 and the second half runs from 0 to 30. At 0.25 the weight is 90, and at 0.75 it is
		// 15.
		label.setProgress(30, 2);
		assertEquals(90f, weightAt(label, 0.25f), 0f);
		assertEquals(15f, weightAt(label, 0.75f), 0f);
		assertEquals(30f, weightAt(label, 1f), 0f);

		ProgressENLabel en = new ProgressENLabel(app, attrs);
		// The rank stays 3, so there is no overflow: going from 60 to 10, the weight at half time
		// is (60 + 10) / 2 = 35.
		en.setProgress(60, 3);
		en.setProgress(10, 3);
		en.mAnimation.applyTransformation(0.5f, new Transformation());
		assertEquals(35f, en.mOuterParams.weight, 0f);
	}

	@Test
	public void eachLabelHasItsColours() {
		assertEquals(R.drawable.footer_progress_base, background(new ProgressLabel(app, attrs)));
		assertEquals(R.drawable.progress_red, background(new ProgressLabel(app, attrs).mOuterProgress));
		assertEquals(R.drawable.progress_pink, background(new ProgressExpLabel(app, attrs).mOuterProgress));
		ProgressLoadLabel load = new ProgressLoadLabel(app, attrs);
		assertEquals(R.drawable.progress_yellow, background(load.mOuterProgress));
		assertEquals(R.drawable.footer_progress_base_edge, background(load));
		ProgressENLabel en = new ProgressENLabel(app, attrs);
		assertEquals(R.drawable.header_base_bar, background(en));
		assertEquals(R.drawable.progress_en, background(en.mOuterProgress));

		ValueLabel value = new ValueLabel(app, attrs);
		// Colour numbers 0 to 4 pick the plain, y, p, g and r backgrounds; 5, past the last
		// colour, is expected to fall back to the plain one.
		int[] colours = { R.drawable.value_label, R.drawable.value_label_y, R.drawable.value_label_p,
				R.drawable.value_label_g, R.drawable.value_label_r, R.drawable.value_label };
		for (int number = 0; number < colours.length; number++) {
			value.setBackColorNum(number);
			assertEquals(colours[number], background(value));
		}
	}

	@Test
	public void theValueLabelShowsValueOverMax() {
		ValueLabel value = new ValueLabel(app, attrs);
		value.setValue(3);
		assertEquals("3", value.getText().toString());
		// Without a max the label shows the bare value; once a max is set it shows value/max.
		value.setMax(10);
		assertEquals("3/10", value.getText().toString());
	}
}
