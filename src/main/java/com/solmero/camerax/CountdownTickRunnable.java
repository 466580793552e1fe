package com.solmero.camerax;

import android.view.View;

final class CountdownTickRunnable implements Runnable {
    final CameraProActivity activity;

    CountdownTickRunnable(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    /**
     * Time-lapse tick. At zero it shows the remaining-picture count and shoots; otherwise it
     * decrements and reschedules countdownRunnable one second later. A start of 2 shows 1, 0, then
     * shoots.
     */
    public final void run() {
        if (this.activity.countdownSeconds <= 0) {
            this.activity.centerLabel.setVisibility(View.VISIBLE);
            this.activity.centerLabel.setText(this.activity.getResources().getString(R.string.cam_remaining_pics) + ": " + this.activity.remainingPictures);
            this.activity.takePicture();
            return;
        }
        this.activity.countdownSeconds--;
        this.activity.centerLabel.setText(this.activity.getResources().getString(R.string.cam_delay_info) + " " + this.activity.countdownSeconds + " " + this.activity.getResources().getString(R.string.cam_seconds) + "...");
        this.activity.handler.postDelayed(this.activity.countdownRunnable, 1000);
    }
}
