/*
 * Elapsed recording clock: each second it increments countdownSeconds, shows the total as hh:mm:ss
 * in the left label, and reposts countdownRunnable.
 */
package com.solmero.camerax;

final class RecordingTimerRunnable implements Runnable {
    final CameraProActivity activity;

    RecordingTimerRunnable(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void run() {
        this.activity.countdownSeconds++;
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
        int hours = this.activity.countdownSeconds / 3600;
        int minutes = (this.activity.countdownSeconds - (hours * 3600)) / 60;
        this.activity.leftLabel.setText(String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(this.activity.countdownSeconds - ((hours * 3600) + (minutes * 60)))}));
        this.activity.handler.postDelayed(this.activity.countdownRunnable, 1000);
    }
}
