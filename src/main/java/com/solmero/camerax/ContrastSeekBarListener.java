/*
 * Live contrast control: each slider move turns the progress into an adjustment, stores it in the
 * activity settings, applies it to the camera and relabels the slider.
 */
package com.solmero.camerax;

import android.widget.SeekBar;
import android.widget.TextView;

final class ContrastSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final int[] range;
    private final TextView label;

    ContrastSeekBarListener(CameraProActivity cameraProActivity, int[] iArr, TextView textView) {
        this.activity = cameraProActivity;
        this.range = iArr;
        this.label = textView;
    }

    /**
     * Progress is an offset from range[0], so with a range starting at -2, progress 4 gives 2.
     * Programmatic progress changes are applied too, since fromUser is ignored.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.settings.contrastAdj = this.range[0] + progress;
        CameraContrast.setContrast(this.activity.camera, this.activity.settings.contrastAdj);
        this.label.setText(this.activity.getResources().getString(R.string.cam_contrast) + "(" + this.activity.settings.contrastAdj + "):");
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
