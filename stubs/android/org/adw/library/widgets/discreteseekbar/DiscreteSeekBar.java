/*
 * Small working replacement for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), which no
 * registry serves: a SeekBar between a minimum and a maximum whose NumericTransformer hears each
 * value the user moves it to; the indicator's text is its content description.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class DiscreteSeekBar extends SeekBar {

	public static abstract class NumericTransformer {
		public abstract int transform(int value);
	}

	// set through the platform's constructor too: no initialisers
	private int mMin;
	private int mMax;
	private String mIndicatorFormatter;
	private NumericTransformer mNumericTransformer;

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + mMin;
				if (fromUser && mNumericTransformer != null)
					value = mNumericTransformer.transform(value);
				if (mIndicatorFormatter != null)
					setContentDescription(String.format(Locale.getDefault(), mIndicatorFormatter, value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public synchronized void setMin(int min) {
		mMin = min;
		super.setMax(Math.max(0, mMax - mMin));
	}

	@Override
	public synchronized void setMax(int max) {
		mMax = max;
		super.setMax(Math.max(0, mMax - mMin));
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress - mMin);
	}

	public void setIndicatorFormatter(String formatter) {
		mIndicatorFormatter = formatter;
	}

	public void setNumericTransformer(NumericTransformer transformer) {
		mNumericTransformer = transformer;
	}
}
