package com.solmero.camerax;

import android.hardware.Camera;
import android.widget.SeekBar;
import android.widget.TextView;

final class ExposureSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CameraProActivity activity;
    private final TextView label;

    ExposureSeekBarListener(CameraProActivity cameraProActivity, TextView textView) {
        this.activity = cameraProActivity;
        this.label = textView;
    }

    /**
     * Progress 0 maps to the camera's minimum compensation index. With a minimum of -6, progress 8
     * gives index 2, and a step of 0.5 labels it 1.0 EV. Programmatic changes are applied too,
     * since fromUser is not checked.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.settings.exposureCompensationIdx = this.activity.camera.getParameters().getMinExposureCompensation() + progress;
        Camera.Parameters parameters = this.activity.camera.getParameters();
        parameters.setExposureCompensation(this.activity.settings.exposureCompensationIdx);
        this.activity.camera.setParameters(parameters);
        this.label.setText(this.activity.getResources().getString(R.string.cam_exposure_compensation) + "(" + (this.activity.settings.exposureCompensationIdx * parameters.getExposureCompensationStep()) + " EV):");
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
