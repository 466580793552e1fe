/*
 * Live saturation control: every progress change becomes an adjustment stored in the settings,
 * sent to the camera and shown in the label.
 */
package com.solmero.camerax;

import android.widget.SeekBar;
import android.widget.TextView;

final class SaturationSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final int[] range;
    private final TextView label;

    SaturationSeekBarListener(CameraProActivity cameraProActivity, int[] iArr, TextView textView) {
        this.activity = cameraProActivity;
        this.range = iArr;
        this.label = textView;
    }

    /**
     * The adjustment is range[0] plus progress, so with a range starting at -4, progress 6 gives
     * 2. Changes not made by the user are applied too, since fromUser is ignored.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.settings.saturationAdj = this.range[0] + progress;
        CameraSaturationHelper.setSaturation(this.activity.camera, this.activity.settings.saturationAdj);
        this.label.setText(this.activity.getResources().getString(R.string.cam_saturation) + "(" + this.activity.settings.saturationAdj + "):");
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
