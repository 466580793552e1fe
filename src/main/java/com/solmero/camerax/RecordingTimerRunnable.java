package com.solmero.camerax;

final class RecordingTimerRunnable implements Runnable {
    final CameraProActivity activity;

    RecordingTimerRunnable(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    /**
     * Counts elapsed seconds up in countdownSeconds and shows hh:mm:ss, so 3725 gives 01:02:05. It
     * reschedules countdownRunnable every second.
     */
    public final void run() {
        this.activity.countdownSeconds++;
        int i = this.activity.countdownSeconds / 3600;
        int i2 = (this.activity.countdownSeconds - (i * 3600)) / 60;
        this.activity.leftLabel.setText(String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(this.activity.countdownSeconds - ((i * 3600) + (i2 * 60)))}));
        this.activity.handler.postDelayed(this.activity.countdownRunnable, 1000);
    }
}
