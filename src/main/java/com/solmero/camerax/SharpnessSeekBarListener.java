/*
 * Live sharpness control: each slider move sets the sharpness adjustment in the settings, applies
 * it to the camera and updates the label.
 */
package com.solmero.camerax;

import android.widget.SeekBar;
import android.widget.TextView;

final class SharpnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final int[] range;
    private final TextView label;

    SharpnessSeekBarListener(CameraProActivity cameraProActivity, int[] iArr, TextView textView) {
        this.activity = cameraProActivity;
        this.range = iArr;
        this.label = textView;
    }

    /**
     * Progress counts up from range[0], so with a range starting at 0, progress 3 gives 3.
     * fromUser is ignored, so changes made in code also reach the camera.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.settings.sharpnessAdj = this.range[0] + progress;
        CameraSharpness.setSharpness(this.activity.camera, this.activity.settings.sharpnessAdj);
        this.label.setText(this.activity.getResources().getString(R.string.cam_sharpness) + "(" + this.activity.settings.sharpnessAdj + "):");
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
