/*
 * Self-timer tick that counts countdownSeconds down once a second through the activity's
 * countdownRunnable. It beeps in the last seconds and takes the picture when the count reaches
 * zero.
 */
package com.solmero.camerax;

final class CountdownBeepRunnable implements Runnable {
    final CameraProActivity activity;

    CountdownBeepRunnable(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void run() {
        if (this.activity.countdownSeconds <= 0) {
            this.activity.takePicture();
            return;
        }
        this.activity.countdownSeconds--;
        this.activity.centerLabel.setText(this.activity.getResources().getString(R.string.cam_delay_info) + " " + this.activity.countdownSeconds + " " + this.activity.getResources().getString(R.string.cam_seconds) + "...");
        this.activity.handler.postDelayed(this.activity.countdownRunnable, 1000);
        // Beeps only when the decrement leaves less than 5. A start of 6 shows 5 silently, then
        // beeps on 4 down to 0, and the next tick shoots. Sound failures are ignored.
        if (this.activity.countdownSeconds < 5) {
            try {
                this.activity.soundPool.play(this.activity.beepSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            } catch (Exception e) {
            }
        }
    }
}
