/*
 * Runnable that calls startVideoRecording on the activity reached through the owning
 * RecorderInfoListener.
 */
package com.solmero.camerax;

/**
 * Posted after a split: starts recording the next file.
 */
final class RecordingRestartRunnable implements Runnable {
    final RecorderInfoListener owner;

    RecordingRestartRunnable(RecorderInfoListener recorderInfoListener) {
        this.owner = recorderInfoListener;
    }

    public final void run() {
        this.owner.activity.startVideoRecording();
    }
}
