/*
 * Callback that posts a LicenseDialogRunnable to the activity's handler, unless the activity is
 * finishing or the reported code is 291.
 */
package com.solmero.camerax;

final class LicenseCheckListener implements com.a.a.a.a.m {
    final CameraProActivity activity;

    LicenseCheckListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    @Override
    public final void a(int i) {
        if (!this.activity.isFinishing() && i != 291) {
            this.activity.handler.post(new LicenseDialogRunnable(this));
        }
    }
}
