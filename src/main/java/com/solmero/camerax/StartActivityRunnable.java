/*
 * Launches the stored intent when run, so the launch can be posted to a handler and happen later.
 */
package com.solmero.camerax;

import android.content.Intent;

final class StartActivityRunnable implements Runnable {
    final CameraProActivity activity;
    private final Intent intent;

    StartActivityRunnable(CameraProActivity cameraProActivity, Intent intent) {
        this.activity = cameraProActivity;
        this.intent = intent;
    }

    public final void run() {
        this.activity.startActivity(this.intent);
    }
}
