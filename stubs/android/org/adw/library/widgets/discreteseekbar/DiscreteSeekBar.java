/*
 * Small working replacement for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), which no
 * registry serves: a SeekBar between a minimum and a maximum whose OnProgressChangeListener hears each
 * value it takes and whether the user moved it there; the indicator's text is its content description.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Locale;

public class DiscreteSeekBar extends SeekBar {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	// set through the platform's constructor too: no initialisers
	private int mMin;
	private int mMax;
	private String mIndicatorFormatter;
	private OnProgressChangeListener mOnProgressChangeListener;

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + mMin;
				if (mIndicatorFormatter != null)
					setContentDescription(String.format(Locale.getDefault(), mIndicatorFormatter, value));
				if (mOnProgressChangeListener != null)
					mOnProgressChangeListener.onProgressChanged(DiscreteSeekBar.this, value, fromUser);
			}

			// The listener never hears touches start or stop here, unlike the library's
			// DiscreteSeekBar, which tells it.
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

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		mOnProgressChangeListener = listener;
	}
}
