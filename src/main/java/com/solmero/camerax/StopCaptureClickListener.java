/*
 * Ends the capture mode: it clears menu and focus state, shows the capture button row, detaches
 * and hides the center label, and saves the settings.
 */
package com.solmero.camerax;

import android.view.View;

final class StopCaptureClickListener implements View.OnClickListener {
    final CameraProActivity activity;

    StopCaptureClickListener(CameraProActivity cameraProActivity) {
        this.activity = cameraProActivity;
    }

    public final void onClick(View view) {
        this.activity.clearMenuState();
        this.activity.clearFocusState();
        this.activity.findViewById(R.id.linearLayoutCaptureBtn).setVisibility(View.VISIBLE);
        // The click listener is removed as well as the label hidden, so the label carries no stale
        // action when it is shown again.
        this.activity.centerLabel.setOnClickListener(null);
        this.activity.centerLabel.setVisibility(View.GONE);
        this.activity.settings.saveSettings(this.activity);
    }
}
