/*
 * Live brightness control: each slider move turns the progress into an adjustment, stores it in
 * the activity settings, pushes it to the camera and rewrites the label with the new value.
 */
package com.solmero.camerax;

import android.widget.SeekBar;
import android.widget.TextView;

final class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final int[] range;
    private final TextView label;

    BrightnessSeekBarListener(CameraProActivity cameraProActivity, int[] iArr, TextView textView) {
        this.activity = cameraProActivity;
        this.range = iArr;
        this.label = textView;
    }

    /**
     * Progress 0 maps to range[0], so with a range starting at -3, progress 5 gives 2. fromUser is
     * not checked, so programmatic moves are applied as well.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.settings.brightnessAdj = this.range[0] + progress;
        CameraBrightness.setBrightness(this.activity.camera, this.activity.settings.brightnessAdj);
        this.label.setText(this.activity.getResources().getString(R.string.cam_brightness) + "(" + this.activity.settings.brightnessAdj + "):");
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
