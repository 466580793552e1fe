/*
 * Keeps a slider in step with typed text: the text is read as a decimal, scaled by ten, offset by
 * 10 and set as the progress. This mirrors SeekBarToTextListener, which shows 1.0 plus progress
 * divided by 10.
 */
package com.solmero.camerax;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

final class SeekBarTextWatcher implements TextWatcher {
    final CameraProActivity activity;
    private final int maxScaledValue;
    private final SeekBar seekBar;

    SeekBarTextWatcher(CameraProActivity cameraProActivity, int maxScaledValue, SeekBar seekBar) {
        this.activity = cameraProActivity;
        this.maxScaledValue = maxScaledValue;
        this.seekBar = seekBar;
    }

    public final void afterTextChanged(Editable editable) {
        try {
            // The cast truncates: 1.57 becomes 15 and progress 5, while 2.0 becomes 20 and
            // progress 10.
            int scaledValue = (int) (Float.parseFloat(editable.toString()) * 10.0f);
            // Scaled values below 10 or above maxScaledValue are ignored. Unparsable text is dropped
            // by the catch.
            if (scaledValue >= 10 && scaledValue <= this.maxScaledValue) {
                this.seekBar.setProgress(scaledValue - 10);
            }
        } catch (Exception e) {
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
