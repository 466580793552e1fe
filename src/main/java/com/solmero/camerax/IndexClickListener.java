/*
 * Forwards a click to selectMenuIndex with the index bound at construction. The field is
 * package-visible and non-final, so the bound index can be reassigned later.
 */
package com.solmero.camerax;

import android.view.View;

final class IndexClickListener implements View.OnClickListener {
    final CameraProActivity activity;
    int index;

    IndexClickListener(CameraProActivity cameraProActivity, int index) {
        this.activity = cameraProActivity;
        this.index = index;
    }

    public final void onClick(View view) {
        this.activity.selectMenuIndex(this.index);
    }
}
