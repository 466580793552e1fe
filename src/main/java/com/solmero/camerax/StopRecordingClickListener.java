/*
 * Dialog button handler that stops video recording, for whichever button delivered the click.
 */
package com.solmero.camerax;

import android.content.DialogInterface;

final class StopRecordingClickListener implements DialogInterface.OnClickListener {
    final CameraProActivity activity;

    StopRecordingClickListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.stopVideoRecording();
    }
}
