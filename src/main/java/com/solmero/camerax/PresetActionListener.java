/*
 * Handles a pick from the preset list in one of two modes fixed at construction. One mode removes
 * the entry at the clicked position. The other copies that preset's values into the live settings,
 * pushes them to the camera, refreshes the UI and saves. Both modes dismiss the dialog.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

final class PresetActionListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;
    private final boolean remove;

    PresetActionListener(CameraProActivity cameraProActivity, boolean remove) {
        this.activity = cameraProActivity;
        this.remove = remove;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.remove) {
            // The clicked position is used directly as the list index, so the dialog items must
            // follow the preset order.
            this.activity.settings.presets.remove(which);
        } else {
            SettingsSnapshot settingsSnapshot = (SettingsSnapshot) this.activity.settings.presets.elementAt(which);
            this.activity.settings.antiBandMode = settingsSnapshot.antiBandMode;
            this.activity.settings.colorEffect = settingsSnapshot.colorEffect;
            this.activity.settings.flashMode = settingsSnapshot.flashMode;
            this.activity.settings.sceneMode = settingsSnapshot.sceneMode;
            this.activity.settings.whiteBalance = settingsSnapshot.whiteBalance;
            this.activity.settings.focusMode = settingsSnapshot.focusMode;
            this.activity.settings.isoMode = settingsSnapshot.isoMode;
            this.activity.settings.meteringMode = settingsSnapshot.meteringMode;
            this.activity.settings.exposureCompensationIdx = settingsSnapshot.exposureCompensationIdx;
            this.activity.settings.brightnessAdj = settingsSnapshot.brightnessAdj;
            this.activity.settings.contrastAdj = settingsSnapshot.contrastAdj;
            this.activity.settings.saturationAdj = settingsSnapshot.saturationAdj;
            this.activity.settings.sharpnessAdj = settingsSnapshot.sharpnessAdj;
            // applySettings fills the fetched parameters, and updateCaptureInfo runs before
            // setParameters writes them back. Any failure here is only logged, and the steps below
            // still run.
            try {
                Camera.Parameters parameters = this.activity.camera.getParameters();
                this.activity.applySettings(parameters);
                this.activity.updateCaptureInfo();
                this.activity.camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CameraPro", "Error loading preset parameters.");
            }
            this.activity.restoreCameraSettings();
            // The focus button and tap-to-focus are enabled only when the restored focus mode is
            // auto and the matching display setting is on.
            boolean focusAuto = this.activity.isFocusModeAuto();
            this.activity.focusButton.setVisibility(focusAuto && this.activity.settings.showFocusingButton ? View.VISIBLE : View.GONE);
            this.activity.touchFocusEnabled = focusAuto && this.activity.settings.showFocusingRect;
            this.activity.refreshSettingsUi();
            this.activity.overlayView.invalidate();
            // Settings are written only after all values and the UI state have been updated.
            this.activity.settings.saveSettings(this.activity);
            this.activity.refreshMenuButtons();
        }
        dialog.dismiss();
    }
}
