/*
 * The constructor reads only the range from XML. The value lives in currentValue, which the dialog
 * copies into a fresh SeekBar on opening and copies back only on a positive close.
 */
package com.solmero.camerax;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Preference whose dialog holds a seek bar from 0 to android:max. The settings screens set and
 * read the value; a confirmed change is also persisted, so their change listener updates the
 * summary.
 */
public class SeekBarPreference extends DialogPreference {
	private final int max;
	/**
	 * Starts at 0 and is not loaded from storage here, so setCurrentValue must run before the
	 * dialog opens.
	 */
	private int currentValue = 0;
	private SeekBar seekBar = null;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:max from the XML attributes, falling back to 100 when it is absent.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int value) {
		currentValue = value;
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(currentValue);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A negative close leaves both currentValue and the stored value unchanged.
		if (positiveResult) {
			currentValue = seekBar.getProgress();
			persistInt(currentValue);
		}
	}
}
