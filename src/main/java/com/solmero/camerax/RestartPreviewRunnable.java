/*
 * Restarts the camera preview only when a camera exists and either the high-res video flag or the
 * take-picture-zoom flag is set. When the histogram is shown, it is refreshed first.
 */
package com.solmero.camerax;

final class RestartPreviewRunnable implements Runnable {
    final CameraProActivity activity;

    RestartPreviewRunnable(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void run() {
        if (this.activity.camera != null && (this.activity.useHighResVideo || this.activity.useTakePictureZoom)) {
            if (this.activity.settings.showHistogram) {
                this.activity.updateHistogram();
            }
            this.activity.camera.startPreview();
        }
    }
}
