/*
 * Reacts to recorder info events. Limit events end the recording, and in split mode the recording
 * is then restarted after a delay through RecordingRestartRunnable.
 */
package com.solmero.camerax;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    final CameraProActivity activity;
    private final CamcorderProfile profile;

    RecorderInfoListener(CameraProActivity cameraProActivity, CamcorderProfile camcorderProfile) {
        this.activity = cameraProActivity;
        this.profile = camcorderProfile;
    }

    /**
     * Max-duration and max-file-size notices: without split mode,
     * they stop recording. Other info codes are otherwise ignored.
     */
    public final void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // The restart path is taken only when split mode is on and the event is a max-duration or
        // max-file-size notice. Every other case returns inside this block.
        if (!this.activity.settings.videoSplitFiles || !(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)) {
            String string;
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                string = this.activity.getResources().getString(R.string.cam_video_info_maxrecordingtime_reached);
                this.activity.stopVideoRecording();
                return;
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                string = this.activity.getResources().getString(R.string.cam_video_info_maxrecordingsize_reached);
                this.activity.stopVideoRecording();
                return;
            } else {
                string = "(2) " + this.activity.getResources().getString(R.string.cam_video_info_message) + " " + what + ", " + extra + ".";
                return;
            }
        }
        this.activity.stopVideoRecording();
        // In expert mode the configured split delay is used; otherwise both frame-size branches
        // give 1000 ms. The posted delay adds 1, so a delay of 1000 posts the restart at 1001 ms.
        int restartDelay = this.activity.settings.videoSplitDelay;
        if (!this.activity.settings.videoExpertMode) {
            if (this.profile.videoFrameWidth <= 720 && this.profile.videoFrameHeight > 480) {
                restartDelay = 1000;
            } else {
                restartDelay = 1000;
            }
        }
        this.activity.handler.postDelayed(new RecordingRestartRunnable(this), restartDelay + 1);
    }
}
