/*
 * Recorder error handler that shows the what and extra codes in an error dialog, then releases the
 * recorder before asking the activity to stop recording.
 */
package com.solmero.camerax;

import android.media.MediaRecorder;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    final CameraProActivity activity;

    RecorderErrorListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onError(MediaRecorder mediaRecorder, int what, int extra) {
        this.activity.showErrorDialog("(1) " + this.activity.getResources().getString(R.string.cam_video_error) + " " + what + ", " + extra + ".");
        this.activity.releaseRecorder();
        this.activity.stopVideoRecording();
    }
}
