/*
 * Writes a slider's value into the text field as 1.0 plus progress in tenths, so progress 5 shows
 * 1.5.
 */
package com.solmero.camerax;

import android.widget.EditText;
import android.widget.SeekBar;

final class SeekBarToTextListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final EditText text;

    SeekBarToTextListener(CameraProActivity cameraProActivity, EditText editText) {
        this.activity = cameraProActivity;
        this.text = editText;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write text, so a setProgress call from the text watcher does not rewrite
        // the field the user is typing in.
        if (fromUser) {
            this.text.setText(String.valueOf(1.0f + progress / 10.0f));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
