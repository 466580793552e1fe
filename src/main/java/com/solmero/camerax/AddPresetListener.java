/*
 * Dialog confirm handler that turns the current camera settings into a named preset. It snapshots
 * them with the typed text as the name, appends the snapshot to the preset list, then saves all
 * settings.
 */
package com.solmero.camerax;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddPresetListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;
    private final EditText input;

    AddPresetListener(CameraProActivity cameraProActivity, EditText editText) {
        this.activity = cameraProActivity;
        this.input = editText;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.settings.presets.add(SettingsSnapshot.capture(this.activity.settings, this.input.getText().toString()));
        this.activity.settings.saveSettings(this.activity);
    }
}
