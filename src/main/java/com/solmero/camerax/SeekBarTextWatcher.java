package com.solmero.camerax;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.SeekBar;

/**
 * Copies typed values to the seek bar. The text is a decimal scaled by 10 and offset by 10, so
 * "2.5" gives 25 and progress 15.
 */
final class SeekBarTextWatcher implements TextWatcher {
    final CameraProActivity activity;
    private final int maxProgress;
    private final SeekBar seekBar;

    SeekBarTextWatcher(CameraProActivity cameraProActivity, int i, SeekBar seekBar2) {
        this.activity = cameraProActivity;
        this.maxProgress = i;
        this.seekBar = seekBar2;
    }

    public final void afterTextChanged(Editable editable) {
        try {
            int i = (int) (Float.parseFloat(editable.toString()) * 10.0f);
            // Scaled values below 10 or above maxProgress are ignored. Unparsable text is dropped
            // by the catch.
            if (i >= 10 && i <= this.maxProgress) {
                this.seekBar.setProgress(i - 10);
            }
        } catch (Exception e) {
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
