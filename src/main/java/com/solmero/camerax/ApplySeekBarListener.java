/*
 * Applies a slider's position as zoom when a dialog button is pressed. The progress is read only
 * at click time, so dragging alone changes nothing until the dialog is confirmed.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.widget.SeekBar;

final class ApplySeekBarListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;
    private final SeekBar bar;

    ApplySeekBarListener(CameraProActivity cameraProActivity, SeekBar seekBar) {
        this.activity = cameraProActivity;
        this.bar = seekBar;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.setZoomFromProgress(this.bar.getProgress());
    }
}
